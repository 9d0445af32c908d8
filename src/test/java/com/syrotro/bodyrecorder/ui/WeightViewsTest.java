/*
 * Drives WeightActivity under Robolectric against records written straight through WeightAccessor,
 * then reads the outcome back from views, from the database and from a shadow canvas. Each test
 * seeds settings and records, builds the activity with setup(), idles the main looper so queued
 * work runs, and acts through synthetic touch events, clicks or menu items. The static helpers at,
 * idle and touch are public and dayCell is package-private, so other tests in the package can
 * reuse them. Settings and records written by one step stay in place for the next step of the same
 * test, which editWithDial relies on.
 */
package com.syrotro.bodyrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.bodyrecorder.AppTestRunner;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.DietDataOperations;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.settings.Define;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.bodyrecorder.ui.weight.WeightActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightView;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.NumberUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** The calendar, the dial and the chart as the record screen, the editor and the chart screen use them. */
@RunWith(AppTestRunner.class)
public class WeightViewsTest {
    private Context ctx;
    private GeneralSettings settings;
    /**
     * Writes and reads records in the store the activity shows, without going through the UI.
     */
    private WeightAccessor acc;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        settings = GeneralSettings.getInstance(ctx);
        settings.setInitialized(true);
        acc = new WeightAccessor(ctx);
    }

    @Test
    public void tapOnDayShowsThatDaysAmAndPmRecords() {
        // Picks a day that is never today: the screen first shows today, which has no records
        // here, so both slots read "---" until the other day is tapped.
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 10) ? 11 : 10;
        acc.addRecord(new WeightData(at(day, 7), 60.5f, 0, 0, 0));
        // 07:00 lands in the AM slot and 12:00 in the PM slot, so noon counts as PM.
        acc.addRecord(new WeightData(at(day, 12), 61f, 0, 0, 0));
        WeightActivity a = Robolectric.buildActivity(WeightActivity.class).setup().get();
        idle();
        assertEquals("---", value(a, R.id.weight_view_0));
        assertEquals("---", value(a, R.id.weight_view_1));

        TextView cell = dayCell(a, day);
        // A day cell lists the day number, then one line per record it has; 61f prints as "61.0".
        assertEquals(day + "\n60.5\n61.0", cell.getText().toString());
        // A DOWN and UP at the same point, in the cell's own coordinates, acts as a tap on it.
        touch(cell, MotionEvent.ACTION_DOWN, 5, 5);
        touch(cell, MotionEvent.ACTION_UP, 5, 5);
        idle();

        assertEquals("60.5", value(a, R.id.weight_view_0));
        assertEquals("61.0", value(a, R.id.weight_view_1));
    }

    @Test
    public void deleteButtonWithoutSyncDeletesTheRecordAtOnce() {
        acc.addRecord(WeightData.createNewWeightData(ctx, Calendar.getInstance(), true));
        WeightActivity a = Robolectric.buildActivity(WeightActivity.class).setup().get();
        idle();
        // The record from createNewWeightData shows as 70.0 under the settings used here.
        assertEquals("70.0", value(a, R.id.weight_view_0));

        a.findViewById(R.id.weight_view_0).findViewById(R.id.weight_view_delete).performClick();
        assertEquals("---", value(a, R.id.weight_view_0));
        assertEquals(0, DietDataOperations.getWeightList(ctx).size());
    }

    @Test
    public void dialStepsTheShownValueAndEnterStoresIt() {
        settings.setWeight(60f);
        editWithDial(0);    // inserts today's AM record
        editWithDial(1);    // updates it, stepping in lb
    }

    /**
     * Opens the editor from today's AM view, taps the four ring sides, turns the ring, taps the
     * center to save, then checks the database, the AM view and today's calendar cell in the given
     * unit system. The second call finds the record that the first call saved.
     */
    private void editWithDial(int unitSystem) {
        settings.setUnitSystem(unitSystem);
        UnitConverter uc = new UnitConverter(ctx, unitSystem);
        ActivityController<WeightActivity> controller = Robolectric.buildActivity(WeightActivity.class).setup();
        WeightActivity a = controller.get();
        idle();
        WeightView am = (WeightView)a.findViewById(R.id.weight_view_0);
        Date date = am.getWeightData().getDate();
        float shown = uc.getViewWeight(am.getWeightData().getWeight());
        am.findViewById(R.id.weight_view_container).performClick();
        idle();

        View dial = a.findViewById(R.id.weight_edit_dial);
        // c serves as the center on both axes; the assertion makes sure layout gave the dial a
        // size, since with width 0 every touch would land at (0, 0).
        float c = dial.getWidth() / 2f;
        assertTrue(c > 0);
        // UP, RIGHT, DOWN, LEFT: the four sides of the outer ring
        float[][] sides = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        // Steps are in the shown unit and cancel out: starting from 60.0 the value reads 61.0,
        // 71.0, 70.0 and then 60.0 again.
        float[] steps = {1, 10, -1, -10};
        for (int i = 0; i < sides.length; i++) {
            // A radius of 0.7c puts the touch on the outer ring, away from the center, which
            // saves.
            touch(dial, MotionEvent.ACTION_DOWN, c + sides[i][0] * c * 0.7f, c + sides[i][1] * c * 0.7f);
            touch(dial, MotionEvent.ACTION_UP, c + sides[i][0] * c * 0.7f, c + sides[i][1] * c * 0.7f);
            shown += steps[i];
            assertEquals(CommonDefine.DF1.format(shown), text(a, R.id.weight_edit_weight));
        }
        // turning clockwise by two steps, then back by one
        turn(dial, c, 0, 40, 70);
        turn(dial, c, 70, 35);
        // Two turn steps forward and one back leave a single step of 0.1 in the shown unit.
        shown += 0.1f;
        assertEquals(CommonDefine.DF1.format(shown), text(a, R.id.weight_edit_weight));

        touch(dial, MotionEvent.ACTION_DOWN, c, c);
        touch(dial, MotionEvent.ACTION_UP, c, c);
        idle();

        WeightData saved = acc.getSingleRecord(date);
        // The stored weight is converted back to the shown unit and both sides go through DF1, so
        // float error in the unit round trip cannot fail the check.
        assertEquals(CommonDefine.DF1.format(shown), CommonDefine.DF1.format(uc.getViewWeight(saved.getWeight())));
        assertEquals(CommonDefine.DF1.format(shown), value(a, R.id.weight_view_0));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The cell holds only the day and the AM value, as today has no PM record, and it is
        // rounded with roundFloat to 2 places rather than formatted with DF1.
        assertEquals(today + "\n" + NumberUtils.roundFloat(uc.getViewWeight(saved.getWeight()), 2), dayCell(a, today).getText().toString());
        // Tears the activity down so the next call builds a fresh one.
        controller.pause().stop().destroy();
    }

    @Test
    public void chartHasOnePointPerRecordInTheShownUnit() {
        settings.setUnitSystem(1);
        UnitConverter uc = new UnitConverter(ctx, 1);
        acc.addRecord(new WeightData(at(1, 7), 60f, 0, 0, 0));
        acc.addRecord(new WeightData(at(2, 7), 62f, 0, 0, 0));
        // Three records over two days in the current month, so the chart must draw exactly three
        // circles.
        acc.addRecord(new WeightData(at(2, 19), 61f, 0, 0, 0));
        WeightActivity a = Robolectric.buildActivity(WeightActivity.class).setup().get();
        idle();
        // The toggle menu item brings up the chart fragment, which is looked up next.
        shadowOf(a).clickMenuItem(Define.MENU_SELECT_TOGGLE);
        idle();

        View chart = a.findViewById(R.id.weight_graph_fragment_chart);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        // The chart gets a fixed 480x320 size by hand and is drawn onto a bitmap canvas, whose
        // shadow records each circle and text call.
        chart.layout(0, 0, 480, 320);
        chart.draw(canvas);
        ShadowCanvas sc = shadowOf(canvas);
        assertEquals(3, sc.getCirclePaintHistoryCount());
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < sc.getTextHistoryCount(); i++) {
            texts.add(sc.getDrawnTextEvent(i).text);
        }
        // The texts must include 62 and 60, the largest and smallest of the three weights, after
        // conversion to the shown unit.
        assertTrue(texts.toString(), texts.contains(CommonDefine.DF1.format(uc.getViewWeight(62f))));
        assertTrue(texts.toString(), texts.contains(CommonDefine.DF1.format(uc.getViewWeight(60f))));
        assertTrue(texts.toString(), texts.contains(ctx.getString(R.string.title_weight) + "(" + uc.getUnitString(2) + ")"));
    }

    /**
     * Keeps today's year and month and zeroes minutes, seconds and milliseconds so stored dates
     * match exactly; the lenient default Calendar rolls a day past the month's end into the next
     * month.
     */
    public static Date at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Runs every task queued on the main looper, so posted UI updates take effect before the next
     * assertion.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, and x and y are in the target view's own
        // coordinates.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One finger on the ring of the dial, moving through the given angles (degrees, clockwise from the right). */
    private static void turn(View dial, float c, int... degrees) {
        for (int i = 0; i < degrees.length; i++) {
            double rad = Math.toRadians(degrees[i]);
            int action = (i == 0) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Screen y grows downward, so growing angles move clockwise; the UP that follows the
            // last point is sent at the center.
            touch(dial, action, c + (float)Math.cos(rad) * c * 0.7f, c + (float)Math.sin(rad) * c * 0.7f);
        }
        touch(dial, MotionEvent.ACTION_UP, c, c);
    }

    private static String text(WeightActivity a, int id) {
        return ((TextView)a.findViewById(id)).getText().toString();
    }

    private static String value(WeightActivity a, int weightView) {
        return ((TextView)a.findViewById(weightView).findViewById(R.id.weight_view_value)).getText().toString();
    }

    /**
     * Returns the first TextView under the calendar whose first line equals the day number, or
     * null if there is none.
     */
    static TextView dayCell(WeightActivity a, int day) {
        return findDay((ViewGroup)a.findViewById(R.id.weight_view_fragment_calendar), String.valueOf(day));
    }

    private static TextView findDay(ViewGroup group, String day) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Searches depth-first and checks a view's children before the view itself; matching
            // the whole first line keeps "1" from matching "10".
            TextView found = (v instanceof ViewGroup) ? findDay((ViewGroup)v, day) : null;
            if (found == null && v instanceof TextView && ((TextView)v).getText().toString().split("\n")[0].equals(day)) {
                found = (TextView)v;
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
