/*
 * Holds fixed build settings: the release build type, the version code and name, and two flags
 * that turn debugging and logging off.
 */
package com.cyvelor.screenshot;

public final class BuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cyvelor.screenshot";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 162;
    public static final String VERSION_NAME = "3.0.62";
    public static final boolean ENABLE_LOGGING = false;
}
