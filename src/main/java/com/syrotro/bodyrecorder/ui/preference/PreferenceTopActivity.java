/*
 * Builds the top settings screen and routes each entry to its action. Theme and unit entries are
 * list preferences whose summaries follow the saved settings. A theme change asks whether to exit
 * the process, and a unit change rewrites its summary. The other entries respond to clicks: they
 * open the sync screen, the licence list, the store page or the privacy policy in a viewer, or
 * show an about dialog with the app version.
 */
package com.syrotro.bodyrecorder.ui.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;

import com.syrotro.bodyrecorder.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.utils.Log;

public class PreferenceTopActivity extends DietPreferenceActivity
        implements Preference.OnPreferenceClickListener {

    private final PreferenceTopActivity self = this;
    private ListPreference screenThemePref;
    private ListPreference unitSystemPref;
    private Preference syncExportPref;
    private Preference googlePlayPref;
    private Preference privacyPolicyPref;
    private Preference openSourcePref;
    private Preference aboutPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare views
        prepareViews();
    }

    private void prepareViews() {
        setContentView(R.layout.preference_top_activity);
        addPreferencesFromResource(R.xml.preference_top_activity);

        // Theme and unit are plain list preferences with no click listener. Their changes arrive
        // through onSharedPreferenceChanged.
        screenThemePref = (ListPreference) getPreferenceScreen()
                .findPreference("pref_key_screen_theme");
        unitSystemPref = (ListPreference) getPreferenceScreen()
                .findPreference("pref_key_unit_system");
        // The summary is set once here and again on every unit-system change.
        updateUnitSystemSummary();

        syncExportPref = getPreferenceScreen().findPreference("pref_key_sync_export");
        syncExportPref.setOnPreferenceClickListener(self);
        googlePlayPref = getPreferenceScreen().findPreference("pref_key_google_play");
        googlePlayPref.setOnPreferenceClickListener(self);
        privacyPolicyPref = getPreferenceScreen().findPreference("pref_key_privacy_policy");
        privacyPolicyPref.setOnPreferenceClickListener(self);
        openSourcePref = getPreferenceScreen().findPreference("pref_key_open_source_license");
        openSourcePref.setOnPreferenceClickListener(self);
        aboutPref = getPreferenceScreen().findPreference("pref_key_about");
        aboutPref.setOnPreferenceClickListener(self);
    }

    private void updateUnitSystemSummary() {
        // Any value other than SI shows US units.
        if (mSettings.getUnitSystem() == UnitConverter.UNIT_SYSTEM_SI) {
            unitSystemPref.setSummary(R.string.list_item_unit_system_si);
        } else {
            unitSystemPref.setSummary(R.string.list_item_unit_system_us);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (key.equals("pref_key_screen_theme")) {
            // A theme change offers to end the process. The positive button calls System.exit, and
            // the negative button keeps running with the old theme.
            new MessageDialog(this, 0,
                    1,
                    R.string.preference_title_screen_theme,
                    R.string.message_confirm_restart) {
                @Override
                public void onPositiveButton() {
                    // cancel process and finish activity
                    System.exit(-1);
                }

                @Override
                public void onNegativeButton() {
                    // do nothing
                }
            };
        } else if (key.equals("pref_key_unit_system")) {
            updateUnitSystemSummary();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // ret is never set to true, so the method returns false for every preference, including
        // the ones it handles.
        boolean ret = false;
        if (preference == syncExportPref) {
            Intent i = new Intent(self, PreferenceSyncExportActivity.class);
            startActivity(i);
        } else if (preference == googlePlayPref) {
            // とりあえずマーケットへ飛ばすだけ
            try {
                // The store URI is built from this app's package name. Any exception from
                // startActivity, such as no app to handle it, is ignored.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + "com.syrotro.bodyrecorder"));
                startActivity(i);
            } catch (Exception e) {
            }
        } else if (preference == privacyPolicyPref) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(i);
            } catch (Exception e) {
            }
        } else if (preference == openSourcePref) {
            Intent i = new Intent(self, PreferenceLicenseActivity.class);
            startActivity(i);
        } else if (preference == aboutPref) {
            showAbout();
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme summary is refreshed each time the screen comes back to the front, not only
        // when the preference changes.
        screenThemePref.setSummary(mSettings.getScreenThemeName());
    }

    /**
     * show about dialog
     */
    private void showAbout() {
        try {
            String appName = getResources().getString(R.string.app_name);
            View v = LayoutInflater.from(self).inflate(R.layout.about, null);
            PackageManager pm = getPackageManager();
            // The package info is only used for versionName in the title.
            PackageInfo pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(self);
            messageDialogBuilder.setPositiveButton(getResources().getString(
                    android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            messageDialogBuilder.setIcon(R.drawable.ic_body_recorder);
            // The title is the app name, a space, and the version name. For example, a version of
            // "1.2" gives the app name followed by " 1.2".
            messageDialogBuilder.setTitle(new StringBuilder(appName)
                    .append(" ")
                    .append(pi.versionName).toString());
            messageDialogBuilder.setView(v);
            messageDialogBuilder.show();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the error is only logged and no dialog is shown.
            Log.e("BodyRecorder", "", e);
        }
    }
}
