package com.caldeto.rcmobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
