package com.syrotro.common.ui.common;

/**
 * Passes an options menu selection from a fragment to its activity.
 */
public interface OptionsMenuSelectedListener {
    public void onOptionsMenuSelected(int itemId);
}
