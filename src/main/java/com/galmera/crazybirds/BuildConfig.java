package com.galmera.crazybirds;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
