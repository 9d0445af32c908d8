package com.syrotro.bodyrecorder.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the SyncAdapter to Android; registered in the manifest with its metadata in
 * res/xml/syncadapter.xml.
 */
public class SyncService extends Service
{
	private SyncAdapter mSyncAdapter;


	@Override
	public void onCreate()
	{
		super.onCreate();
		mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
	}


	@Override
	public IBinder onBind(Intent intent)
	{
		return mSyncAdapter.getSyncAdapterBinder();
	}
}
