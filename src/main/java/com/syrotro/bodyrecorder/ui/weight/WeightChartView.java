/*
 * Draws weight records as a single line data set on the inherited ChartView. setData clears the
 * existing sets, turns each record into a point whose x is the record date in milliseconds on a
 * DAY axis and whose y is the weight converted for display by mUc, then adds the set under
 * KEY_WEIGHT with a legend showing the unit. The axis type comes from the weight summary setting,
 * and setUc replaces the converter used by the next setData.
 */
package com.syrotro.bodyrecorder.ui.weight;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.chart.ChartDataSet;
import com.syrotro.common.ui.chart.ChartView;

import java.util.ArrayList;

public class WeightChartView extends ChartView{
    private static final String TAG = WeightChartView.class.getSimpleName();
    private final WeightChartView self = this;

    private static final String KEY_WEIGHT = "key_weight";

    // 各種設定値
    private GeneralSettings mSettings;
    private UnitConverter mUc;

    // グラフ出力用定数
    public static final int MODE_Y_WEIGHT    = 0;        // 抽出モード：体重

    // コンストラクタ
    public WeightChartView(Context context) {
        super(context);

        mSettings = GeneralSettings.getInstance(context);
        // The unit system is read only at construction; a later change needs setUc followed by
        // setData.
        mUc = new UnitConverter(context, mSettings.getUnitSystem());
    }

    public WeightChartView(Context context, AttributeSet attr) {
        super(context, attr);

        mSettings = GeneralSettings.getInstance(context);
        mUc = new UnitConverter(context, mSettings.getUnitSystem());
    }

    // ##########################################################################
    // 内部操作
    // ##########################################################################

    /**
     * グラフのデータ構造を受け取りチャートを再構築する
     * @param list 各日ごとのデータ構造
     */
    public void setData(ArrayList<WeightData> list) {
        // Only a NUMBER axis gets a unit as its x title; every other axis type leaves it blank.
        String titleX = createTitleX(mSettings.getWeightSummary());

        // チャート再構築
        clearDataSet();

        // Because the sets were cleared just above, repeated calls replace the KEY_WEIGHT set
        // instead of adding another.
        String legend = String.format("%s(%s)", getContext().getString(R.string.title_weight), mUc.getUnitString(2));
        Paint p = createPaint(MODE_Y_WEIGHT);
        ChartDataSet dataSet = new ChartDataSet(titleX,
                                                legend,
                                                convertToValues(list, mSettings.getWeightSummary(), MODE_Y_WEIGHT),
                                                ChartDataSet.LineType.LINE,
                                                mSettings.getWeightSummary(),
                                                ChartDataSet.YAxisType.NUMBER,
                                                p);
        addDataSet(KEY_WEIGHT, dataSet);

        invalidate();
    }

    public void setUc(UnitConverter uc) {
        // The new converter affects only values and legends built by later setData calls; the
        // current drawing is not rebuilt here.
        mUc = uc;
    }

    // ##########################################################################
    // チャートデータ生成
    // ##########################################################################

    // 各セット数値のペイント設定
    private Paint createPaint(int modeY) {
        // Text size, stroke width and colour come from resources, so the line and labels follow
        // the app's dimensions and colour palette.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(getResources().getDimension(R.dimen.text_size_exsmall));
        p.setStrokeWidth(getResources().getDimension(R.dimen.chart_stroke_width_frame));
        p.setStrokeCap(Paint.Cap.ROUND);

        switch (modeY) {
        case MODE_Y_WEIGHT:
            p.setColor(getResources().getColor(R.color.legend_0));
            break;
        }

        return p;
    }

    private ArrayList<PointF> convertToValues(ArrayList<WeightData> list, ChartDataSet.XAxisType modeX, int modeY){
        ArrayList<PointF> values = new ArrayList<PointF>();

        // A null or empty list gives an empty point list, so the chart draws no points.
        if(list != null && list.size() > 0){
            for(int i=0; i<list.size(); i++){
                values.add(convertToSingleValue(list.get(i), modeX, modeY));
            }
        }
        return values;
    }

    private PointF convertToSingleValue(WeightData data, ChartDataSet.XAxisType modeX, int modeY){
        // Axis types other than DAY leave x at 0, and modes other than MODE_Y_WEIGHT leave y at 0;
        // for example a NUMBER axis puts every point at x 0.
        float x = 0;
        switch (modeX) {
        case DAY:
            x = data.getDate().getTime();
            break;
        }

        float y = 0;
        switch (modeY) {
        case MODE_Y_WEIGHT:
            // The stored weight goes through mUc, so the y values match the unit shown in the
            // legend.
            y = mUc.getViewWeight(data.getWeight());
            break;
        }

        return new PointF(x, y);
    }

    private String createTitleX(ChartDataSet.XAxisType xAxisType) {
        String titleX = "";
        switch (xAxisType) {
        case NUMBER:
            titleX = mUc.getUnitString(2);
            break;
        }
        return titleX;
    }
}
