package com.syrotro.bodyrecorder.db;

import android.provider.BaseColumns;

import com.syrotro.common.db.DietBaseColumns;

/**
 * BodyRecorderの体重テーブルのカラム
 */

public class WeightColumns extends DietBaseColumns implements BaseColumns {
	private static final String TAG = WeightColumns.class.getSimpleName();

	private final WeightColumns self = this;

	/**
	 * no public constructor since this is a utility class
	 */
	private WeightColumns() {
	};

	/**
	 * Holds text in DietDataOperations.DATE_TIME_FORMAT; results are ordered by this column.
	 */
	public static final String TIMESTAMP = "timestamp";
	public static final String WEIGHT = "weight";

}
