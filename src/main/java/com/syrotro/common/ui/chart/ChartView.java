/*
 * Draws line charts in which every data set gets its own axes, its own min/max labels and its own
 * scaling inside the same plot rectangle. Sets in different units therefore overlap without
 * sharing a scale. Data sets are kept by key in insertion order. Adding a set under an existing
 * key replaces that set but keeps its place, and this order fixes each set's legend row.
 * clearDataSet and addDataSet do not call invalidate, so the caller has to ask for a redraw.
 */
package com.syrotro.common.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.syrotro.common.settings.CommonDefine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Line chart: every data set is drawn with its own paint (axes, range labels, line with points,
 * legend and x title), each scaled to its own value range.
 */
public class ChartView extends View {
    /**
     * Month and day without a year or padding, e.g. 3/5 for March 5, in the default locale and
     * time zone.
     */
    private static final SimpleDateFormat SDF_DAY = new SimpleDateFormat("M/d");

    private final LinkedHashMap<String, ChartDataSet> mDataSets = new LinkedHashMap<String, ChartDataSet>();

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDataSet() {
        mDataSets.clear();
    }

    public void addDataSet(String key, ChartDataSet dataSet) {
        mDataSets.put(key, dataSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int index = 0;
        for (ChartDataSet dataSet : mDataSets.values()) {
            drawDataSet(canvas, dataSet, index++);
        }
    }

    private void drawDataSet(Canvas canvas, ChartDataSet dataSet, int index) {
        Paint p = dataSet.getPaint();
        float ts = p.getTextSize();
        float left = ts * 4;
        float right = getWidth() - ts;
        // The plot starts below the legend, with one text-height row per data set plus one spare:
        // 3 sets at 20px text give a top of 80. The bounds come from this set's own text size, so
        // sets whose paints differ in size get different frames.
        float top = ts * (mDataSets.size() + 1);
        float bottom = getHeight() - ts * 3;

        // axes
        canvas.drawLine(left, top, left, bottom, p);
        canvas.drawLine(left, bottom, right, bottom, p);

        // legend, one row per data set
        float ly = ts * (index + 1);
        // Legend row index+1, measured in text heights: a short sample line in the set's paint,
        // followed by the legend text, which is lowered by a third of the text size to line up
        // with the sample line.
        canvas.drawLine(left, ly, left + ts * 2, ly, p);
        canvas.drawText(dataSet.getLegend(), left + ts * 2.5f, ly + ts / 3, p);

        // x title
        String titleX = dataSet.getTitleX();
        canvas.drawText(titleX, right - p.measureText(titleX), getHeight() - ts / 2, p);

        ArrayList<PointF> values = dataSet.getValues();
        // An empty set still draws its axes, legend and title, but no range labels or points,
        // because the min/max pass needs at least one value.
        if (values.isEmpty()) {
            return;
        }
        float minX = values.get(0).x;
        float maxX = minX;
        float minY = values.get(0).y;
        float maxY = minY;
        for (PointF v : values) {
            minX = Math.min(minX, v.x);
            maxX = Math.max(maxX, v.x);
            minY = Math.min(minY, v.y);
            maxY = Math.max(maxY, v.y);
        }

        // range labels
        String textMaxY = CommonDefine.DF1.format(maxY);
        String textMinY = CommonDefine.DF1.format(minY);
        canvas.drawText(textMaxY, left - ts / 2 - p.measureText(textMaxY), top + ts / 3, p);
        canvas.drawText(textMinY, left - ts / 2 - p.measureText(textMinY), bottom + ts / 3, p);
        String textMinX = formatX(dataSet.getXAxisType(), minX);
        String textMaxX = formatX(dataSet.getXAxisType(), maxX);
        canvas.drawText(textMinX, left, bottom + ts * 1.2f, p);
        canvas.drawText(textMaxX, right - p.measureText(textMaxX), bottom + ts * 1.2f, p);

        // one value alone is drawn in the middle
        float rangeX = (maxX > minX) ? maxX - minX : 2;
        float rangeY = (maxY > minY) ? maxY - minY : 2;
        float baseX = (maxX > minX) ? minX : minX - 1;
        float baseY = (maxY > minY) ? minY : minY - 1;

        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < values.size(); i++) {
            // Linear mapping: minX lands on left and maxX on right, while minY lands on bottom and
            // maxY on top, since screen y grows downward. Points are joined in list order, not
            // sorted by x.
            float x = left + (values.get(i).x - baseX) / rangeX * (right - left);
            float y = bottom - (values.get(i).y - baseY) / rangeY * (bottom - top);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, p);
            }
            canvas.drawCircle(x, y, p.getStrokeWidth() * 1.5f, p);
            lastX = x;
            lastY = y;
        }
    }

    private String formatX(ChartDataSet.XAxisType xAxisType, float x) {
        if (xAxisType == ChartDataSet.XAxisType.DAY) {
            return SDF_DAY.format(new Date((long)x));
        }
        // Any other x type is shown with one decimal, like the y labels.
        return CommonDefine.DF1.format(x);
    }
}
