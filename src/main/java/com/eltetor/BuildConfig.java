package com.eltetor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
