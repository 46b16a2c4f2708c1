package com.velnonor.group;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
