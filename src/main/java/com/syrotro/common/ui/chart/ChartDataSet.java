package com.syrotro.common.ui.chart;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One line of a ChartView: its points, the paint it is drawn with, its legend and x title.
 */
public class ChartDataSet {

    public enum LineType {
        LINE
    }

    /** x of the points: a date in epoch milliseconds (DAY) or a plain number. */
    public enum XAxisType {
        DAY(0), NUMBER(1);

        private final int mIntValue;

        private XAxisType(int intValue) {
            mIntValue = intValue;
        }

        public int getIntValue() {
            return mIntValue;
        }

        /** The type stored as intValue; DAY for an unknown value. */
        public static XAxisType valueOf(int intValue) {
            for (XAxisType type : values()) {
                if (type.mIntValue == intValue) {
                    return type;
                }
            }
            return DAY;
        }
    }

    public enum YAxisType {
        NUMBER
    }

    private final String mTitleX;
    private final String mLegend;
    private final ArrayList<PointF> mValues;
    private final XAxisType mXAxisType;
    private final Paint mPaint;

    /** LINE and NUMBER are the only line and y kinds, so they are not kept. */
    public ChartDataSet(String titleX, String legend, ArrayList<PointF> values,
                        LineType lineType, XAxisType xAxisType, YAxisType yAxisType, Paint paint) {
        mTitleX = titleX;
        mLegend = legend;
        mValues = values;
        mXAxisType = xAxisType;
        mPaint = paint;
    }

    public String getTitleX() {
        return mTitleX;
    }

    public String getLegend() {
        return mLegend;
    }

    public ArrayList<PointF> getValues() {
        return mValues;
    }

    public XAxisType getXAxisType() {
        return mXAxisType;
    }

    public Paint getPaint() {
        return mPaint;
    }
}
