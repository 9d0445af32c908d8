/*
 * Shows a calendar of saved weight records and two WeightView panels that hold the selected day's
 * record from its first twelve hours (panel 0) and from its second twelve hours (panel 1).
 * loadData pulls every record from the inherited mWeightAcc into a TreeMap keyed by record time
 * and hands calendar labels to mCalendar. selectDate then cuts that map into two half-day ranges
 * to fill the panels. The host activity must implement OnClickWeightViewListener and
 * WeightActivityCallback; onAttach registers this fragment with it so the activity can ask for a
 * reload. Delete buttons remove a record through Synchronizer and from both maps, while other
 * panel clicks are passed on to the activity.
 */
package com.syrotro.bodyrecorder.ui.weight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.settings.Define;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.bodyrecorder.sync.Synchronizer;
import com.syrotro.bodyrecorder.ui.common.CalendarView;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.utils.Log;
import com.syrotro.common.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 *
 * WeightViewFragments
 *
 */
public class WeightViewFragment extends WeightFragment
 implements View.OnClickListener,
            CalendarView.OnDateChangeListener,
            SharedPreferences.OnSharedPreferenceChangeListener,
            WeightViewFragmentCallback {

    private static final String TAG = WeightViewFragment.class.getSimpleName();
    private final WeightViewFragment self = this;

    public static final String KEY_WEIGHT_DATA = "key_weight_data";
    public static final String KEY_WHICH = "key_which";

    private WeightActivityCallback mActivityCallback;

    private WeightView mWeightView0;
    private ImageButton mIbDelete0;

    private WeightView mWeightView1;
    private ImageButton mIbDelete1;

    private CalendarView mCalendar;
    /**
     * Records keyed by their timestamp. TreeMap orders Calendar keys by instant, which lets
     * selectDate take half-day ranges with subMap. loadData rebuilds it and deleteWeight removes
     * from it.
     */
    private TreeMap<Calendar, WeightData> mMapWeightData = new TreeMap<Calendar, WeightData> ();

    /**
     * The day on display. selectDate changes this object in place to midnight, so later reads see
     * the truncated time.
     */
    private Calendar mCurrentDate = Calendar.getInstance();

    /**
     * Set in onAttach, which fails unless the activity implements the interface.
     */
    private OnClickWeightViewListener mClickWeightViewListener = null;

    public interface OnClickWeightViewListener {
        public void onClickWeightView(int which, String title, WeightData data);
    }

    /**
     * Factory method for this fragment class.
     * This sets the fragment's arguments. It must be called before the fragment
     * is attached to an activity.
     *
     */
    public static WeightViewFragment newInstance(Bundle args) {
        WeightViewFragment f = new WeightViewFragment();
        f.setArguments(args);
        // A retained instance keeps mMapWeightData and mCurrentDate when the activity is
        // recreated.
        f.setRetainInstance(true);
        return f;
    }

    /**
     * Default Constructor
     */
    public WeightViewFragment() {
        super();
        setRetainInstance(true);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The progress indicator is hidden while the views are built.
        mProgressCallback.showProgress(false);
        View root = prepareViews(inflater, container);

        return root;
    }

    /**
     * prepare Views
     *
     * @param inflater
     * @param container
     * @return
     */
    private View prepareViews(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.weight_view_fragment, container, false);

        mWeightView0 = (WeightView)root.findViewById(R.id.weight_view_0);
        mWeightView0.setOnClickListener(this);
        // The delete button is kept so onClick can match it by identity.
        mIbDelete0 = mWeightView0.getIbDelete();

        mWeightView1 = (WeightView)root.findViewById(R.id.weight_view_1);
        mWeightView1.setOnClickListener(this);
        mIbDelete1 = mWeightView1.getIbDelete();

        mCalendar = (CalendarView)root.findViewById(R.id.weight_view_fragment_calendar);
        mCalendar.setOnDateChangeListener(this);
        if (mCurrentDate == null) {
            mCurrentDate = Calendar.getInstance();
        }
        mCalendar.setDate(mCurrentDate.getTimeInMillis(), true, true);

        return root;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData writes to mCalendar, so it needs the views made in onCreateView, which runs
        // before this callback.
        loadData();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnClickWeightViewListener) {
            mClickWeightViewListener = (OnClickWeightViewListener)activity;
        } else {
            throw new ClassCastException("activity does not support OnClickWeightViewListener.");
        }
        if (activity instanceof WeightActivityCallback) {
            mActivityCallback = (WeightActivityCallback)activity;
            // Registers this fragment as the activity's WeightViewFragmentCallback so the activity
            // can call loadData.
            mActivityCallback.onSetWeightViewFragmentCallback(self);
        } else {
            throw new ClassCastException("activity does not support WeightActivityCallback");
        }
    }

    /**
     * change records for the dateTime
     *
     * @param currentDate
     */
    private void selectDate(Calendar currentDate) {
        // Blank data is set first, so a half-day with no record shows a new entry (true for the
        // morning panel, false for the other).
        mWeightView0.setWeightData(WeightData.createNewWeightData(mContext, currentDate, true));
        mWeightView1.setWeightData(WeightData.createNewWeightData(mContext, currentDate, false));

        // Truncates to midnight, which also changes the caller's object, here mCurrentDate.
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), 0, 0, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        Calendar from = (Calendar)currentDate.clone();
        Calendar to = (Calendar)currentDate.clone();
        // subMap includes from and excludes to, so for a day D the first range is D 00:00 up to
        // but not including D 12:00.
        to.add(Calendar.HOUR, 12);

        SortedMap<Calendar, WeightData> smAm = mMapWeightData.subMap(from, to);

        Iterator<Map.Entry<Calendar, WeightData>> amIterator = smAm.entrySet().iterator();
        // Only the earliest record in the half-day is shown; later ones in the same range are not.
        if (amIterator.hasNext()) {
            Map.Entry<Calendar, WeightData> e = amIterator.next();
            mWeightView0.setWeightData(e.getValue());
        }

        // Shifts both bounds to D 12:00 up to but not including D+1 00:00 for the second panel.
        from.add(Calendar.HOUR, 12);
        to.add(Calendar.HOUR, 12);

        SortedMap<Calendar, WeightData> smPm = mMapWeightData.subMap(from, to);
        Iterator<Map.Entry<Calendar, WeightData>> pmIterator = smPm.entrySet().iterator();

        if (pmIterator.hasNext()) {
            Map.Entry<Calendar, WeightData> e = pmIterator.next();
            mWeightView1.setWeightData(e.getValue());
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Delete buttons are checked before the panels. A NoAccountFoundException is logged and
        // the click has no further effect.
        if (mIbDelete0 == v) {
            try {
                deleteWeight(mWeightView0, true);
            } catch (NoAccountFoundException e) {
                Log.e("BodyRecorder", "", e);
            }
        } else if (mIbDelete1 == v) {
            try {
                deleteWeight(mWeightView1, false);
            } catch (NoAccountFoundException e) {
                Log.e("BodyRecorder", "", e);
            }
        } else if (mWeightView0 == v.getParent().getParent()) {
            if (mClickWeightViewListener != null) {
                mClickWeightViewListener.onClickWeightView(0, mWeightView0.getTitle(), mWeightView0.getWeightData());
            }
        } else if (mWeightView1 == v.getParent().getParent()) {
            if (mClickWeightViewListener != null) {
                mClickWeightViewListener.onClickWeightView(1, mWeightView1.getTitle(), mWeightView1.getWeightData());
            }
        }
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        if (mCalendar == view) {
            // getInstance keeps the current time of day; selectDate truncates it to midnight.
            mCurrentDate = Calendar.getInstance();
            mCurrentDate.set(year, month, dayOfMonth);

            selectDate(mCurrentDate);
        }
    }

    /**
     * delete the record
     *
     * @param isAm if true, delete a record of AM
     * @throws NoAccountFoundException thrown when a device has no Google Account
     */
    private void deleteWeight(WeightView weightView, boolean isAm) throws NoAccountFoundException {
        WeightData weightData = weightView.getWeightData();
        // A panel with no data or a negative id is left as it is.
        if (weightData != null && weightData.getId() >= 0) {
            Synchronizer.getInstance(mContext).deleteWeight(weightData.getId());

            mProgressCallback.showProgress(true);

            // After the delete, the newest remaining weight becomes the stored weight setting. If
            // none is left, the setting is kept.
            WeightData weight = mWeightAcc.getLatestWeight();

            if (weight != null) {
                mSettings.setWeight(weight.getWeight());
            }

            Calendar cal = Calendar.getInstance();
            // Rebuilds the key from the record's date. TreeMap.remove matches by compareTo, which
            // compares instants, so it finds the entry loadData stored for this record.
            cal.setTime(weightData.getDate());

            // mCurrentDate is at midnight here, because selectDate truncated it.
            weightView.setWeightData(WeightData.createNewWeightData(mContext, mCurrentDate, isAm));

            mMapWeightData.remove(cal);
            mCalendar.removeMapData(cal);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TypedValue outValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.actionBarChartIcon, outValue, true);
        // The chart toggle is always on the action bar. Refresh goes to the overflow with order
        // 50.
        menu.add(Menu.NONE, Define.MENU_SELECT_TOGGLE, Menu.NONE, R.string.title_graph)
            .setIcon(outValue.resourceId)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, Define.MENU_REFRESH, 50, R.string.menu_item_refresh)
          .setIcon(R.drawable.ic_menu_refresh)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        GeneralSettings settings = GeneralSettings.getInstance(getActivity());
        // Refresh is shown only when sync is turned on.
        menu.findItem(Define.MENU_REFRESH).setVisible(settings.getUseSync());

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        if (item.getItemId() == Define.MENU_REFRESH) {
            try {
                // If no account is found, the exception is thrown before showProgress, so no
                // progress is shown.
                Synchronizer.getInstance(getActivity()).synchronizeWeight();
                mProgressCallback.showProgress(true);
            } catch (NoAccountFoundException e) {
                Log.e("BodyRecorder", e.getMessage(), e);
            }
        } else if (item.getItemId() == Define.MENU_SELECT_TOGGLE) {
            // The toggle is handed to the inherited listener.
            mListener.onOptionsMenuSelected(item.getItemId());
        } else {
            // Returning false lets other handlers process the item.
            retValue = false;
        }

        return retValue;
    }

     @Override
     public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
         super.onSharedPreferenceChanged(sharedPreferences, key);

        // A unit change reloads the data so the calendar labels use the new unit, then both panels
        // redraw their units and values.
        if (key.equals("pref_key_unit_system")) {
            loadData();
            mWeightView0.updateUnit();
            mWeightView0.updateValue();
            mWeightView1.updateUnit();
            mWeightView1.updateValue();
        }
    }

     @Override
     public void loadData() {
        // Both maps are rebuilt from the full record list. Records with the same timestamp
        // collide, and the later one replaces the earlier in both maps.
        ArrayList<WeightData> listWeightData = mWeightAcc.getRecord();
        TreeMap<Calendar, CalendarView.CalendarData> mapCalendarData = new TreeMap<Calendar, CalendarView.CalendarData>();

        // Cleared in place, so the map object itself stays the same.
        mMapWeightData.clear();

        Iterator<WeightData> iterator = listWeightData.iterator();
        while (iterator.hasNext()) {
            WeightData weightData = iterator.next();

            Calendar c = Calendar.getInstance();
            c.setTime(weightData.getDate());

            // The calendar label shows the weight in the user's unit, rounded by NumberUtils.roundFloat
            // to two decimal places.
            CalendarView.CalendarData calendarData = new CalendarView.CalendarData(weightData.getId(), c, String.valueOf(NumberUtils.roundFloat(mUc.getViewWeight(weightData.getWeight()), 2)));

            mapCalendarData.put(c, calendarData);

            mMapWeightData.put(c, weightData);
        }

        // Replaces the calendar's labels. The panels are not changed here; they change on the next
        // selectDate.
        mCalendar.setMapData(mapCalendarData);
     }
}
