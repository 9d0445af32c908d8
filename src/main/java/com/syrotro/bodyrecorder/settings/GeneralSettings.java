/*
 * Wraps the app's default SharedPreferences behind one shared object, storing most values as
 * strings and converting them on read, such as the body weight, the weight unit system and the
 * screen theme code. getInstance must be called before any other method, since it binds the static
 * preference store that every getter and setter reads, and each later call rebinds it to the given
 * context. Every setter writes through commit, so the value is written synchronously before the
 * setter returns. Getters fall back to fixed defaults when a key is absent: 70 for weight, light
 * for theme, an empty string for account, tokens and table ids.
 */
package com.syrotro.bodyrecorder.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syrotro.bodyrecorder.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.chart.ChartDataSet;

/**
 * Implements the change listener so it can register itself next to callers' listeners; its own
 * callback body is empty.
 */
public class GeneralSettings implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /** for logger */
    private static final String TAG = GeneralSettings.class.getSimpleName();

    /** singleton instance */
    private static GeneralSettings sInstance = new GeneralSettings();

    /** Reference of the own class */
    private final GeneralSettings self = this;

    // Common
    private static SharedPreferences settings = null;
    /**
     * Static, so it is shared by every caller and replaced by whichever context called getInstance
     * last.
     */
    private static Context sContext = null;

    /** keys for preference */
    // General use
    public static final String PREF_KEY_ABOUT = "pref_key_about";
    public static final String PREF_KEY_SCREEN_THEME = "pref_key_screen_theme";
    public static final String PREF_KEY_OPEN_SOURCE_LICENSE = "pref_key_open_source_license";
    public static final String PREF_KEY_PRIVACY_POLICY = "pref_key_privacy_policy";
    public static final String PREF_KEY_GOOGLE_PLAY = "pref_key_google_play";
    private static final String PREF_KEY_INITIALIZED = "pref_key_initialized";
    public static final String PREF_KEY_UNIT_SYSTEM = "pref_key_unit_system";
    // Preference
    public static final String PREF_KEY_WEIGHT = "weight";
    private static final String PREF_KEY_WEIGHT_SUMMARY = "pref_key_weight_summary";
    // Sync
    public static final String PREF_KEY_GOOGLE_EMAIL = "google_docs_account";
    public static final String PREF_KEY_USE_SYNC = "pref_key_use_sync";
    public static final String PREF_KEY_SYNC_EXPORT = "pref_key_sync_export";
    /**
     * Private sync keys: table ids and OAuth2 tokens are reached only through their own setters
     * and getters further down.
     */
    private static final String PREF_KEY_FT_TABLE_ID_T_WEIGHT = "pref_key_ft_table_id_t_weight";
    private static final String PREF_KEY_FT_TABLE_ID_T_PREFERENCE = "pref_key_ft_table_id_t_preference";
    private static final String PREF_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN = "pref_key_google_oauth2_access_token";
    private static final String PREF_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN = "pref_key_google_oauth2_refresh_token";


    /** screen theme key */
    public static final String SCREEN_THEME_LIGHT = "0";
    /**
     * Theme codes are stored as strings and compared with equals in the theme getters;
     * getScreenTheme parses them back to the numbers 0 to 4.
     */
    public static final String SCREEN_THEME_CHERRY = "1";
    public static final String SCREEN_THEME_DARK = "2";
    public static final String SCREEN_THEME_FRESH = "3";
    public static final String SCREEN_THEME_COTTON = "4";

    /**
     * Private, so sInstance, created when the class loads, is the only instance.
     */
    private GeneralSettings() {}

    /**
     * Get singleton instance.
     */
    public static GeneralSettings getInstance(Context context) {
        // Rebinds the static store on every call; the returned object is always the same, but it
        // reads through the latest context's default preferences.
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        sContext = context;
        return sInstance;
    }

    /**
     * register listener for setting.
     */
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener callback) {
        settings.registerOnSharedPreferenceChangeListener(callback);
        // Registers this object as well, so it also receives every later change.
        settings.registerOnSharedPreferenceChangeListener(self);
    }

    /**
     * unregister listener for setting.
     */
    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener callback) {
        // Only the caller's callback is removed; this object stays registered.
        settings.unregisterOnSharedPreferenceChangeListener(callback);
    }

    /**
     * ================================================================
     *   basic settings
     * ================================================================
     */
    /**
     * ユーザの体重を取得する
     */
    public float getWeight() {
        float ret = 0f;
        // Weight is kept as text and a missing value reads as 70; any exception from the
        // conversion leaves ret at 0, so a stored value like abc returns 0 rather than failing.
        String strWeight = settings.getString(PREF_KEY_WEIGHT, "70");
        try {
            ret = UnitConverter.convertStringToFloat(strWeight);
        } catch(Exception e) {}
        return ret;
    }

    /**
     * 体重を設定する
     *
     */
    public void setWeight(float weight) {
        // Passes the format string 0.0 to the converter and saves the result as text, because
        // getWeight reads this key as a string.
        String val = UnitConverter.convertFloatToString("0.0", weight);
        settings.edit().putString(PREF_KEY_WEIGHT, val).commit();
    }

    /**
     * 体重の単位系を取得する
     *
     */
    public int getUnitSystem() {
        // Integer.valueOf throws NumberFormatException if the stored text is not a whole number;
        // an absent value reads as 0.
        return Integer.valueOf(settings.getString(PREF_KEY_UNIT_SYSTEM, "0"));
    }
    /**
     * 体重の単位系を設定する
     *
     */
    public void setUnitSystem(int value) {
        settings.edit().putString(PREF_KEY_UNIT_SYSTEM, String.valueOf(value)).commit();
    }

    /**
     * テーマを取得する
     *
     */
    public int getScreenThemeRid() {
        // Unmatched or absent codes keep the DietLight default, e.g. stored 2 gives DietDark and
        // stored 9 gives DietLight.
        int themeRid = R.style.DietLight;
        String themeValue = settings.getString(GeneralSettings.PREF_KEY_SCREEN_THEME, GeneralSettings.SCREEN_THEME_LIGHT);
        if (themeValue.equals(GeneralSettings.SCREEN_THEME_LIGHT)) {
            themeRid = R.style.DietLight;
        } else if (themeValue.equals(GeneralSettings.SCREEN_THEME_CHERRY)) {
            themeRid = R.style.DietCherry;
        } else if (themeValue.equals(GeneralSettings.SCREEN_THEME_DARK)) {
            themeRid = R.style.DietDark;
        } else if (themeValue.equals(GeneralSettings.SCREEN_THEME_FRESH)) {
            themeRid = R.style.DietFresh;
        } else if (themeValue.equals(GeneralSettings.SCREEN_THEME_COTTON)) {
            themeRid = R.style.DietCotton;
        }
        return themeRid;
    }
    /**
     * テーマ名称Idを取得する
     *
     */
    public int getScreenThemeName() {
        // Uses the same code table as getScreenThemeRid, mapped to display name strings; both
        // chains must list the same codes to stay in step.
        int themeName = R.string.theme_diet_light;
        String themeValue = settings.getString(GeneralSettings.PREF_KEY_SCREEN_THEME, GeneralSettings.SCREEN_THEME_LIGHT);
        if (themeValue.equals(GeneralSettings.SCREEN_THEME_LIGHT)) {
            themeName = R.string.theme_diet_light;
        } else if (themeValue.equals(GeneralSettings.SCREEN_THEME_CHERRY)) {
            themeName = R.string.theme_diet_cherry;
        } else if (themeValue.equals(GeneralSettings.SCREEN_THEME_DARK)) {
            themeName = R.string.theme_diet_dark;
        } else if (themeValue.equals(GeneralSettings.SCREEN_THEME_FRESH)) {
            themeName = R.string.theme_diet_fresh;
        } else if (themeValue.equals(GeneralSettings.SCREEN_THEME_COTTON)) {
            themeName = R.string.theme_diet_cotton;
        }
        return themeName;
    }
    /**
     * テーマ設定を保存する
     *
     */
    public void setScreenTheme(int theme) {
        // Stored as text because the theme getters compare strings, e.g. 3 is saved as 3 and maps
        // to DietFresh.
        String str = Integer.toString(theme);
        settings.edit().putString(GeneralSettings.PREF_KEY_SCREEN_THEME, str).commit();
    }
    /**
     * テーマを取得する
     *
     */
    public int getScreenTheme() {
        String str = settings.getString(GeneralSettings.PREF_KEY_SCREEN_THEME,
                GeneralSettings.SCREEN_THEME_LIGHT);
        // Returns 0 when nothing is stored; a non-numeric value throws NumberFormatException.
        return Integer.valueOf(str);
    }
    /**
     * 初期化してるかどうか
     *
     *
     */
    public boolean isInitialized() {
        // False until setInitialized(true) has been committed.
        return settings.getBoolean(PREF_KEY_INITIALIZED, false);
    }
    /**
     * 初期化してるかどうかを設定する
     *
     *
     */
    public void setInitialized(boolean value) {
        settings.edit().putBoolean(PREF_KEY_INITIALIZED, value).commit();
    }


    /**
     * ================================================================
     *   Sync Service related
     * ================================================================
     */
    /**
     * 同期に使用するGoogleアカウントを設定する
     *
     */
    public void setGoogleEmail(String email) {
        settings.edit().putString(PREF_KEY_GOOGLE_EMAIL, email).commit();
    }
    /**
     * Google同期に使用するGoogleアカウントを取得する
     *
     */
    public String getGoogleEmail() {
        // Empty string when no account has been set.
        return settings.getString(PREF_KEY_GOOGLE_EMAIL, "");
    }
    /**
     * Google同期に接続するか否か
     *
     */
    public void setUseSync(boolean useConnect) {
        settings.edit().putBoolean(PREF_KEY_USE_SYNC, useConnect).commit();
    }
    /**
     * Google同期に接続するか否か
     *
     */
    public boolean getUseSync() {
        // Off by default until setUseSync(true) is committed.
        return settings.getBoolean(PREF_KEY_USE_SYNC, false);
    }


    /**
     * ================================================================
     *   others
     * ================================================================
     */
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
    }
    /**
     * These generic accessors take any key, but SharedPreferences typed getters throw
     * ClassCastException when the stored type differs, so a key written with setFloat must not be
     * read through getString or getInt.
     */
    public void setFloat(String key, float value) {
        settings.edit().putFloat(key, value).commit();
    }
    public void setString(String key, String value) {
        settings.edit().putString(key, value).commit();
    }
    public String getString(String key) {
        return settings.getString(key, "");
    }
    /**
     * Returns 0 for a missing key, which cannot be told apart from a stored 0.
     */
    public int getInt(String key) {
        return settings.getInt(key, 0);
    }

    /**
     * ================================================================
     *   グラフの表示期間を設定する
     * ================================================================
     */
    public void setWeightSummary(ChartDataSet.XAxisType xAxis) {
        // The axis type is persisted as its int value and rebuilt with XAxisType.valueOf(int) in
        // getWeightSummary.
        settings.edit().putInt(PREF_KEY_WEIGHT_SUMMARY, xAxis.getIntValue()).commit();
    }
    /**
     * ================================================================
     *   グラフの表示期間を取得する
     * ================================================================
     */
    public ChartDataSet.XAxisType getWeightSummary() {
        // When nothing was stored, DAY's int value is what gets converted.
        return ChartDataSet.XAxisType.valueOf(
                settings.getInt(PREF_KEY_WEIGHT_SUMMARY, ChartDataSet.XAxisType.DAY.getIntValue()));
    }
    /**
     * ================================================================
     *   google oauth2 token
     * ================================================================
     */
    public void setGoogleOAuth2AccessToken(String value) {
        // Tokens are stored as preference strings; their getters return an empty string when none
        // is stored.
        settings.edit().putString(PREF_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN, value).commit();
    }
    public String getGoogleOAuth2AccessToken() {
        return settings.getString(PREF_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN, "");
    }
    public void setGoogleOAuth2RefreshToken(String value) {
        settings.edit().putString(PREF_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN, value).commit();
    }
    public String getGoogleOAuth2RefreshToken() {
        return settings.getString(PREF_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN, "");
    }

    /**
     * ================================================================
     *   FT table ids
     * ================================================================
     */
    public void clearFtTableIds() {
        // Writes empty strings to both ids, the same value their getters return for an absent key,
        // so cleared and never-set ids read alike.
        setFtTableIdWeight("");
        setFtTableIdPreference("");
    }
    public void setFtTableIdWeight(String value) {
        settings.edit().putString(PREF_KEY_FT_TABLE_ID_T_WEIGHT, value).commit();
    }
    public String getFtTableIdWeight() {
        return settings.getString(PREF_KEY_FT_TABLE_ID_T_WEIGHT, "");
    }
    public void setFtTableIdPreference(String value) {
        settings.edit().putString(PREF_KEY_FT_TABLE_ID_T_PREFERENCE, value).commit();
    }
    public String getFtTableIdPreference() {
        return settings.getString(PREF_KEY_FT_TABLE_ID_T_PREFERENCE, "");
    }
}
