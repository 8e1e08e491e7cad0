/*
 * Fixed build constants: a release build of this application with debugging turned off.
 */
package com.cyvelor.savedimages;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvelor.savedimages";
  public static final String BUILD_TYPE = "release";
}
