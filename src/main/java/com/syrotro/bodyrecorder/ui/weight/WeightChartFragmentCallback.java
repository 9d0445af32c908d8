/*
 * Lets the activity ask the chart fragment to reload its graph.
 */
package com.syrotro.bodyrecorder.ui.weight;

public interface WeightChartFragmentCallback {
    public void invalidateGraph();
}
