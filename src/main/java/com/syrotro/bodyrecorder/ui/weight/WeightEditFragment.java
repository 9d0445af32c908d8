/*
 * Lets the user adjust one weight record with a dial and save it. The record, a label and a slot
 * index arrive as arguments under "key_weight", "key_value_num" and "key_which". onCreateView sets
 * up the action bar and views, then updateView shows the weight converted to the user's unit. Each
 * dial step changes the shown value and writes it back into the record in storage units. ENTER
 * saves the record, reports it with the slot index to the host activity, and pops the back stack.
 */
package com.syrotro.bodyrecorder.ui.weight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.sync.Synchronizer;
import com.syrotro.bodyrecorder.ui.base.DietFragment;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.widget.DialController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeightEditFragment extends DietFragment
implements DialController.OnOperationListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = WeightEditFragment.class.getSimpleName();
	/**
	 * Step used for FORWARD and BACKWARD, in displayed units; UP and DOWN move by 1 and LEFT and
	 * RIGHT by 10.
	 */
	private static final float NICK = 0.1f;
	private static final SimpleDateFormat SDF = (SimpleDateFormat)SimpleDateFormat.getDateInstance();
	
	private final WeightEditFragment self;

	private WeightView.OnClickPositiveButtonListener mClickPositiveButtonListener;
	private WeightActivityCallback mActivityCallback;
    private Context mContext;
    private WeightData mWeightData;
    private String mValueNum;
    /**
     * Slot index read from "key_which" (default 0) and passed back unchanged to
     * onClickPositiveButton, so the host knows which entry was edited.
     */
    private int mWhich;
    private DialController mWeightEdit;
    private TextView mTvDate;
    private TextView mTvValueNum;
    private TextView mTvWeight;
    private TextView mTvUnit;
    
    public static WeightEditFragment newInstance(Bundle args) {
        WeightEditFragment f = new WeightEditFragment();
        f.setArguments(args);
        return f;
    }

    public WeightEditFragment() {
        super();
        
        self = this;
        mClickPositiveButtonListener = null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The listener registered here is removed in onDestroy. The converter must exist before
        // updateView or onOperation convert any weight.
        mSettings.registerOnSharedPreferenceChangeListener(self);
        mUc = new UnitConverter(mContext, mSettings.getUnitSystem());

        Bundle args = getArguments();
        // Arguments must be read before prepareViews, which formats the record's date.
        getDataFromIntent(args);
        prepareActionBar();

        mProgressCallback.showProgress(false);
        View root = prepareViews(inflater, container);
        updateView();

        return root;
    }

    private void getDataFromIntent(Bundle args) {
        if(args != null) {
        	mWeightData = getArguments().getParcelable("key_weight");
        	mValueNum = getArguments().getString("key_value_num");
        }
    }

    private void prepareActionBar() {
        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.edit);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    private View prepareViews(LayoutInflater inflater, ViewGroup container) {
        final View root = inflater.inflate(R.layout.weight_edit_fragment, container, false);

        mTvDate = (TextView)root.findViewById(R.id.weight_edit_date);
    	mTvValueNum = (TextView)root.findViewById(R.id.weight_edit_value_num);
    	mTvWeight = (TextView)root.findViewById(R.id.weight_edit_weight);
    	mTvUnit = (TextView)root.findViewById(R.id.weight_edit_unit);
    	mWeightEdit = (DialController)root.findViewById(R.id.weight_edit_dial);
    	mWeightEdit.setOnOperationListener(self);
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(mWeightData.getDate());
    	mTvDate.setText(SDF.format(cal.getTime()));
    	mWhich = getArguments().getInt("key_which", 0);
    	if(mValueNum != null) {
        	mTvValueNum.setText(mValueNum);
    	}

        return root;
    }
    
    private void updateView() {
    	if(mWeightData != null) {
    		// The stored weight is converted to display units, then formatted with
    		// CommonDefine.DF1.
    		float weight = mUc.getViewWeight(mWeightData.getWeight());
        	mTvWeight.setText(CommonDefine.DF1.format(weight));
    		mTvUnit.setText(mUc.getUnitString(2));
    	}
    }

    @Override
	public void onDestroy() {
	    super.onDestroy();
	    mSettings.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
        	// Replaces the record read from the arguments with the one saved under "weight" in
        	// onSaveInstanceState, and shows it.
        	mWeightData = savedInstanceState.getParcelable("weight");
        	updateView();
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Attachment throws unless the host activity implements both interfaces.
        if(!(activity instanceof WeightView.OnClickPositiveButtonListener)) {
            throw new ClassCastException("activity does not support OnClickPositiveButtonListener");
        }
        mClickPositiveButtonListener = (WeightView.OnClickPositiveButtonListener)activity;
        
        if(!(activity instanceof WeightActivityCallback)) {
        	throw new ClassCastException("activity does not support WeightActivityCallback");
        }
        mActivityCallback = (WeightActivityCallback)activity;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);

        // Saving the record lets a recreated fragment keep dial changes that were never saved;
        // onActivityCreated restores it.
        outState.putParcelable("weight", mWeightData);
    }

	@Override
	public void onOperation(DialController.Operate operate) {
		// All arithmetic runs in display units. For example, a value shown as 60.0 becomes 61.0 on
		// UP, 50.0 on LEFT and 60.1 on FORWARD. The result is shown first, then converted back
		// with getValueWeight before it is stored in the record.
		float weight = mUc.getViewWeight(mWeightData.getWeight());
		
		switch(operate) {
		case UP:
			weight += 1.0f;
			break;
		case DOWN:
			weight -= 1.0f;
			break;
		case LEFT:
			weight -= 10.0f;
			break;
		case RIGHT:
			weight += 10.0f;
			break;
		case FORWARD:
			weight += NICK;
			break;
		case BACKWARD:
			weight -= NICK;
			break;
		case ENTER:
			// A missing account is only logged; the listener is still notified and the screen
			// still closes.
			try {
				saveWeightData(mWeightData);
			} catch (NoAccountFoundException e) {
				Log.e("BodyRecorder", "", e);
			}
		    if(mClickPositiveButtonListener != null) {
		    	mClickPositiveButtonListener.onClickPositiveButton(mWhich, mWeightData);
		    }

			// The return skips the trailing display update, since the fragment is leaving.
			self.getSherlockActivity().getSupportFragmentManager().popBackStack();
		    return;
		// Any other operation leaves the value unchanged, but it is still rewritten below.
		default:
			break;
		}
    	mTvWeight.setText(CommonDefine.DF1.format(weight));
		weight = mUc.getValueWeight(weight);
		mWeightData.setWeight(weight);
	}

	/**
	 * A negative id marks a record that has not been stored yet. addRecord inserts it, and the
	 * returned id is kept on the record, so a later save updates it instead of inserting again.
	 * The resulting id is then passed to Synchronizer.updateWeight.
	 */
	private void saveWeightData(WeightData weightData) throws NoAccountFoundException {
		if(weightData != null) {
			if(weightData.getId() < 0) {
				weightData.setId(mWeightAcc.addRecord(weightData));
			} else {
				mWeightAcc.updRecord(weightData);
			}
			Synchronizer.getInstance(mContext).updateWeight(weightData.getId());
    	}
        mProgressCallback.showProgress(true);
    	
    	// Settings receive the value from getLatestWeight, which may differ from the record just
    	// edited; WeightFragment displays this settings value.
    	WeightData weight = mWeightAcc.getLatestWeight();
    	if(weight != null) {
    		mSettings.setWeight(weight.getWeight());
    	}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only a unit-system change matters here. Rebuilding the converter before updateView
		// redraws both the weight and the unit label in the new unit.
		if(key.equals("pref_key_unit_system")) {
			mUc = new UnitConverter(mContext, mSettings.getUnitSystem());
			updateView();
		}
	}

	public WeightData getWeightData() {
		return mWeightData;
	}
}
