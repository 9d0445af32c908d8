/*
 * Turns app-level sync requests into manual sync requests for the matched Google account on the
 * data provider authority. Each request is tagged with a SyncAdapter work type and its parameters.
 * The constructor finds the account once, from the email stored in GeneralSettings. Most methods
 * do nothing when sync is off; deleteWeight instead deletes locally, and init requests regardless.
 */
package com.syrotro.bodyrecorder.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.exception.NoAccountFoundException;

@TargetApi(value = 5)
public class SynchronizerV5 implements Synchronizer.IConnectSynchronizer
{
	private static final String TAG = SynchronizerV5.class.getSimpleName();
	private final SynchronizerV5 self = this;

	private GeneralSettings mSettings;
	private Context mContext;
	/**
	 * Null when no account matches the stored email; the constructor allows that only when sync is
	 * off.
	 */
	private Account mAccount;

	
	/**
	 * Takes the first com.google account whose name equals the stored email. Throws
	 * NoAccountFoundException only when sync is on and no account matches.
	 */
	@TargetApi(value = 5)
	public SynchronizerV5(Context _context) throws NoAccountFoundException
	{
		setContext(_context);

		mSettings = GeneralSettings.getInstance(_context);

		AccountManager am = AccountManager.get(_context);

		for (Account ac : am.getAccountsByType("com.google"))
		{
			if (ac.name.equals(mSettings.getGoogleEmail()))
			{
				mAccount = ac;
				break;
			}
		}
		if (mSettings.getUseSync() && mAccount == null)
		{
			throw new NoAccountFoundException(mSettings.getGoogleEmail());
		}
	}
	

	/**
	 * Requests the initialize work type, which makes the adapter run initialize, weight sync and
	 * preference sync; it does not check getUseSync.
	 */
	public void init()
	{
		Bundle extras = new Bundle();
		extras.putInt(SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_INITIALIZE_SYNC);

		// The manual flag lets the request run even when automatic sync is off; setIsSyncable
		// marks the account syncable for the authority before each request.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.setIsSyncable(mAccount, "com.syrotro.bodyrecorder.dataprovider", 1);
		ContentResolver.requestSync(mAccount, "com.syrotro.bodyrecorder.dataprovider", extras);
	}
	
	public void synchronizeWeight()
    {
		if (mSettings.getUseSync())
		{
			Bundle extras = new Bundle();
			extras.putInt(SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_SYNC_WEIGHT);

			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			ContentResolver.setIsSyncable(mAccount, "com.syrotro.bodyrecorder.dataprovider", 1);
			ContentResolver.requestSync(mAccount, "com.syrotro.bodyrecorder.dataprovider", extras);
		}
    }
	
	
	public void updateWeight(long id)
    {
		if (mSettings.getUseSync())
		{
			Bundle extras = new Bundle();
			extras.putInt(SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_UPDATE_WEIGHT);
			// The local row id, which the adapter reads with a default of 0.
			extras.putLong(SyncAdapter.KEY_ID, id);
	
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			ContentResolver.setIsSyncable(mAccount, "com.syrotro.bodyrecorder.dataprovider", 1);
			ContentResolver.requestSync(mAccount, "com.syrotro.bodyrecorder.dataprovider", extras);
		}
    }
	
	
	/**
	 * Marks the row with updateRecordToDelete first. When sync is off it then deletes the row
	 * locally at once; otherwise it queues a remote delete, whose handler deletes the local row
	 * after the remote one.
	 */
	public void deleteWeight(long id)
    {
		WeightAccessor weightAcc = new WeightAccessor(mContext);
		weightAcc.updateRecordToDelete(id);

		if (!mSettings.getUseSync())
		{
			weightAcc.deleteRecord(id);
		}
		else
		{
			Bundle extras = new Bundle();
			extras.putInt(SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_DELETE_WEIGHT);
			extras.putLong(SyncAdapter.KEY_ID, id);
	
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			ContentResolver.setIsSyncable(mAccount, "com.syrotro.bodyrecorder.dataprovider", 1);
			ContentResolver.requestSync(mAccount, "com.syrotro.bodyrecorder.dataprovider", extras);
		}
	}
	
	public void updatePreference(String key, String val)
	{
		if (mSettings.getUseSync())
		{
			Bundle extras = new Bundle();
			extras.putInt(SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_UPDATE_PREFERENCE);
			// Key and value travel as strings and reach ContentManager.updatePreference unchanged.
			extras.putString(SyncAdapter.KEY_PREFERENCE_KEY, key);
			extras.putString(SyncAdapter.KEY_PREFERENCE_VALUE, val);
	
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			ContentResolver.setIsSyncable(mAccount, "com.syrotro.bodyrecorder.dataprovider", 1);
			ContentResolver.requestSync(mAccount, "com.syrotro.bodyrecorder.dataprovider", extras);
		}
	}

	@Override
	public Context getContext()
	{
		return mContext;
	}

	@Override
	public void setContext(Context context)
	{
		this.mContext = context;
	}
}
