package com.markupartist.android.widget.actionbar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
