package com.syrotro.bodyrecorder.ui.weight;

/**
 *
 * Callback method for WeightViewFragment
 *
 */
public interface WeightViewFragmentCallback {

    /**
     * load data
     */
    public void loadData();

}
