package com.cyvelor.common.skins;

import android.app.Activity;

/**
 * The older name for skinning a button: its text takes the skin's normal text colour from SkinSettings.
 */
public class SkinHelper {
    public static void applyButtonSkin(Activity activity, int buttonId, int defaultSkin) {
        SkinSettings.setNormalTextColor(activity, buttonId, defaultSkin);
    }
}
