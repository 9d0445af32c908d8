package com.syrotro.bodyrecorder;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
