package com.quadavik.imageeditorlibadmob;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quadavik.imageeditorlibadmob";
  public static final String BUILD_TYPE = "release";
}
