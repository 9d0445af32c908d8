/*
 * Opens the record screen with first-run setup marked done and switches its container to the chart
 * through the menu, then checks the home item and the back key. Robolectric only records the home
 * intent, so the same activity and back stack stay in place for the back step.
 */
package com.syrotro.bodyrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.syrotro.bodyrecorder.AppTestRunner;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.settings.Define;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.bodyrecorder.ui.weight.WeightActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightChartFragment;
import com.syrotro.bodyrecorder.ui.weight.WeightViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NavigationTest {

    @Test
    public void homeReturnsToWeightActivityAndBackPopsFragmentStack() {
        GeneralSettings.getInstance(RuntimeEnvironment.getApplication()).setInitialized(true);
        WeightActivity activity = Robolectric.buildActivity(WeightActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();

        // The toggle replaces the view fragment with the chart and pushes one back-stack entry.
        shadowOf(activity).clickMenuItem(Define.MENU_SELECT_TOGGLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof WeightChartFragment);
        assertEquals(1, fm.getBackStackEntryCount());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeightActivity.class.getName(), home.getComponent().getClassName());
        // Tested as a bit mask, since other flags may be set too.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Back pops that single entry and brings back the view fragment.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof WeightViewFragment);
        assertEquals(0, fm.getBackStackEntryCount());
    }
}
