package velneria.com.pack;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
