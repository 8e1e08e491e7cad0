/* Stand-in for the Google Mobile Ads SDK, which is not available here: only the members the app calls; no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

/** Does nothing. */
public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }

    public static void setAppVolume(float volume) {
    }
}
