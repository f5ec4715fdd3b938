package com.ixneria.uicalulatelibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixneria.uicalulatelibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100070;
  public static final String VERSION_NAME = "6.1.8.3";
}
