/*
 * Runs sync work queued through the account sync framework. The extras of each request carry a
 * work type, and onPerformSync maps it to a ContentManager call. Progress broadcasts bracket the
 * work, and the sync stats count auth, I/O and parse failures.
 */
package com.syrotro.bodyrecorder.sync;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ParseException;
import android.os.Bundle;

import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.utils.Log;

import java.io.IOException;

public class SyncAdapter extends AbstractThreadedSyncAdapter
{
	/**
	 * Work type codes carried in the KEY_WORK_TYPE extra; WORKTYPE_UNKNOWN is the default when the
	 * extra is absent and leads to no work.
	 */
	public static final int WORKTYPE_UNKNOWN = -1;
	public static final int WORKTYPE_SET_RUNFLAG = -2;
	public static final int WORKTYPE_SYNC_WEIGHT = 7;
	public static final int WORKTYPE_INITIALIZE_SYNC = 10;
	public static final int WORKTYPE_UPDATE_WEIGHT = 11;
	public static final int WORKTYPE_DELETE_WEIGHT = 12;
	public static final int WORKTYPE_UPDATE_PREFERENCE = 9;

	/**
	 * Keys of the request extras Bundle; SynchronizerV5 fills them in and onPerformSync reads
	 * them.
	 */
	public static final String KEY_WORK_TYPE = "key_work_type";
	public static final String KEY_PREFERENCE_KEY = "key_preference_key";
	public static final String KEY_PREFERENCE_VALUE = "key_preference_value";
	public static final String KEY_ID = "key_id";
	public static final String KEY_RECEIVER_EXTRA = "key_receiver_extra";
	public static final String KEY_MSG_AFTER_SYNC = "key_msg_after_sync";
	
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = 1;
	
	public static final int UPDATE_PROGRESS = 2;

	private static final String TAG = SyncAdapter.class.getSimpleName();
	private final SyncAdapter self = this;
	/**
	 * Context used for every ContentManager call and every broadcast.
	 */
	private final Context mContext;


	@SuppressLint("NewApi")
	public SyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
		mContext = context;
	}


	/**
	 * Reads the work type and parameters from extras, sends a start broadcast and runs the
	 * matching ContentManager call. The finally block always sends the closing broadcast carrying
	 * KEY_MSG_AFTER_SYNC. Failures are logged and not rethrown, so the framework sees the sync
	 * return normally.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		int workType;
		Intent intent;
		int msgAfterSync = -1;
		
		// Built before the try, so the finally block has an intent even when reading the extras
		// throws.
		intent = SyncProgressReceiver.getProgressIntent(UPDATE_PROGRESS, "NONE", 0, 0);

		try
		{
			workType = extras.getInt(KEY_WORK_TYPE, WORKTYPE_UNKNOWN);
			// Returning here still runs the finally block, so the closing broadcast is still sent.
			if (workType == WORKTYPE_UNKNOWN)
			{
				return;
			}
			
			String keyPref = extras.getString(KEY_PREFERENCE_KEY);
			String valPref = extras.getString(KEY_PREFERENCE_VALUE);
			// Read after the unknown-type check, so an unknown request closes with msgAfterSync
			// -1.
			msgAfterSync = extras.getInt(KEY_MSG_AFTER_SYNC, -1);

			// Defaults to 0 when the extra is absent; only the weight update and delete cases read
			// it.
			long id = extras.getLong(KEY_ID, 0L);
			
			Log.d("BodyRecorder", "workType " + workType);
			Log.d("BodyRecorder", "keyPref " + keyPref);
			Log.d("BodyRecorder", "valPref " + valPref);
			Log.d("BodyRecorder", "msgAfterSync " + msgAfterSync);
			Log.d("BodyRecorder", "id " + id);
			
			Intent intentStart = SyncProgressReceiver.getProgressIntent(0, "NONE", 0, 0);
			mContext.sendBroadcast(intentStart);
			

			switch (workType)
			{
			// Runs the three steps in order; an exception stops the rest, so a failed initialize
			// skips both syncs.
			case WORKTYPE_INITIALIZE_SYNC:
				{
					ContentManager.initialize(mContext);
					ContentManager.syncWeight(mContext);
					ContentManager.syncPreference(mContext);
					break;
				}
			case WORKTYPE_SYNC_WEIGHT:
				{
					ContentManager.syncWeight(mContext);
					break;
				}
			case WORKTYPE_UPDATE_WEIGHT:
				{
					ContentManager.updateRemoteWeightData(mContext, id);
					break;
				}
			case WORKTYPE_DELETE_WEIGHT:
				{
					ContentManager.deleteRemoteWeightData(mContext, id);
					break;
				}
			case WORKTYPE_UPDATE_PREFERENCE:
				{
					ContentManager.updatePreference(mContext, keyPref, valPref);
					break;
				}
			default:
				// Caught by the generic handler below, so a bad type is only logged and still gets
				// the closing broadcast.
				throw new IllegalArgumentException("invalid work type " + workType);
			}
			
			// The closing intent was built with key_state 2 (UPDATE_PROGRESS), so a run that
			// throws reports the same state.
			intent.putExtra("key_state", 2);
		}
		catch (final AuthenticatorException e)
		{
			// Recorded in the SyncResult stats handed in by the framework; canceled and generic
			// failures are only logged.
			syncResult.stats.numAuthExceptions++;
			Log.e("BodyRecorder", "", e);
		}
		catch (final OperationCanceledException e)
		{
			Log.e("BodyRecorder", "", e);
		}
		catch (final IOException e)
		{
			syncResult.stats.numIoExceptions++;
			Log.e("BodyRecorder", "", e);
		}
		catch (final ParseException e)
		{
			syncResult.stats.numParseExceptions++;
			Log.e("BodyRecorder", "", e);
		}
		catch (Exception e)
		{
			Log.e("BodyRecorder", "", e);
		}
		finally
		{
			intent.putExtra(KEY_MSG_AFTER_SYNC, msgAfterSync);

			mContext.sendBroadcast(intent);
		}
	}
}
