package com.soldenor.sxzh;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
