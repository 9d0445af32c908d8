package com.syrotro.common.ui.base;

/**
 * Lets fragments show or hide the activity's progress indicator.
 */
public interface ActivityProgressCallback {
    public void showProgress(boolean show);
}
