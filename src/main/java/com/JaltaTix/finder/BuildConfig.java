package com.JaltaTix.finder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
