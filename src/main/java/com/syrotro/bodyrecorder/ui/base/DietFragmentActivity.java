package com.syrotro.bodyrecorder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.settings.Define;
import com.syrotro.bodyrecorder.settings.GeneralSettings;

/**
 * Base of the fragment screens: applies the chosen theme and swaps fragments in
 * R.id.fragment_container.
 * The ad banner is a stand-in: the ad service is not part of this build, so prepareAdLayout only
 * shows a plain label keyed by the publisher id.
 */
public class DietFragmentActivity extends SherlockFragmentActivity {
    private static final String TAG = DietFragmentActivity.class.getSimpleName();

    protected GeneralSettings mSettings;
    protected Context mContext;
    protected FragmentManager mFm;
    protected LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // テーマはsuper.onCreateより前に設定する
        mSettings = GeneralSettings.getInstance(this);
        setTheme(mSettings.getScreenThemeRid());
        super.onCreate(savedInstanceState);

        mContext = this;
        mFm = getSupportFragmentManager();
    }

    /**
     * 広告の代わりに広告枠を示すラベルを置く(スタンドイン)
     * @param layout 広告を置くレイアウト
     */
    protected void prepareAdLayout(LinearLayout layout) {
        TextView ad = new TextView(mContext);
        ad.setText(R.string.ad_banner);
        ad.setTag(Define.ADMOB_PUBLISHER_ID);
        layout.addView(ad);
    }

    /**
     * Fragmentを表示する
     * @param fragment 表示するFragment
     * @param isMain trueならメインFragmentとして追加、falseなら今のFragmentと置き換える
     * @param addToBackStack trueならバックスタックに積む
     */
    protected void addFragment(Fragment fragment, boolean isMain, boolean addToBackStack) {
        FragmentTransaction ft = mFm.beginTransaction();
        if (isMain) {
            ft.add(R.id.fragment_container, fragment);
        } else {
            ft.replace(R.id.fragment_container, fragment);
        }
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * 1段階前のFragmentに戻る
     */
    protected void removeFragment() {
        mFm.popBackStack();
    }
}
