package com.evvelio.gpsinfo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
