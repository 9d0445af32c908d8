/*
 * Builds ContentProviderOperations for weight rows into a shared DietDataBatchOperation and reads
 * weight rows back through the ContentResolver. The WeightData constructor queues an insert at
 * once and records the batch index it will occupy. The id constructor only prepares an instance,
 * and its updateWeight calls queue the updates. Every URI gets caller_is_syncadapter=true appended
 * before use. The static readers query BodyRecorderProvider.CONTENT_URI_WEIGHT, turn timestamp
 * strings back into Dates with DATE_TIME_FORMAT and map each row into a WeightData; on failure
 * they log and return whatever was collected.
 */
package com.syrotro.bodyrecorder.db;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.provider.BodyRecorderProvider;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.sync.DietDataBatchOperation;
import com.syrotro.common.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DietDataOperations {

	@SuppressWarnings("unused")
	private final Context context;
	private ContentResolver mResolver;
	private long mId;
	private boolean mIsNewWeightData;
	private ContentValues mValues;
	private ContentProviderOperation.Builder mBuilder;
	/**
	 * Index in the batch of the insert queued by the WeightData constructor.
	 */
	private int mBackReference;
	/**
	 * Starts true so that only the first update queued by this instance allows a yield;
	 * addUpdateOp clears it after use.
	 */
	private boolean mYield;
	private final DietDataBatchOperation mBatchOperation;

	/**
	 * Used for both writing and parsing timestamps, so stored strings round-trip; for example,
	 * 18:00 on a day is stored as that date followed by 18:00:00.
	 */
	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public DietDataOperations(Context context,
			DietDataBatchOperation batchOperation) {
		this.context = context;
		mResolver = context.getContentResolver();
		mValues = new ContentValues();
		mYield = true;
		mBatchOperation = batchOperation;
	}

	@SuppressLint("NewApi")
	public DietDataOperations(Context context, WeightData weightData,
			DietDataBatchOperation batchOperation) {
		this(context, batchOperation);

		// Read before the add below, so it equals the position the insert takes; for example, 3
		// when three operations are already queued.
		mBackReference = mBatchOperation.size();
		mIsNewWeightData = true;

		mValues = getContentValuesInsertWeight(weightData);

		mBuilder = newInsertCpo(
				BodyRecorderProvider.CONTENT_URI_WEIGHT, true).withValues(
				mValues);

		mBatchOperation.add(mBuilder.build());
	}

	/**
	 * 体重記録の新規データContentValues取得
	 * @param weightData WeightData
	 * @return ContentValues
	 */
	public static ContentValues getContentValuesInsertWeight(WeightData weightData) {
		ContentValues cv = new ContentValues();
		// Weight is stored as a string formatted by CommonDefine.DF1 and the timestamp through
		// DATE_TIME_FORMAT; _id and is_deleted are not put.
		cv.put(WeightColumns.WEIGHT, CommonDefine.DF1.format(weightData.getWeight()));
		cv.put(WeightColumns.TIMESTAMP, DATE_TIME_FORMAT.format(weightData.getDate()));
		cv.put("con_flag", weightData.getConFlag());
		cv.put("rowid", weightData.getRowId());

		return cv;
	}

	public DietDataOperations(Context context, long id,
			DietDataBatchOperation batchOperation) {
		this(context, batchOperation);

		mIsNewWeightData = false;
		mId = id;
	}

	@SuppressLint("NewApi")
	private void addUpdateOp(Uri uri) {
		// Uses the current mYield and then clears it, so a second update from the same instance is
		// queued with yield disallowed.
		mBuilder = newUpdateCpo(uri, mYield).withValues(mValues);
		mYield = false;
		mBatchOperation.add(mBuilder.build());
	}

	@SuppressLint("NewApi")
	public static ContentProviderOperation.Builder newInsertCpo(Uri uri,
			boolean yield) {
		return ContentProviderOperation.newInsert(
				addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
	}

	@SuppressLint("NewApi")
	public static ContentProviderOperation.Builder newUpdateCpo(Uri uri,
			boolean yield) {
		return ContentProviderOperation.newUpdate(
				addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
	}

	@SuppressLint("NewApi")
	public static ContentProviderOperation.Builder newDeleteCpo(Uri uri,
			boolean yield) {
		return ContentProviderOperation.newDelete(
				addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
	}

	/**
	 * Builds a new Uri, and the passed one is left unchanged.
	 */
	public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
		return uri.buildUpon()
				.appendQueryParameter(
						"caller_is_syncadapter", "true")
				.build();
	}

	public static DietDataOperations createNewWeightData(Context context, WeightData weightData,
			DietDataBatchOperation batchOperation) {
		return new DietDataOperations(context, weightData, batchOperation);
	}

	public static DietDataOperations updateExistingTrainingData(
			Context context, long id,
			DietDataBatchOperation batchOperation) {
		return new DietDataOperations(context, id, batchOperation);
	}

	public static DietDataOperations updateExistingLocationData(
			Context context, long id,
			DietDataBatchOperation batchOperation) {
		return new DietDataOperations(context, id, batchOperation);
	}

	/**
	 * 体重記録の更新
	 * @param uri URI
	 * @param weightData WeightData
	 * @return DietDataOperations
	 */
	public DietDataOperations updateWeight(Uri uri, WeightData weightData) {
		mValues.clear();

		mValues = getContentValuesUpdateWeight(weightData);

		// getContentValuesUpdateWeight always returns three entries, so an update is queued on
		// every call.
		if (mValues.size() > 0) {
			addUpdateOp(uri);
		}

		return this;
	}

	/**
	 * 体重記録の更新にセットするContentValuesを取得
	 * @param weightData WeightData
	 * @return ContentValues
	 */
	public static ContentValues getContentValuesUpdateWeight(WeightData weightData) {

		ContentValues cv = new ContentValues();
		// Unlike the insert values, the timestamp is not included, and weight is put as a raw
		// float rather than a formatted string.
		cv.put("con_flag", weightData.getConFlag());
		cv.put(WeightColumns.WEIGHT, weightData.getWeight());
		cv.put("rowid", weightData.getRowId());

		return cv;
	}

	/**
	 * 指定したIDに対する体重記録を取得
	 * @param context Context
	 * @param id long
	 * @return 成功:WeightData 失敗(データが存在しない):null
	 */
	public static WeightData getWeightData(Context context, long id) {
		// Recordデータ取得
		WeightData data = null;
		Cursor c = null;
		try {
			// Requests every column named in the values of PROJECTION_MAP_WEIGHT.
			String[] projection = BodyRecorderProvider.PROJECTION_MAP_WEIGHT.values().toArray(new String[0]);
			ContentResolver res = context.getContentResolver();
			c = res.query(
					BodyRecorderProvider.CONTENT_URI_WEIGHT,
					projection,
					"_id = ? ",
					new String[] { String.valueOf(id) },
					"timestamp ASC");

			// If more than one row came back, the record from the last row would be returned.
			while (c.moveToNext()) {
				String strDate = c.getString(c.getColumnIndex(WeightColumns.TIMESTAMP));
				Date date = null;
				try {
					// If parsing fails, the record is still built, with a null date.
					date = DATE_TIME_FORMAT.parse(strDate);
				} catch (ParseException e) {
					Log.e("BodyRecorder", "", e);
				}
				data = new WeightData(
						c.getLong(c.getColumnIndex(WeightColumns._ID)),
						date,
						c.getFloat(c.getColumnIndex(WeightColumns.WEIGHT)),
						c.getInt(c.getColumnIndex("con_flag")),
						c.getInt(c.getColumnIndex("rowid")),
						c.getInt(c.getColumnIndex("is_deleted"))
						);
			}
		} catch (Exception ex) {
			// Any failure, including a null cursor, is logged here, and the method then returns
			// null or the record already built.
			Log.w("BodyRecorder", "", ex);
		} finally {
			 // The cursor is closed in every case, including when an exception is thrown partway
			 // through the loop.
			 if (c != null) {
				 c.close();
			 }
		}
		return data;
	}

	/**
	 * 体重記録一覧を取得
	 * @param context Context
	 * @return 体重記録リスト ArrayList
	 */
	public static ArrayList<WeightData> getWeightList(Context context) {
		// 体重記録データ取得
		ArrayList<WeightData> data = new ArrayList<WeightData>();
		Cursor c = null;
		try {
			String[] projection = BodyRecorderProvider.PROJECTION_MAP_WEIGHT.values().toArray(new String[0]);
			ContentResolver res = context.getContentResolver();
			// There is no selection, so every row is returned, including rows with is_deleted set,
			// with the oldest timestamp first.
			c = res.query(
					BodyRecorderProvider.CONTENT_URI_WEIGHT,
					projection,
					null,
					null,
					"timestamp ASC");

			while (c.moveToNext()) {
				String strDate = c.getString(c.getColumnIndex(WeightColumns.TIMESTAMP));
				Date date = null;
				try {
					date = DATE_TIME_FORMAT.parse(strDate);
				} catch (ParseException e) {
					Log.w("BodyRecorder", e.getMessage());
				}
				data.add(new WeightData(
						c.getLong(c.getColumnIndex(WeightColumns._ID)),
						date,
						c.getFloat(c.getColumnIndex(WeightColumns.WEIGHT)),
						c.getInt(c.getColumnIndex("con_flag")),
						c.getInt(c.getColumnIndex("rowid")),
						c.getInt(c.getColumnIndex("is_deleted"))
						));
			}
		} catch (Exception e) {
			Log.e("BodyRecorder", "", e);
		} finally {
			 if (c != null) {
				 c.close();
			 }
		}

		// The list is empty, not null, when there are no rows or the query fails before the first
		// row is read.
		return data;
	}

	/**
	 * 未連携の体重記録一覧を取得
	 * @param context Context
	 * @return 体重記録リスト ArrayList
	 */
	public static ArrayList<WeightData> getWeightListUnConnected(Context context) {
		// 体重記録データ取得
		ArrayList<WeightData> data = new ArrayList<WeightData>();
		Cursor c = null;
		try {
			String[] projection = BodyRecorderProvider.PROJECTION_MAP_WEIGHT.values().toArray(new String[0]);
			ContentResolver res = context.getContentResolver();
			// Selects rows whose con_flag compares below '1' and orders them by _id.
			c = res.query(
					BodyRecorderProvider.CONTENT_URI_WEIGHT,
					projection,
					"con_flag < '1'",
					null,
					"_ID ASC");

			while (c.moveToNext()) {
				String strDate = c.getString(c.getColumnIndex(WeightColumns.TIMESTAMP));
				Date date = null;
				try {
					date = DATE_TIME_FORMAT.parse(strDate);
				} catch (ParseException e) {
					Log.w("BodyRecorder", "");
				}
				// The five-argument constructor leaves the id unset, so each item keeps id -1.
				data.add(new WeightData(
						date,
						c.getFloat(c.getColumnIndex(WeightColumns.WEIGHT)),
						c.getInt(c.getColumnIndex("con_flag")),
						c.getInt(c.getColumnIndex("rowid")),
						c.getInt(c.getColumnIndex("is_deleted"))
						));
			}
		} catch (Exception e) {
			Log.e("BodyRecorder", "", e);
		} finally {
			 if (c != null) {
				 c.close();
			 }
		}

		return data;
	}
}
