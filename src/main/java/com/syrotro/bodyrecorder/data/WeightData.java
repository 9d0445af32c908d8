/*
 * Holds one weight record (id, timestamp, weight, con_flag, rowId and a deleted flag) and passes
 * it between Android components as a Parcelable. writeToParcel and readFromParcel must keep the
 * same field order: long id, date as epoch millis, float weight, then three ints. CREATOR rebuilds
 * instances through the private Parcel constructor. createNewWeightData builds a blank record for
 * a displayed day, pinned to 06:00 or 18:00 and prefilled with the weight from GeneralSettings.
 */
package com.syrotro.bodyrecorder.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syrotro.bodyrecorder.settings.GeneralSettings;

import java.util.Calendar;
import java.util.Date;

public class WeightData implements Parcelable {


	public static final Parcelable.Creator<WeightData> CREATOR = new Creator<WeightData>(){

		@Override
		public WeightData createFromParcel(Parcel source) {
			return new WeightData(source);
		}

		@Override
		public WeightData[] newArray(int size) {
			return new WeightData[size];
		}

	};

	/**
	 * Stays -1 when the five-argument constructor is used, as createNewWeightData does for records
	 * not yet stored.
	 */
	private long id = -1;
	private Date date;
	private float weight;
	private int conFlag;
	private int rowId;
	protected int isDeleted = 0;	// 0=false, 1=true

	public WeightData(long id, Date ymd, float weight, int connectedFlag, int rowId, int isDeleted) {
		setId(id);
		setDate(ymd);
		setWeight(weight);
		setConFlag(connectedFlag);
		setRowId(rowId);
		setDeleted(isDeleted);
	}

	private WeightData(Parcel in) {
		this.readFromParcel(in);
	}

	public WeightData(Date ymd, float weight, int connectedFlag, int rowId, int isDeleted) {
		setDate(ymd);
		setWeight(weight);
		setConFlag(connectedFlag);
		setRowId(rowId);
		setDeleted(isDeleted);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDate(Date ymd) {
		this.date = ymd;
	}

	public Date getDate() {
		return date;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getWeight() {
		return weight;
	}

	public int getConFlag() {
		return conFlag;
	}

	public void setConFlag(int conFlag) {
		this.conFlag = conFlag;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public int isDeleted() {
		return isDeleted;
	}

	public void setDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the timestamp, so two records with the same Date but different
		// weights count as equal.
		WeightData wd = (WeightData)obj;
		return getDate().equals(wd.getDate());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		this.id = in.readLong();
		// The date travels as getTime() millis, so writeToParcel needs a non-null date.
		this.date = new Date(in.readLong());
		this.weight = in.readFloat();
		this.conFlag = in.readInt();
		this.rowId = in.readInt();
		this.isDeleted = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(date.getTime());
		dest.writeFloat(weight);
		dest.writeInt(conFlag);
		dest.writeInt(rowId);
		dest.writeInt(isDeleted);
	}

	/**
	 * 体重記録の新規データ生成
	 * @param context Context
	 * @param currentDate 表示している日時
	 * @param isAm 午前フラグ
	 * @return WeightData
	 */
	public static WeightData createNewWeightData(Context context, Calendar currentDate, boolean isAm) {
		GeneralSettings settings = GeneralSettings.getInstance(context);

		// Cloned so that setting the time below does not shift the caller's displayed Calendar.
		Calendar cal = (Calendar) currentDate.clone();

		// Example: any time on a given day becomes 06:00:00.000 of that day when isAm is true, and
		// 18:00:00.000 of that day otherwise.
		if (isAm) {
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 6, 0, 0);
		} else {
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 18, 0, 0);

		}
		// The six-argument set leaves milliseconds untouched, so they are zeroed here to keep the
		// timestamp exactly on the hour.
		cal.set(Calendar.MILLISECOND, 0);

		// con_flag, rowId and isDeleted all start at 0, and id is left at -1.
		return new WeightData(cal.getTime(), settings.getWeight(), 0, 0, 0);
	}
}
