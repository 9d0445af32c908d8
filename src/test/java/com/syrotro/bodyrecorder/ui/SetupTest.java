/*
 * Covers the first-run setup: an uninitialised record screen starts InitializeActivity for a
 * result, fill enters a unit and a weight and presses OK, and the record screen reloads only when
 * that result is delivered back. Settings are shared through the GeneralSettings singleton, so the
 * record screen reads the values the setup stored. A weight that is not a number keeps the setup
 * open.
 */
package com.syrotro.bodyrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrotro.bodyrecorder.AppTestRunner;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.bodyrecorder.ui.initialize.InitializeActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class SetupTest {

    /**
     * Builds the setup screen from the given intent, null included, selects the unit radio button,
     * enters the text and presses OK.
     */
    private static InitializeActivity fill(Intent intent, int unitId, String weight) {
        InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class, intent).setup().get();
        ((RadioGroup)init.findViewById(R.id.initialize_unit_system)).check(unitId);
        ((EditText)init.findViewById(R.id.initialize_weight)).setText(weight);
        init.findViewById(R.id.initialize_ok).performClick();
        return init;
    }

    @Test
    public void firstRunSetupStoresValuesAndRecordScreenReloads() {
        WeightActivity main = Robolectric.buildActivity(WeightActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // receiveResult below finds this request by the same intent and so returns the result
        // under this code.
        assertEquals(11, started.requestCode);
        assertEquals(InitializeActivity.class.getName(), started.intent.getComponent().getClassName());

        // 154.3 lb is 70.0 kg
        InitializeActivity init = fill(started.intent, R.id.initialize_unit_us, "154.3");
        assertTrue(init.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());
        GeneralSettings settings = GeneralSettings.getInstance(init);
        assertTrue(settings.isInitialized());
        assertEquals(1, settings.getUnitSystem());
        assertEquals(70.0f, settings.getWeight(), 0.001f);

        // a record stored meanwhile shows only once the result reloads the record screen
        Calendar now = Calendar.getInstance();
        // The same flag goes to createNewWeightData and chooses the view checked: the first view
        // before noon, otherwise the second.
        boolean isAm = now.get(Calendar.HOUR_OF_DAY) < 12;
        long id = new WeightAccessor(main).addRecord(WeightData.createNewWeightData(main, now, isAm));
        WeightView view = (WeightView)main.findViewById(isAm ? R.id.weight_view_0 : R.id.weight_view_1);
        // Until the result arrives, the view still holds data with a negative id, not the stored
        // row.
        assertTrue(view.getWeightData().getId() < 0);

        // Delivers RESULT_OK for the setup request, which makes the record screen reload its
        // views.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, view.getWeightData().getId());
        TextView value = (TextView)view.findViewById(R.id.weight_view_value);
        // The new record shows in pounds, 154.3, under the unit the setup stored.
        assertEquals("154.3", value.getText().toString());
    }

    @Test
    public void setupStaysOpenOnAWeightThatIsNoNumber() {
        // An empty weight; a null intent is enough to build the setup screen on its own.
        InitializeActivity init = fill(null, R.id.initialize_unit_si, "");
        assertFalse(init.isFinishing());
        assertFalse(GeneralSettings.getInstance(init).isInitialized());
    }
}
