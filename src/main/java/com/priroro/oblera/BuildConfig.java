package com.priroro.oblera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
