/*
 * Checks the top preference screen: a unit change reaches an already open record screen, a theme
 * change asks for a restart, and the link rows start the store, privacy, licence and about
 * targets. Robolectric keeps both activities alive at once, so changes made through the preference
 * object show on the record screen without restarting it. setUp marks first-run setup as done
 * before each test.
 */
package com.syrotro.bodyrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.bodyrecorder.AppTestRunner;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.bodyrecorder.ui.preference.PreferenceLicenseActivity;
import com.syrotro.bodyrecorder.ui.preference.PreferenceTopActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        GeneralSettings.getInstance(RuntimeEnvironment.getApplication()).setInitialized(true);
    }

    /** taps the row of the preference, as the user does */
    private static void tap(PreferenceActivity activity, String key) {
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == activity.findPreference(key)) {
                shadowOf(activity.getListView()).performItemClick(i);
            }
        }
    }

    @Test
    public void unitChangeUpdatesSummaryAndCurrentWeight() {
        // The flag false puts the new record in the second weight view, as the assertions below
        // show; it reads 70.0 in kilograms.
        new WeightAccessor(RuntimeEnvironment.getApplication()).addRecord(
                WeightData.createNewWeightData(RuntimeEnvironment.getApplication(), Calendar.getInstance(), false));
        WeightActivity main = Robolectric.buildActivity(WeightActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView current = (TextView)main.getSupportActionBar().getCustomView().findViewById(R.id.current_weight_value);
        assertEquals("70.0", current.getText().toString());

        PreferenceTopActivity prefs = Robolectric.buildActivity(PreferenceTopActivity.class).setup().get();
        ListPreference unit = (ListPreference)prefs.findPreference("pref_key_unit_system");
        // Setting 1 switches to the US system, and the open record screen shows pounds at once,
        // with no pause or resume.
        unit.setValue("1");
        assertEquals(prefs.getString(R.string.list_item_unit_system_us), unit.getSummary());
        // 70 kg shows as 154.3 lb in the header and the weight view, while the day cell below
        // keeps two decimals, 154.32.
        assertEquals("154.3", current.getText().toString());
        assertEquals("---", ((TextView)main.findViewById(R.id.weight_view_0).findViewById(R.id.weight_view_value)).getText().toString());
        assertEquals("154.3", ((TextView)main.findViewById(R.id.weight_view_1).findViewById(R.id.weight_view_value)).getText().toString());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The day cell's text is the day number, a line break, then the weight.
        assertEquals(today + "\n154.32", WeightViewsTest.dayCell(main, today).getText().toString());

        unit.setValue("0");
        // Back in kilograms the same cell shows 70.0.
        assertEquals(today + "\n70.0", WeightViewsTest.dayCell(main, today).getText().toString());
    }

    @Test
    public void themeChangeAsksForRestartAndSummaryFollows() {
        ActivityController<PreferenceTopActivity> controller = Robolectric.buildActivity(PreferenceTopActivity.class).setup();
        PreferenceTopActivity prefs = controller.get();
        ListPreference theme = (ListPreference)prefs.findPreference("pref_key_screen_theme");
        assertEquals(prefs.getString(R.string.theme_diet_light), theme.getSummary());

        theme.setValue("2");
        // Choosing the theme with value 2 shows a restart confirmation right away.
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restart.isShowing());
        assertEquals(prefs.getString(R.string.message_confirm_restart), shadowOf(restart).getMessage());

        // The summary is checked only after a pause and resume, where it shows the dark theme's
        // name.
        controller.pause().resume();
        assertEquals(prefs.getString(R.string.theme_diet_dark), theme.getSummary());
    }

    @Test
    public void linksOpenStorePrivacyLicencesAndAbout() {
        PreferenceTopActivity prefs = Robolectric.buildActivity(PreferenceTopActivity.class).setup().get();
        // Lets posted setup work run before any rows are tapped.
        shadowOf(Looper.getMainLooper()).idle();

        tap(prefs, "pref_key_google_play");
        Intent store = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names this app's package id.
        assertEquals("market://details?id=com.syrotro.bodyrecorder", store.getDataString());

        tap(prefs, "pref_key_privacy_policy");
        Intent privacy = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(prefs.getString(R.string.privacy_policy_url), privacy.getDataString());

        tap(prefs, "pref_key_open_source_license");
        Intent licences = shadowOf(prefs).getNextStartedActivity();
        assertEquals(PreferenceLicenseActivity.class.getName(), licences.getComponent().getClassName());
        // Robolectric does not start the licence activity, so the test builds it from the captured
        // intent.
        PreferenceLicenseActivity list = Robolectric.buildActivity(PreferenceLicenseActivity.class, licences).setup().get();
        ListView lv = list.getListView();
        String[] titles = list.getResources().getStringArray(R.array.license_titles);
        assertEquals(titles.length, lv.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, whose text1 holds the title.
        TextView row = (TextView)lv.getAdapter().getView(0, null, lv).findViewById(android.R.id.text1);
        assertEquals(titles[0], row.getText().toString());
        shadowOf(lv).performItemClick(0);
        Intent url = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        // The URL comes from license_descript at the same index as the title.
        assertEquals(list.getResources().getStringArray(R.array.license_descript)[0], url.getDataString());

        tap(prefs, "pref_key_about");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The title is the app name followed by the version string, 1.0 here.
        assertEquals(prefs.getString(R.string.app_name) + " 1.0", shadowOf(about).getTitle().toString());
    }
}
