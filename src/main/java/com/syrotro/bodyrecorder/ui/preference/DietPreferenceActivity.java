/*
 * Applies the stored theme. It listens to setting changes from after the subclass has built its
 * screen until the activity is destroyed. Each change goes to onSharedPreferenceChanged, which
 * subclasses override.
 */
package com.syrotro.bodyrecorder.ui.preference;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.syrotro.bodyrecorder.settings.GeneralSettings;

/**
 * Base of the settings screens: applies the chosen theme and listens to setting changes while it
 * lives. Subclasses extend onSharedPreferenceChanged.
 */
public class DietPreferenceActivity extends SherlockPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = DietPreferenceActivity.class.getSimpleName();

    protected GeneralSettings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // テーマはsuper.onCreateより前に設定する
        mSettings = GeneralSettings.getInstance(this);
        setTheme(mSettings.getScreenThemeRid());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // サブクラスのonCreateが設定画面を作り終えてから登録する
        // (addPreferencesFromResourceが既定値を書き込んだ通知を受けないため)
        mSettings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onPostCreate, so the settings stop holding
        // and calling this finished activity.
        mSettings.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The base does nothing, so a subclass that does not override this ignores every change.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
