package com.syrotro.common.utils;

import java.math.BigDecimal;

public class NumberUtils {
    private NumberUtils() {
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. 65.456 with 2 gives 65.46.
     */
    public static float roundFloat(float value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
