package com.rensavan.schurter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rensavan.schurter";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 178;
  public static final String VERSION_NAME = "8.9.9";
}
