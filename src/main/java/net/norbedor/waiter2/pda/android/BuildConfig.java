package net.norbedor.waiter2.pda.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
