/*
 * Lets the weight fragments hand their control interfaces to the hosting activity.
 */
package com.syrotro.bodyrecorder.ui.weight;

public interface WeightActivityCallback {
    public void onSetWeightViewFragmentCallback(WeightViewFragmentCallback c);

    public void onSetWeightChartFragmentCallback(WeightChartFragmentCallback c);
}
