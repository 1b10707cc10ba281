package net.dorvadex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
