package com.smart.webclient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.smart.webclient";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pad";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "2.0.1";
}
