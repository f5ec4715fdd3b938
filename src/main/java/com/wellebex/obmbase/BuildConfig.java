package com.wellebex.obmbase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.wellebex.obmbase";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 200;
  public static final String VERSION_NAME = "1.7.4";
  public static final String UPDATEURL = "null";
  public static final String WEBURL="http://203.0.113.2/h5obh/index.html";
}
