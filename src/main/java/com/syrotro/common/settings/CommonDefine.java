package com.syrotro.common.settings;

import java.text.DecimalFormat;

public class CommonDefine {
    /** one decimal, e.g. 65.0 */
    public static final DecimalFormat DF1 = new DecimalFormat("0.0");

    /** result code of a screen whose data changed */
    public static final int RESULT_UPDATE = 2;

    private CommonDefine() {
    }
}
