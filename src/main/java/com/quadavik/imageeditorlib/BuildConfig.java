package com.quadavik.imageeditorlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quadavik.imageeditorlib";
  public static final String BUILD_TYPE = "release";
}
