package com.Belrovik.metarwidgetdonate;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
