/*
 * Reconciles local weight records with a remote store and carries preference pairs between them,
 * called from the sync adapter. Remote data goes through FusionRemoteTrainingDao, and local rows
 * go through the content provider with the caller-is-sync-adapter URI parameter. syncWeight makes
 * local rows mirror remote rows matched by timestamp. updateRemoteWeightData and
 * deleteRemoteWeightData push one local change outward and then write the local row. The
 * synchronized static methods share the class lock, so no two of them run at once;
 * updatePreference and the row helpers take no lock.
 */
package com.syrotro.bodyrecorder.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.DietDataOperations;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.export.FusionRemoteTrainingDao;
import com.syrotro.bodyrecorder.provider.BodyRecorderProvider;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentManager
{
	private static final String TAG = ContentManager.class.getSimpleName();
	private final ContentManager self = this;


	/**
	 * Writes the update values of _data into the local weight row with this id, through the
	 * provider and marked as a sync-adapter call. Both rows pulled from remote and rows just
	 * pushed out are written back this way.
	 */
	public static void updateWeightDataBlocking(Context context, ContentResolver resolver, WeightData _data, long id)
	{
		Uri baseUri = Uri.parse(BodyRecorderProvider.CONTENT_URI_WEIGHT.toString() + "/" + id);
		
		// The provider updates the row whose id is in the URI path; the selection names the same row.
		resolver.update(DietDataOperations.addCallerIsSyncAdapterParameter(baseUri), DietDataOperations.getContentValuesUpdateWeight(_data), "_id = " + id, null);
	}


	/**
	 * Deletes the local weight row with this id, passing the id both in the URI path and as a
	 * bound selection argument.
	 */
	private static void deleteWeightDataBlocking(Context context, ContentResolver resolver, long id)
	{
		
		Uri baseUri = Uri.parse(BodyRecorderProvider.CONTENT_URI_WEIGHT.toString() + "/" + id);
		String[] selectionArgs = {String.valueOf(id)};
		
		resolver.delete(DietDataOperations.addCallerIsSyncAdapterParameter(baseUri), "_id = ?", selectionArgs);
	}


	/**
	 * Inserts _data as a new local weight row; the provider chooses the row id, and the returned
	 * URI is discarded.
	 */
	private static void addWeightDataBlocking(Context context, ContentResolver resolver, WeightData _data)
	{
		
		Uri baseUri = BodyRecorderProvider.CONTENT_URI_WEIGHT;
		
		resolver.insert(DietDataOperations.addCallerIsSyncAdapterParameter(baseUri), DietDataOperations.getContentValuesInsertWeight(_data));
	}


	/**
	 * Broadcasts the INITIALIZE progress step, then calls initConnectFlagAllTable on the local
	 * weight accessor before initializing the remote DAO. An exception from the first step stops
	 * the second.
	 */
	public synchronized static void initialize(Context context) throws Exception
	{
		Intent intent = SyncProgressReceiver.getProgressIntent(1, "INITIALIZE", 1, 1);
		context.sendBroadcast(intent);
		
		WeightAccessor weightAcc = new WeightAccessor(context);
		weightAcc.initConnectFlagAllTable();


		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(context);
		ftDao.initialize();
	}


	/**
	 * Makes local weight rows match remote rows by comparing each local date, in epoch
	 * milliseconds, with the remote map key. Example: remote {1000:70, 2000:71} and local
	 * [1000:69, 3000:72] give an update of row 1000 to 70, a delete of row 3000 and an insert of
	 * remote 2000.
	 */
	public synchronized static void syncWeight(Context context) throws Exception
	{
		Intent intent = SyncProgressReceiver.getProgressIntent(1, "T_WEIGHT", 1, 1);
		context.sendBroadcast(intent);

		ContentResolver resolver = context.getContentResolver();

		List<WeightData> listDeleteLocal = null;
		ArrayList<WeightData> listUpdateLocal = null;
		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(context);
		
		//get all data from remote and local
		HashMap<Long, WeightData> mapRemote = ftDao.selectWeightDataMap();
        
		Log.d("BodyRecorder", "mapRemote size " + mapRemote.size());
		
		for (Map.Entry<Long, WeightData> remoteEntry : mapRemote.entrySet())
		{
			Log.d("BodyRecorder", "mapRemote timestamp " + remoteEntry.getKey() + " value " + remoteEntry.getValue().getWeight());
		}
		
		ArrayList<WeightData> listLocal = DietDataOperations.getWeightList(context);
	
		Log.d("BodyRecorder", "listLocal size " + listLocal.size());
		
		for (WeightData data : listLocal)
		{
			Log.d("BodyRecorder", "listLocal rowId " + data.getRowId() +  "value " + data.getWeight());
		}

		//init list
		listDeleteLocal = new ArrayList<WeightData>();
		listUpdateLocal = new ArrayList<WeightData>();
		

		//delete local that is not inserted at remote
		//update local that also exists at remote with a different weight
		
		for (WeightData localData : listLocal)
		{
			Log.d("BodyRecorder", "localData timestamp " + localData.getDate().getTime());
			// A matched key is removed from mapRemote below, so if two local rows share a
			// timestamp, only the first is matched and the second is queued for delete.
			WeightData remoteData = mapRemote.get(localData.getDate().getTime());

			if (remoteData != null)
			{//update
				// Only a differing weight is queued; an equal weight leaves the local row
				// untouched.
				if (localData.getWeight() != remoteData.getWeight())
				{
					Log.d("BodyRecorder", "update weight " + remoteData.getWeight());
					localData.setWeight(remoteData.getWeight());
					listUpdateLocal.add(localData);
					Log.d("BodyRecorder", "listUpdateLocal added");
				}
				else
				{
					Log.d("BodyRecorder", "synced record. skip");
				}
				// Removing matched keys leaves mapRemote holding only remote-only records for the
				// insert loop.
				mapRemote.remove(localData.getDate().getTime());
			}
			else
			{//delete
				// A local row with no remote record at its timestamp is queued for delete.
				listDeleteLocal.add(localData);
				Log.d("BodyRecorder", "listDeleteLocal added");
			}
		}

		//local insert of records that exist only at remote
		//remote=remoteall-localallintersection

		Log.d("BodyRecorder", "local insert records " + mapRemote.size());
		for (Map.Entry<Long, WeightData> remoteEntry : mapRemote.entrySet())
		{
			addWeightDataBlocking(context, resolver, remoteEntry.getValue());
		}

		Log.d("BodyRecorder", "listDeleteLocal size " + listDeleteLocal.size());
		//delete local
		for (int i = 0; i < listDeleteLocal.size(); i++)
		{
			deleteWeightDataBlocking(context, resolver, listDeleteLocal.get(i).getId());
		}

		//update local
		Log.d("BodyRecorder", "listUpdateLocal size " + listUpdateLocal.size());
		for (WeightData data : listUpdateLocal)
		{
			// Rows updated from remote get conFlag 1, the same value set after a successful push
			// in updateRemoteWeightData.
			data.setConFlag(1);

			Log.d("BodyRecorder", "_id " + data.getId());
			Log.d("BodyRecorder", "weight " + data.getWeight());

			updateWeightDataBlocking(context, resolver, data, data.getId());
		}

		// The weight in settings follows the latest local row after the sync; with no rows it
		// stays as it was.
		WeightData weight = new WeightAccessor(context).getLatestWeight();
		if (weight != null)
		{
			GeneralSettings settings = GeneralSettings.getInstance(context);
			settings.setWeight(weight.getWeight());
		}
	}


	/**
	 * Pushes one local row to remote and returns the remote row id. A rowId of 0 means no remote
	 * copy yet, and a nonzero rowId whose remote lookup returns null is also treated as an insert.
	 * Either path writes the local row back with conFlag 1, and the insert path also stores the
	 * new rowId.
	 */
	public synchronized static int updateRemoteWeightData(Context context, long id) throws Exception
	{
		ContentResolver resolver = context.getContentResolver();
		WeightData dataLocal = DietDataOperations.getWeightData(context, id);

		if (dataLocal == null)
		{
			// A missing local row stops the push before anything remote is touched.
			throw new IllegalArgumentException("invalid params id " + id);
		}

		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(context);
		WeightData dataRemote = null;
		int rowId = dataLocal.getRowId();
		Log.d("BodyRecorder", "updateRemoteWeightData() rowId " + rowId);
		
		if (rowId != 0)
		{
			dataRemote = ftDao.selectWeightData(rowId);
		}
		
		if (dataRemote == null)
		{//insert
			Log.d("BodyRecorder", "updateRemoteWeightData() remote insert");
			rowId = ftDao.insertWeightData(dataLocal);
			dataLocal.setConFlag(1);
			dataLocal.setRowId(rowId);
			updateWeightDataBlocking(context, resolver, dataLocal, dataLocal.getId());
		}
		else
		{//update
			Log.d("BodyRecorder", "updateRemoteWeightData() remote update");
			// Only the weight is copied onto the remote record; its other fields keep their remote
			// values.
			dataRemote.setWeight(dataLocal.getWeight());
			ftDao.updateWeightData(dataRemote);
			dataLocal.setConFlag(1);
			updateWeightDataBlocking(context, resolver, dataLocal, dataLocal.getId());
		}
		return rowId;
	}


	/**
	 * Deletes the remote copy only when the local row exists and has a nonzero rowId, then deletes
	 * the local row in every case. Returns the remote affected-row count, or 0 when no remote
	 * delete ran.
	 */
	public synchronized static int deleteRemoteWeightData(Context context, long id) throws Exception
	{
		int affectedRows = 0;
		ContentResolver resolver = context.getContentResolver();
		WeightData dataLocal = DietDataOperations.getWeightData(context, id);

		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(context);
		if (dataLocal != null && dataLocal.getRowId() != 0)
		{
			affectedRows = ftDao.deleteWeightData(dataLocal.getRowId());
		}

		deleteWeightDataBlocking(context, resolver, id);
		return affectedRows;
	}


	/**
	 * Makes the local settings take the remote preference pairs.
	 */
	public synchronized static void syncPreference(Context _context) throws Exception
	{
		Intent intent = SyncProgressReceiver.getProgressIntent(1, "T_PREFERENCE", 1, 1);
		_context.sendBroadcast(intent);

		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);
		GeneralSettings settings = GeneralSettings.getInstance(_context);
		// Each remote pair is written as a string setting under the same key; local settings with
		// no remote key are left as they are.
		for (Map.Entry<String, String> entry : ftDao.selectPreferenceMap().entrySet())
		{
			settings.setString(entry.getKey(), entry.getValue());
		}
	}
	
	
	/**
	 * Writes one preference pair to remote only; unlike the other entry points it is not
	 * synchronized and sends no progress broadcast.
	 */
	public static void updatePreference(Context _context, String prefKey, String prefVal) throws Exception
	{
		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);
		ftDao.updatePreference(prefKey, prefVal);
	}
}
