package com.cyvelor.common;

import android.content.Context;

/** The consent state stored by ConsentPrefs, under the names the application uses. */
public class AdConsent {
    public static boolean isConsentObtained(Context context) {
        return ConsentPrefs.isConsentSettled(context);
    }

    public static boolean canShowAds(Context context) {
        return ConsentPrefs.canShowAds(context);
    }
}
