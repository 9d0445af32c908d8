package com.syrotro.common.settings;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Weights are stored in kg; unit system 0 (SI) shows kg, any other (US) shows lb.
 */
public class UnitConverter {
    public static final int UNIT_SYSTEM_SI = 0;

    private static final float LB_PER_KG = 2.20462262f;

    private final Context mContext;
    private final int mUnitSystem;

    public UnitConverter(Context context, int unitSystem) {
        mContext = context;
        mUnitSystem = unitSystem;
    }

    /** stored kg to the shown unit */
    public float getViewWeight(float weight) {
        return mUnitSystem == UNIT_SYSTEM_SI ? weight : weight * LB_PER_KG;
    }

    /** shown unit back to the stored kg */
    public float getValueWeight(float weight) {
        return mUnitSystem == UNIT_SYSTEM_SI ? weight : weight / LB_PER_KG;
    }

    /** kind 2 is the weight unit, the only kind the app asks for */
    public String getUnitString(int kind) {
        return mUnitSystem == UNIT_SYSTEM_SI ? "kg" : "lb";
    }

    public static float convertStringToFloat(String value) {
        return Float.parseFloat(value.trim());
    }

    public static String convertFloatToString(String pattern, float value) {
        return new DecimalFormat(pattern).format(value);
    }
}
