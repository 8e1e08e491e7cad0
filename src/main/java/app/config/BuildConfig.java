package app.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.alhazmy13.library";
  public static final String BUILD_TYPE = "release";
}
