/*
 * Checks the home-screen shortcut path from both ends: CreateShortcutActivity must answer a
 * create-shortcut request with a result intent that opens WeightActivity with key_from_shortcut
 * set to 1, and WeightActivity started with that extra must open the weight editor. Type 1 opens
 * the editor on the current half-day slot, and type 2 makes a save return the weight as the
 * activity's result and finish it.
 */
package com.syrotro.bodyrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syrotro.bodyrecorder.AppTestRunner;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.bodyrecorder.ui.shortcut.CreateShortcutActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightEditFragment;
import com.syrotro.widget.DialController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class ShortcutTest {

    @Before
    public void setUp() {
        GeneralSettings.getInstance(RuntimeEnvironment.getApplication()).setInitialized(true);
    }

    /**
     * setup() runs the activity through create, start and resume, and the looper is then idled so
     * queued main-thread work has run before callers look up the editor fragment.
     */
    private static WeightActivity startFromShortcut(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightActivity.class);
        intent.putExtra("key_from_shortcut", type);
        WeightActivity activity = Robolectric.buildActivity(WeightActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WeightEditFragment editor(WeightActivity activity) {
        // The cast fails if another fragment type sits in fragment_container, and the result is
        // null if none does, so callers rely on the shortcut extra having put the editor there.
        return (WeightEditFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void createShortcutAnswersWithShortcutIntentAndName() {
        Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Only create() is called: the activity must set its result and finish during onCreate,
        // which the isFinishing check confirms.
        CreateShortcutActivity activity = Robolectric.buildActivity(CreateShortcutActivity.class, request).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(activity.getString(R.string.current_weight), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The default of 0 makes a missing extra fail, rather than pass by accident.
        assertEquals(1, shortcut.getIntExtra("key_from_shortcut", 0));
        assertEquals(WeightActivity.class.getName(), shortcut.getComponent().getClassName());
    }

    @Test
    public void shortcutOpensEditorForCurrentHalfDay() {
        WeightActivity activity = startFromShortcut(1);
        Calendar expected = Calendar.getInstance();
        // Before noon the slot is 06:00 and from noon on it is 18:00, so at 11:59 the expected
        // date is today 06:00:00.000 and at 12:00 it is today 18:00:00.000.
        int hour = expected.get(Calendar.HOUR_OF_DAY) < 12 ? 6 : 18;
        expected.set(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH), expected.get(Calendar.DATE), hour, 0, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTime(), editor(activity).getWeightData().getDate());
    }

    @Test
    public void shortcutType2ReturnsSavedWeightAndFinishes() {
        WeightActivity activity = startFromShortcut(2);
        editor(activity).onOperation(DialController.Operate.UP);
        editor(activity).onOperation(DialController.Operate.ENTER);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected 71.0 assumes the editor starts at 70.0 and that one UP step adds 1, the
        // same step the dial test in WeightViewsTest checks.
        assertEquals(71.0f, shadowOf(activity).getResultIntent().getFloatExtra("key_weight", 0f), 0.001f);
    }
}
