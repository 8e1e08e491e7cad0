package com.cyvelor.common.admob;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Binds a loaded native ad of the older API to its view.
 */
public class NativeAdBinder {
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }
}
