/*
 * Shows the weight history chart as a fragment that the activity pushes from the menu. On attach
 * it checks that the activity implements WeightActivityCallback and registers itself, so the
 * activity can call invalidateGraph after a sync. The chart is filled from the inherited
 * mWeightAcc when the view is created and again when the unit-system preference changes. The
 * calendar menu item is passed to the inherited mListener, which the activity uses to switch back
 * to the main view.
 */
package com.syrotro.bodyrecorder.ui.weight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.settings.Define;

public class WeightChartFragment extends WeightFragment
                                 implements WeightChartFragmentCallback {
    private static final String TAG = WeightChartFragment.class.getSimpleName();
    private final WeightChartFragment self = this;

    private WeightActivityCallback mActivityCallback;

    // UIパーツ
    private WeightChartView mChart;

    public static WeightChartFragment newInstance(Bundle args) {
        WeightChartFragment f = new WeightChartFragment();
        f.setArguments(args);
        // A retained instance survives configuration changes without onCreate running again, while
        // onCreateView still runs and refills the chart.
        f.setRetainInstance(true);
        return f;
    }

    public WeightChartFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // FragmentからUIを操作するためのインターフェース適合チェック
        if (!(activity instanceof WeightActivityCallback)) {
            // Failing at attach time makes a wrong host fail at once instead of at the first
            // callback.
            throw new ClassCastException("activity does not support WeightActivityCallback");
        }
        mActivityCallback = (WeightActivityCallback)activity;
        // Registering here gives the activity a handle it can use for invalidateGraph for as long
        // as this fragment is attached.
        mActivityCallback.onSetWeightChartFragmentCallback(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // ユーザー可視ヒントを有効にしておく
        setUserVisibleHint(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the toggle item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The indicator is hidden as the chart opens; this call only ever hides it, so it works
        // whether or not sync is enabled.
        mProgressCallback.showProgress(false);

        View root = prepareViews(inflater, container);

        // This runs after prepareViews because invalidateGraph skips the load while mChart is
        // null.
        invalidateGraph();

        return root;
    }

    // ##########################################################################
    // UI処理
    // ##########################################################################

    /**
     * UIの構築を行う
     * @param inflater レイアウトインフレータ
     * @param container コンテナ
     * @return 生成したUI
     */
    private View prepareViews(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.weight_chart_fragment, container, false);

        mChart = (WeightChartView)root.findViewById(R.id.weight_graph_fragment_chart);

        return root;
    }

    // ##########################################################################
    // メニュー・チェックボックスリスナ
    // ##########################################################################

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // actionBarのカレンダー画像のリソースIDを取得
        TypedValue outValue = new TypedValue();
        // The icon is read from a theme attribute, so it follows whichever screen theme is active.
        mContext.getTheme().resolveAttribute(R.attr.actionBarCalendarIcon, outValue, true);

        // 記録モード切替
        menu.add(Menu.NONE, Define.MENU_SELECT_TOGGLE, 0, R.string.menu_item_calendar)
            .setIcon(outValue.resourceId)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the toggle item is handled here; returning false lets other items pass on to other
        // handlers.
        if (item.getItemId() == Define.MENU_SELECT_TOGGLE) {
            // 記録モード切り替え
            mListener.onOptionsMenuSelected(item.getItemId());
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    // ##########################################################################
    // 他Fragment・Activityからのコントロールリスナ
    // ##########################################################################

    @Override
    public void invalidateGraph() {
        // The activity may call this before the view exists; in that case nothing happens and
        // onCreateView loads the data later.
        if (mChart != null) {
            mChart.setData(mWeightAcc.getRecord());
        }
    }

    // ##########################################################################
    // アプリ設定変更リスナ
    // ##########################################################################

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // Only a unit-system change rebuilds the chart: the view gets the inherited mUc first, so
        // setData formats values and legend in the new unit.
        if (key.equals("pref_key_unit_system")) {
            // 単位系を変更　⇒　グラフ系を再構築
            mChart.setUc(mUc);
            invalidateGraph();
        }
    }
}
