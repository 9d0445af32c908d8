/*
 * Relays sync progress broadcasts to a listener given at construction, and builds the Intents such
 * broadcasts carry. getProgressIntent packs the state, target name, progress and total under fixed
 * extra keys with the SYNC_PROGRESS action. The listener reads those same keys back.
 */
package com.syrotro.common.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the sync progress broadcasts and passes them to its listener.
 */
public class SyncProgressReceiver extends BroadcastReceiver {
    private final OnProgressListener mListener;

    public SyncProgressReceiver(OnProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // There is no action check here, so every Intent this receiver is registered for reaches
        // the listener unchanged.
        mListener.onProgressReceived(intent);
    }

    /**
     * @param state 0 started, 1 progress, 2 finished, 3 error
     */
    public static Intent getProgressIntent(int state, String target, int progress, int total) {
        Intent intent = new Intent("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
        intent.putExtra("key_state", state);
        intent.putExtra("key_target_data", target);
        intent.putExtra("key_progress", progress);
        intent.putExtra("key_total", total);
        return intent;
    }

    public interface OnProgressListener {
        void onProgressReceived(Intent intent);
    }
}
