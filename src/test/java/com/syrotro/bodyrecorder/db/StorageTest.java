/*
 * Drives the local store three ways: WeightAccessor through a record's add, lookup, update, delete
 * mark and removal; the content provider through its weights, single-row and preference URIs; and
 * UnitConverter between kilograms and pounds. The accessor and provider tests both confirm their
 * end state through DietDataOperations.getWeightList, so they check against the same database the
 * app code reads.
 */
package com.syrotro.bodyrecorder.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.syrotro.bodyrecorder.AppTestRunner;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.provider.BodyRecorderProvider;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.settings.UnitConverter;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;

@RunWith(AppTestRunner.class)
public class StorageTest {
    /**
     * JUnit builds a new instance for each test, so the field takes the application set up for
     * that test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void accessorKeepsARecordThroughItsLife() {
        WeightAccessor acc = new WeightAccessor(ctx);
        Date morning = new Date(1700000000000L);
        // This is 40,000,000 ms, about 11.1 hours, after morning, so the two records have distinct
        // times.
        Date evening = new Date(1700040000000L);
        acc.addRecord(new WeightData(morning, 70.5f, 0, 0, 0));
        long id = acc.addRecord(new WeightData(evening, 71.0f, 0, 0, 0));

        assertEquals(70.5f, acc.getSingleRecord(morning).getWeight(), 0.001f);
        // A time one second past a stored record finds nothing, so the lookup does not match by
        // day or by hour.
        assertNull(acc.getSingleRecord(new Date(1700000001000L)));
        WeightData latest = acc.getLatestWeight();
        assertEquals(id, latest.getId());

        latest.setWeight(69.0f);
        acc.updRecord(latest);
        assertEquals(69.0f, acc.getSingleRecord(evening).getWeight(), 0.001f);

        // The mark hides the row from getRecord and getLatestWeight, so one record is left and the
        // latest falls back to morning's 70.5.
        acc.updateRecordToDelete(id);
        assertEquals(1, acc.getRecord().size());
        assertEquals(70.5f, acc.getLatestWeight().getWeight(), 0.001f);
        acc.deleteRecord(id);
        // After removal the morning record is the only row left.
        assertEquals(1, DietDataOperations.getWeightList(ctx).size());
    }

    @Test
    public void providerServesWeightsAndPreferences() {
        ContentResolver cr = ctx.getContentResolver();
        Uri weights = Uri.parse("content://com.syrotro.bodyrecorder.dataprovider/weights");
        ContentValues cv = DietDataOperations.getContentValuesInsertWeight(new WeightData(new Date(1700000000000L), 65.2f, 0, 0, 0));
        Uri row = cr.insert(weights, cv);
        long id = ContentUris.parseId(row);
        // The same values inserted twice give two rows, because a duplicate time is not rejected;
        // that is why one row remains after the delete below.
        cr.insert(weights, cv);
        assertEquals(BodyRecorderProvider.MIME_TYPE_MULTIPLE, cr.getType(weights));
        assertEquals(BodyRecorderProvider.MIME_TYPE_SINGLE, cr.getType(row));

        cv = new ContentValues();
        cv.put("weight", 64.8f);
        assertEquals(1, cr.update(row, cv, "_id = ?", new String[] { String.valueOf(id) }));
        // a record's URI alone names the row, and a cursor opened before keeps working
        Cursor c = cr.query(weights, new String[] { "_id", "weight" }, null, null, null);
        assertEquals(1, cr.update(row, cv, null, null));
        // With no sort order the rows come back in insert order here: the updated first row, then
        // the untouched copy.
        c.moveToFirst();
        assertEquals(64.8f, c.getFloat(1), 0.001f);
        c.moveToNext();
        assertEquals(65.2f, c.getFloat(1), 0.001f);
        c.close();
        assertEquals(1, cr.delete(row, null, null));
        assertEquals(1, DietDataOperations.getWeightList(ctx).size());

        GeneralSettings.getInstance(ctx).setWeight(64.8f);
        // The preference URI yields a key column and a value column, with the float stored by
        // setWeight read back as the text 64.8.
        c = cr.query(BodyRecorderProvider.CONTENT_URI_PREFERENCE, null, null, null, null);
        c.moveToFirst();
        assertEquals("weight", c.getString(0));
        assertEquals("64.8", c.getString(1));
        c.close();

        try {
            cr.query(Uri.parse("content://com.syrotro.bodyrecorder.dataprovider/unknown"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void converterTurnsKgIntoLbAndBack() {
        UnitConverter si = new UnitConverter(ctx, 0);
        UnitConverter us = new UnitConverter(ctx, 1);
        assertEquals("kg", si.getUnitString(2));
        assertEquals("lb", us.getUnitString(2));
        assertEquals(70.0f, si.getViewWeight(70.0f), 0.0001f);
        // 70 kg times about 2.2046 lb per kg gives 154.32 lb; the round trip below must land back
        // on 70 within 0.0001.
        assertEquals(154.32f, us.getViewWeight(70.0f), 0.01f);
        assertEquals(70.0f, us.getValueWeight(us.getViewWeight(70.0f)), 0.0001f);
    }
}
