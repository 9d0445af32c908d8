/*
 * Boolean checks of the running API level, true when the device is at or above Eclair or Ice Cream
 * Sandwich respectively.
 */
package com.syrotro.common.utils;

import android.os.Build;

public class UIUtils {
    private UIUtils() {
    }

    public static boolean isEclairOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
