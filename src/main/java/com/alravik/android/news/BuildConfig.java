package com.alravik.android.news;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alravik.local.library.news.delawareonline";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wilmington_de";
  public static final int VERSION_CODE = 384;
  public static final String VERSION_NAME = "8.4.0";
  public static final boolean CRASH_MONITORING_ENABLED = true;
  public static final boolean ATOMS_CONFIG_RAW_MODE = false;
  public static final boolean NAV_CONFIG_RAW_MODE = false;
  public static final boolean APP_CONFIG_RAW_MODE = false;
  public static final String TA_API_KEY = "YOUR_TA_API_KEY";
}
