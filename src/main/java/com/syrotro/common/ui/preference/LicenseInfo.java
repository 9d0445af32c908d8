package com.syrotro.common.ui.preference;

/**
 * One open-source licence entry: its title, licence type and the URL of its text.
 */
public class LicenseInfo {
    private final String mTitle;
    private final String mType;
    private final String mDescript;

    public LicenseInfo(String title, String type, String descript) {
        mTitle = title;
        mType = type;
        mDescript = descript;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public String getDescript() {
        return mDescript;
    }
}
