package com.oblanix.user;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oblanix.user";
  public static final String BUILD_TYPE = "release";
  public static final String REGION = "cn";
  public static final int VERSION_CODE = 3010010;
  public static final String VERSION_NAME = "3.1.0";
  public static final boolean LOG_ENABLED = false;
}
