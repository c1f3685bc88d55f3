package com.ny33333.xinhua;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
