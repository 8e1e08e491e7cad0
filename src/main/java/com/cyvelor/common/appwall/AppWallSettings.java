package com.cyvelor.common.appwall;

/**
 * Names the preferences file that holds the app-wall and skin settings (see SkinSettings.getSP).
 */
public final class AppWallSettings {
}
