package com.zendatec.herogst;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zendatec.herogst";
  public static final String BUILD_TYPE = "debug";
  public static final String BUILD_DATE = "25/08/26";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "V031";

  public static final boolean SIMULATE = false;
}
