/*
 * Factory for the sync front end: getInstance builds a new SynchronizerV5 on each call and passes
 * on the NoAccountFoundException its constructor may throw.
 */
package com.syrotro.bodyrecorder.sync;

import android.content.Context;

import com.syrotro.common.exception.NoAccountFoundException;

public class Synchronizer
{
	private static final String TAG = Synchronizer.class.getSimpleName();
	private final Synchronizer self = this;


	public static IConnectSynchronizer getInstance(Context _context) throws NoAccountFoundException
	{
		return new SynchronizerV5(_context);
	}

	
	/**
	 * Operations that queue sync work, plus access to the context they use.
	 */
	public interface IConnectSynchronizer
	{
		public void init();
		public void synchronizeWeight();
		public void updateWeight(long id);
		public void deleteWeight(long id);
		public void updatePreference(String key, String val);
		
		public Context getContext();
		public void setContext(Context context);
	}
}
