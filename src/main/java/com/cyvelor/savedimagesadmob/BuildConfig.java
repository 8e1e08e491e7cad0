package com.cyvelor.savedimagesadmob;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvelor.savedimagesadmob";
  public static final String BUILD_TYPE = "release";
}
