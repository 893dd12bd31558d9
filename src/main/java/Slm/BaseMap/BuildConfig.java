package Slm.BaseMap;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
