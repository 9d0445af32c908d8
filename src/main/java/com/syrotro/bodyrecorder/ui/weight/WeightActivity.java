/*
 * Hosts the weight screens: a main view fragment, a view-less menu fragment, and a chart or edit
 * fragment pushed onto the back stack on demand. Fragments register their control interfaces
 * through WeightActivityCallback, so the activity can make them reload after initial setup or
 * after a sync broadcast. Launch extras choose the shortcut mode, unit system and theme. Shortcut
 * modes 1 and 2 open the editor for the current morning or evening record at once, and mode 2 also
 * returns the saved weight and finishes. Sync progress broadcasts show and hide the window's
 * indeterminate progress indicator.
 */
package com.syrotro.bodyrecorder.ui.weight;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.ui.base.DietFragmentActivity;
import com.syrotro.bodyrecorder.ui.initialize.InitializeActivity;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.ui.base.ActivityProgressCallback;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;

import java.util.Calendar;

public class WeightActivity extends DietFragmentActivity
                          implements ActionBar.OnNavigationListener, OptionsMenuSelectedListener,
                                     WeightActivityCallback, ActivityProgressCallback,
                                     WeightView.OnClickPositiveButtonListener,
                                     WeightViewFragment.OnClickWeightViewListener,
                                     SyncProgressReceiver.OnProgressListener{
    private static final String TAG = WeightActivity.class.getSimpleName();
    private final WeightActivity self = this;

    // UIパーツ
    private WeightViewFragmentCallback mWeightViewFragmentCallback;
    private WeightChartFragmentCallback mWeightChartFragmentCallback;

    // その他データ
    private SyncProgressReceiver mProgressReceiver = new SyncProgressReceiver(this);
    /**
     * Launch mode taken from the key_from_shortcut extra: 0 for a normal launch, 1 or 2 to open
     * the editor at once, and only 2 to finish on save or back; it is carried across recreation by
     * the save and restore methods below.
     */
    private int mShortcutType;

    /**
     * Activityの生成イベント。
     * UI初期化とリスナの登録を行う
     * @param savedInstanceState 保存情報
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 標準プログレスバー
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // The progress feature is requested above, before setContentView, because window features
        // cannot be requested once content has been added.
        super.onCreate(savedInstanceState);

        // レイアウト
        setContentView(R.layout.weight_activity);

        // 広告UI
        adLayout = (LinearLayout)findViewById(R.id.ad_layout);
        prepareAdLayout(adLayout);

        // On recreation, such as rotation, the fragment manager restores the fragments and
        // onRestoreInstanceState restores mShortcutType, so this setup runs only on a fresh start;
        // running it again would push a second editor.
        if (savedInstanceState == null) {
            // メインFragmentを起動
            WeightViewFragment viewFragment = WeightViewFragment.newInstance(new Bundle());
            addFragment(viewFragment, true, false);

            // メニュー関連Fragmentはここで初期化
            FragmentTransaction ft = mFm.beginTransaction();
            // The menu fragment has no view and is found by the tag menuFragment, so the lookup
            // keeps a second copy from being added.
            WeightMenuFragment menuFragment = (WeightMenuFragment)mFm.findFragmentByTag("menuFragment");
            if (menuFragment == null) {
                WeightMenuFragment f = new WeightMenuFragment();
                ft.add(f, "menuFragment");
            }
            ft.commit();

            // ランチャーから起動した場合の対応のため設定を読み込む
            Intent intent = getIntent();
            // A missing extra gives 0, so an ordinary launch runs no shortcut setup.
            mShortcutType = intent.getIntExtra("key_from_shortcut", 0);

            // ウィジェットから起動した場合の対応のため設定を読み込む
            int unitSystem = intent.getIntExtra("key_unit_system", mSettings.getUnitSystem());
            // A widget may pass its own unit system and theme; without those extras the current
            // settings are read back and stored unchanged.
            mSettings.setUnitSystem(unitSystem);
            int oldScreenTheme = mSettings.getScreenTheme();
            int newScreenTheme = intent.getIntExtra("key_screen_theme", oldScreenTheme);
            // A changed theme is saved and then the process is ended so that the theme takes
            // effect on the next start; nothing after this line runs in that case.
            if (oldScreenTheme != newScreenTheme) {
                // テーマが変わっていたらすぐにアプリを再起動する
                mSettings.setScreenTheme(newScreenTheme);
                System.exit(-1);
            }

            // ショートカットに基づく初期化処理
            prepareShortcut(mShortcutType);
        }

        // スピナーの設定
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.menu_weight_navigation,
                R.layout.sherlock_spinner_item);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

        // Until the settings are initialised, InitializeActivity is started with request code 11,
        // and onActivityResult reloads the main view when it returns.
        if (!mSettings.isInitialized()) {
            // 最初の起動では初期設定を促す
            startActivityForResult(new Intent(this, InitializeActivity.class), 11);
        }

        // 同期通知の登録
        IntentFilter filter = new IntentFilter();
        // Only this sync progress action reaches mProgressReceiver, which passes each broadcast to
        // onProgressReceived.
        filter.addAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
        // The receiver is registered here and unregistered in onDestroy, so a sync that ends while
        // the screen is paused still reloads the data. The two calls must stay paired.
        registerReceiver(mProgressReceiver, filter);
    }

    /**
     * Saving mShortcutType lets a recreated activity in mode 2 still finish on save or on back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Activityの復元情報を保存(画面の回転など)
        super.onSaveInstanceState(outState);

        // 復元対象を設定する
        outState.putInt("key_shortcut_type", mShortcutType);
    }

    /**
     * getInt returns 0 when the key is missing, which is the same as a normal launch.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Activityの復元(画面の回転など)
        super.onRestoreInstanceState(savedInstanceState);

        // 保存している状態を復元する
        mShortcutType = savedInstanceState.getInt("key_shortcut_type");
    }

    // ##########################################################################
    // ショートカット起動時の処理
    // ##########################################################################

    /**
     * ショートカットからの起動時に直接呼び出される処理
     * ここでショートカットで要求されていることを行う
     * @param shortcutType ショートカット種別
     */
    private void prepareShortcut(int shortcutType) {
        // Case 1 falls through into case 2, so both modes share the same setup; any other value
        // does nothing, like 0.
        switch (shortcutType) {
        case 0:
            // ショートカットからの起動でない場合何もしない
            break;
        case 1:
            // 現在値記録のためのショートカット
        case 2:
            // ショートカット経由で現在値をメインアプリに渡す
            prepareShortcutCurrentWeight();
            break;
        }
    }

    /**
      * 現在時刻から適切な記録の編集ダイアログを呼び出す。
      */
    private void prepareShortcutCurrentWeight() {
        // The day is split at 12:00 local time: at 11:59:59 cal is before limit, so which is 0
        // with title 0; at exactly 12:00:00.000 it is not before, so which is 1 with title 1.
        int which;
        Calendar cal = Calendar.getInstance();

        // limit is today's date with the time set to exactly 12:00:00.000, so only the time of day
        // decides the slot.
        Calendar limit = Calendar.getInstance();
        limit.set(Calendar.HOUR_OF_DAY, 12);    // 半日の区分については12時を基準にする
        limit.set(Calendar.MINUTE, 0);
        limit.set(Calendar.SECOND, 0);
        limit.set(Calendar.MILLISECOND, 0);

        if (!cal.before(limit)) {
            which = 1;
        } else {
            which = 0;
        }

        String title;
        if (cal.before(limit)) {
            title = getString(R.string.weight_view_title_0);
        } else {
            title = getString(R.string.weight_view_title_1);
        }

        // 朝／夜のフラグ
        WeightData dataEmpty = WeightData.createNewWeightData(this, cal, cal.before(limit));

        // データがあるかチェック
        WeightAccessor acc = new WeightAccessor(this);
        // The new record built for now, with cal.before(limit) as its morning or evening flag,
        // supplies the date used to look up an existing stored record for that day.
        WeightData dataFromDb = acc.getSingleRecord(dataEmpty.getDate());
        // データがない場合は新規データを使い回す
        if (dataFromDb == null) {
            // With no stored record, the unsaved new record is passed to the editor, so saving it
            // creates the entry.
            dataFromDb = dataEmpty;
        }

        // 編集ダイアログを表示
        onClickWeightView(which, title, dataFromDb);
    }

    // ##########################################################################
    // UI処理
    // ##########################################################################

    /**
     * 初期化Activityから帰ってきた場合はデータ更新と再描画をする
     * @param requestCode 呼び出し時に指定したリクエストコード
     * @param resultCode 呼び出し先で設定した結果コード
     * @param data 呼び出し先から渡されるデータ(未使用)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 11, from InitializeActivity, is handled; this relies on the view
        // fragment having already registered mWeightViewFragmentCallback.
        switch(requestCode){
        case 11:
            // 初期化要求の場合
            // 初期化後に一度再描画をする
            mWeightViewFragmentCallback.loadData();
            break;
        }
    }

    // ##########################################################################
    // ナビゲーションリスナ
    // ##########################################################################

    /**
     * ナビゲーション選択イベント
     * @param itemPosition ナビゲーションポイント
     * @param itemId アイテムID
     * @return 常にfalse
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning false reports the navigation selection as not handled, so choosing an item
        // changes no screen.
        return false;
    }

    /**
     * メニューFragmentからメニュー選択イベントが通知される
     * @param itemId メニューID
     */
    @Override
    public void onOptionsMenuSelected(int itemId) {
        // The back stack count decides the toggle: with nothing stacked the chart is pushed,
        // otherwise the top fragment is popped, so the same menu item switches between chart and
        // main view.
        int count = mFm.getBackStackEntryCount();
        if(count == 0){
            // メインの状態で呼ばれた場合は一段階潜る
            // グラフFragment呼び出し
            WeightChartFragment graphFragment = WeightChartFragment.newInstance(new Bundle());
            addFragment(graphFragment, false, true);
        }else{
            // ほかの場合は１段階戻る
            removeFragment();
        }
    }

    /**
     * メインFragmentからの記録Viewの操作イベント
     * 記録の新規作成や編集のためのFragmentを呼び出す
     * @param which ダイアログを開くきっかけとなったボタンがどちらか（朝ー0／夜ー1）
     * @param title タイトル文字列
     * @param weightData 編集対象の体重データ
     */
    @Override
    public void onClickWeightView(int which, String title, WeightData weightData) {
        // 編集フラグメントの表示
        Bundle arg = new Bundle();
        // These keys and values are what WeightEditFragment receives as its arguments.
        arg.putInt("key_which", which);
        arg.putString("key_value_num", title);
        arg.putParcelable("key_weight", weightData);
        WeightEditFragment editFragment = WeightEditFragment.newInstance(arg);

        // The editor is pushed onto the back stack, so pressing back returns to the screen
        // underneath.
        addFragment(editFragment, false, true);
    }

    /**
     * 編集Fragmentから保存成功通知が通過する。
     * ショートカットで起動されている場合は呼び出し元へ結果を返す。
     * @param which ダイアログを開くきっかけとなったボタンがどちらか（朝ー0／夜ー1）
     * @param weightData 保存した体重データ
     */
    @Override
    public void onClickPositiveButton(int which, WeightData weightData) {
        // ショートカットなので関係するActivityへ突っ返す
        // このActivityはFinishをする
        if(mShortcutType == 2) {
            // Only mode 2 returns the saved weight under key_weight and closes; in mode 1 or a
            // normal launch the activity stays open.
            Intent i = new Intent();
            i.putExtra("key_weight", weightData.getWeight());
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * 戻るボタンが押されたイベント。
     * Fragmentの処理が行われたあと、
     * ショートカットの場合はActivityを終了する
     */
    @Override
    public void onBackPressed() {
        // super pops the top fragment first; in mode 2 the activity then finishes too, so one
        // press of back leaves the shortcut flow.
        super.onBackPressed();

        // ショートカットの場合
        if (mShortcutType == 2) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 同期通知の破棄
        unregisterReceiver(mProgressReceiver);
    }

    /**
     * Syncadapterからの通知を受ける
     * @param intent 現在状態が格納されたIntent
     */
    @Override
    public void onProgressReceived(Intent intent) {
        if (intent != null) {
            // state starts at 3, so a broadcast without key_state counts as state 3; states 2 and
            // 3 are the end states that reload the data.
            int state = 3;
            try {
                // Intentがある場合はデータを取得
                state = intent.getIntExtra("key_state", 3);

                // Each callback is null until its fragment attaches, so only the fragments that
                // currently exist are refreshed.
                if ((state == 2) || (state == 3)) {
                    // 同期終了の場合に、データを読み込みなおす
                    if (mWeightViewFragmentCallback != null) {
                        mWeightViewFragmentCallback.loadData();
                    }
                    if (mWeightChartFragmentCallback != null) {
                        mWeightChartFragmentCallback.invalidateGraph();
                    }
                }

            } finally {
                // The finally block still hides the indicator for an end state when a reload
                // throws.
                if ((state == 2) || (state == 3)) {
                    // 同期終了の場合進捗表示を終了
                    showProgress(false);
                }
            }
        }
    }

    @Override
    public void onSetWeightChartFragmentCallback(WeightChartFragmentCallback c) {
        // Set by WeightChartFragment in onAttach; used by onProgressReceived to redraw the graph
        // after a sync.
        mWeightChartFragmentCallback = c;
    }

    @Override
    public void onSetWeightViewFragmentCallback(WeightViewFragmentCallback c) {
        // Set by the view fragment; used after initialisation and after a sync to reload the main
        // view.
        mWeightViewFragmentCallback = c;
    }

    @Override
    public void showProgress(boolean show) {
        // もし同期していなければ表示を変更しない
        // （ほかのタイミングで、もし表示中だったものを閉じてしまうため）
        if (mSettings.getUseSync() || !show) {
            // Hiding always applies, but showing only applies with sync enabled:
            // showProgress(true) with sync off changes nothing.
            setSupportProgressBarIndeterminateVisibility(show);
        }
    }
}
