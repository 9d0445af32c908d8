/*
 * Collects ContentProviderOperations in a list in the order they are added, so a caller can build
 * up one batch and check its size with size().
 */
package com.syrotro.common.sync;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

/**
 * Collects ContentProviderOperations for one applyBatch.
 */
public class DietDataBatchOperation {
    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation cpo) {
        mOperations.add(cpo);
    }
}
