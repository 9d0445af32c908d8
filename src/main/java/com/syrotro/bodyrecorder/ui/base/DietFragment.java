/*
 * Once attached, the fragment holds the host activity as its context, plus the settings, a unit
 * converter, a weight accessor and the host cast to its two callback types, so subclasses can use
 * these fields from onAttach on.
 */
package com.syrotro.bodyrecorder.ui.base;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.base.ActivityProgressCallback;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;

/**
 * Base of the weight fragments. The host activity must implement ActivityProgressCallback and
 * OptionsMenuSelectedListener.
 */
public class DietFragment extends SherlockFragment {
    private static final String TAG = DietFragment.class.getSimpleName();

    protected GeneralSettings mSettings;
    protected Context mContext;
    protected UnitConverter mUc;
    protected WeightAccessor mWeightAcc;
    protected ActivityProgressCallback mProgressCallback;
    protected OptionsMenuSelectedListener mListener;

    public DietFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
        mSettings = GeneralSettings.getInstance(activity);
        // The converter keeps the unit system read at attach time; a later change to the setting
        // reaches it only on the next attach.
        mUc = new UnitConverter(activity, mSettings.getUnitSystem());
        mWeightAcc = new WeightAccessor(activity);
        // Both casts throw ClassCastException when the host lacks either interface.
        mProgressCallback = (ActivityProgressCallback)activity;
        mListener = (OptionsMenuSelectedListener)activity;
    }
}
