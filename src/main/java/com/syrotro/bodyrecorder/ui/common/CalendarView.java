/*
 * Draws a month grid from plain TextViews using two Calendars: mShownMonth, the first day of the
 * month on screen, and mSelected, the chosen day. showMonth, the arrow taps and the data setters
 * all end in update, which rebuilds the title and the 42 day cells from those fields and the map
 * of dated texts. A tap on a day, setDate and setMapData then call notifySelected, while
 * removeMapData only redraws.
 */
package com.syrotro.bodyrecorder.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * Month calendar built of plain views: a header ("<" month ">"), the weekday names and six weeks of
 * day cells. A cell shows its day and the texts of that day's map data. The selected day is reported
 * on a tap, on setDate and on setMapData, so the listener always shows the current day's data.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {
    private static final int COLOR_SELECTED = 0x6633b5e5;
    private static final SimpleDateFormat SDF_MONTH = new SimpleDateFormat("yyyy/MM");

    public interface OnDateChangeListener {
        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);
    }

    public static class CalendarData {
        private final long id;
        private final Calendar cal;
        private final String text;

        public CalendarData(long id, Calendar cal, String text) {
            this.id = id;
            this.cal = cal;
            this.text = text;
        }
    }

    private OnDateChangeListener mListener;
    /**
     * Keys sort by their time in ms, so update can take one day's entries with subMap; the map
     * starts empty so update works before setMapData.
     */
    private TreeMap<Calendar, CalendarData> mMapData = new TreeMap<Calendar, CalendarData>();
    /** Midnight of the first day of the shown month. */
    private Calendar mShownMonth = Calendar.getInstance();
    private Calendar mSelected = Calendar.getInstance();

    private TextView mTvPrev;
    private TextView mTvMonth;
    private TextView mTvNext;
    /**
     * Six weeks of seven: a 31-day month that starts on a Saturday needs 6 + 31 = 37 cells, so 42
     * cells always hold a month.
     */
    private TextView[] mTvDays = new TextView[42];

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = addRow();
        mTvPrev = addCell(header, "<");
        mTvMonth = addCell(header, null);
        mTvNext = addCell(header, ">");
        ((LayoutParams)mTvMonth.getLayoutParams()).weight = 5;
        mTvPrev.setOnClickListener(this);
        mTvNext.setOnClickListener(this);

        LinearLayout weekdays = addRow();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed by the Calendar constants, with SUNDAY at 1, so i = 0..6
            // reads Sunday to Saturday, matching the grid.
            addCell(weekdays, names[Calendar.SUNDAY + i]);
        }
        for (int i = 0; i < mTvDays.length; i++) {
            // A new row opens at cells 0, 7, 14 and so on; every other cell goes into the row
            // added last.
            LinearLayout week = (i % 7 == 0) ? addRow() : (LinearLayout)getChildAt(getChildCount() - 1);
            mTvDays[i] = addCell(week, null);
            mTvDays[i].setMinLines(3);
            mTvDays[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            mTvDays[i].setOnClickListener(this);
        }
        showMonth(mSelected);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        mListener = listener;
    }

    /** Selects and shows the day of date; animate and center have no effect here. */
    public void setDate(long date, boolean animate, boolean center) {
        mSelected.setTimeInMillis(date);
        showMonth(mSelected);
        notifySelected();
    }

    public void setMapData(TreeMap<Calendar, CalendarData> mapData) {
        // The map is kept by reference, so removeMapData also changes the caller's map.
        mMapData = mapData;
        update();
        // Reporting here lets the listener show the selected day's entries from the new data.
        notifySelected();
    }

    public void removeMapData(Calendar cal) {
        mMapData.remove(cal);
        update();
    }

    private void showMonth(Calendar cal) {
        // clear resets every field, the hour included, so after set the calendar sits at midnight
        // on day 1, and so do the cells built from it, as subMap needs.
        mShownMonth.clear();
        mShownMonth.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
        update();
    }

    private void notifySelected() {
        if (mListener != null) {
            mListener.onSelectedDayChange(this, mSelected.get(Calendar.YEAR), mSelected.get(Calendar.MONTH),
                    mSelected.get(Calendar.DAY_OF_MONTH));
        }
    }

    private void update() {
        mTvMonth.setText(SDF_MONTH.format(mShownMonth.getTime()));

        Calendar day = (Calendar)mShownMonth.clone();
        // Steps back to the Sunday of the first week: if day 1 is a Wednesday (DAY_OF_WEEK 4), it
        // adds 1 − 4 = −3 days.
        day.add(Calendar.DATE, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        for (TextView tv : mTvDays) {
            Calendar next = (Calendar)day.clone();
            next.add(Calendar.DATE, 1);
            // Cells outside the shown month stay blank and untagged, so a tap on them selects
            // nothing.
            if (day.get(Calendar.MONTH) == mShownMonth.get(Calendar.MONTH)) {
                StringBuilder text = new StringBuilder(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                // subMap(day, next) spans from this midnight up to, but not including, the next
                // one, so it holds every entry of that day in time order.
                for (CalendarData data : mMapData.subMap(day, next).values()) {
                    text.append('\n').append(data.text);
                }
                tv.setText(text);
                // Each cell gets its own Calendar, because day is replaced by next on every step;
                // onClick reads it back.
                tv.setTag(day);
                tv.setBackgroundColor(isSameDay(day, mSelected) ? COLOR_SELECTED : Color.TRANSPARENT);
            } else {
                tv.setText(null);
                tv.setTag(null);
                tv.setBackgroundColor(Color.TRANSPARENT);
            }
            day = next;
        }
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvPrev) {
            // mShownMonth stays on day 1, so stepping a month never skips one; the selection does
            // not move.
            mShownMonth.add(Calendar.MONTH, -1);
            update();
        } else if (v == mTvNext) {
            mShownMonth.add(Calendar.MONTH, 1);
            update();
        } else if (v.getTag() != null) {
            // The time is copied instead of the tag object, so mSelected is not shared with the
            // cell.
            mSelected.setTimeInMillis(((Calendar)v.getTag()).getTimeInMillis());
            update();
            notifySelected();
        }
    }
}
