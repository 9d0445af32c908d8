/*
 * Reads and writes the local T_WEIGHT rows for the UI. Each call opens the shared writable
 * database from DatabaseHelper. Every read goes through select, which turns each cursor row into a
 * WeightData. A record is first marked deleted by updateRecordToDelete and removed for good only
 * by deleteRecord.
 */
package com.syrotro.bodyrecorder.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.DietDataOperations;
import com.syrotro.bodyrecorder.db.WeightColumns;
import com.syrotro.common.db.DatabaseHelper;
import com.syrotro.common.utils.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads and writes T_WEIGHT for the screens. Records marked is_deleted wait for the sync adapter
 * and are not read here.
 */
public class WeightAccessor {
	private static final String TAG = WeightAccessor.class.getSimpleName();
	private static final String TABLE = "T_WEIGHT";
	/**
	 * This condition is shared by all three reads, so rows that are only marked deleted never
	 * reach the screens.
	 */
	private static final String NOT_DELETED = "is_deleted = 0";

	private final Context mContext;

	public WeightAccessor(Context context) {
		mContext = context;
	}

	private SQLiteDatabase getDb() {
		return DatabaseHelper.getInstance(mContext).getWritableDatabase();
	}

	/**
	 * @return records not marked deleted, oldest first
	 */
	public ArrayList<WeightData> getRecord() {
		// No limit is set, so every live row comes back; an empty table gives an empty list, not
		// null.
		return select(NOT_DELETED, null, WeightColumns.TIMESTAMP + " ASC", null);
	}

	/**
	 * @return the record at exactly that time, or null
	 */
	public WeightData getSingleRecord(Date date) {
		// timestamp is stored as text, so the date is formatted with the same DATE_TIME_FORMAT and
		// matched as an exact string; two dates that format alike find the same row.
		ArrayList<WeightData> list = select(NOT_DELETED + " AND " + WeightColumns.TIMESTAMP + " = ?",
				new String[] { DietDataOperations.DATE_TIME_FORMAT.format(date) }, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the newest record, or null when there is none
	 */
	public WeightData getLatestWeight() {
		ArrayList<WeightData> list = select(NOT_DELETED, null, WeightColumns.TIMESTAMP + " DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the new _id
	 */
	public long addRecord(WeightData weightData) {
		// SQLiteDatabase.insert returns -1 instead of an id when the row cannot be written.
		return getDb().insert(TABLE, null, DietDataOperations.getContentValuesInsertWeight(weightData));
	}

	public void updRecord(WeightData weightData) {
		update(DietDataOperations.getContentValuesUpdateWeight(weightData), weightData.getId());
	}

	public void updateRecordToDelete(long id) {
		ContentValues cv = new ContentValues();
		cv.put("is_deleted", 1);
		// Only is_deleted changes; the row keeps its other values and stays in the table until
		// deleteRecord.
		update(cv, id);
	}

	public void deleteRecord(long id) {
		getDb().delete(TABLE, WeightColumns._ID + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Sets con_flag back to 0 on every row, so the next initial sync sends them all.
	 */
	public void initConnectFlagAllTable() {
		ContentValues cv = new ContentValues();
		cv.put("con_flag", 0);
		// A null where clause hits every row, including those marked deleted.
		getDb().update(TABLE, cv, null, null);
	}

	private void update(ContentValues cv, long id) {
		getDb().update(TABLE, cv, WeightColumns._ID + " = ?", new String[] { String.valueOf(id) });
	}

	private ArrayList<WeightData> select(String selection, String[] args, String orderBy, String limit) {
		ArrayList<WeightData> list = new ArrayList<WeightData>();
		// A null column list returns every declared column, so "rowid" below resolves to the
		// declared column that holds the remote row id, not to SQLite's own row id.
		Cursor c = getDb().query(TABLE, null, selection, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				try {
					list.add(new WeightData(
							c.getLong(c.getColumnIndex(WeightColumns._ID)),
							DietDataOperations.DATE_TIME_FORMAT.parse(c.getString(c.getColumnIndex(WeightColumns.TIMESTAMP))),
							c.getFloat(c.getColumnIndex(WeightColumns.WEIGHT)),
							c.getInt(c.getColumnIndex("con_flag")),
							c.getInt(c.getColumnIndex("rowid")),
							c.getInt(c.getColumnIndex("is_deleted"))));
				} catch (ParseException e) {
					// A row whose timestamp cannot be parsed is logged and skipped, so the list
					// can be shorter than the cursor.
					Log.w("BodyRecorder", "", e);
				}
			}
		} finally {
			// Closing in finally frees the cursor even when a getter throws partway through.
			c.close();
		}
		return list;
	}
}
