package com.altavex.slide;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
