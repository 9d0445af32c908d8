package com.syrotro.bodyrecorder.settings;

/**
 * definitions class
 *
 */
public class Define {
    /** tag name for log */
    public static final String TAG = "BodyRecorder";

    // Extra
    public static final String EXTRA_KEY_WEIGHT = "key_weight";
    public static final String EXTRA_KEY_VALUE_NUM = "key_value_num";
    public static final String EXTRA_KEY_WHICH = "key_which";

    // Normal Menu
    public static int MENU_REFRESH = 1;
    public static int MENU_SELECT_TOGGLE = 3;

    // request code
    public static final int REQUEST_CODE_SETTING_ACTIVITY = 3;

    // For Admob
    public static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";

    // For Google oauth2
    public static final String GOOGLE_OAUTH2_CLIENT_ID = "YOUR_GOOGLE_OAUTH2_CLIENT_ID";
    public static final String GOOGLE_OAUTH2_CLIENT_SECRET = "YOUR_GOOGLE_OAUTH2_CLIENT_SECRET";

    /** Reference of the own class */
    private final Define self = this;

}
