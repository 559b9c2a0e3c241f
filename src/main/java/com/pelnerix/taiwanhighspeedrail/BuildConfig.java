package com.pelnerix.taiwanhighspeedrail;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelnerix.taiwanhighspeedrail";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "27.0";
  public static final int VERSION_CODE = 270;
}
