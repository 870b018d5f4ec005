package com.telvimex.cbgr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
