/* Plain stand-in for the ad library's native-ad binding (older API): native ads never arrive here (see stubs/), so it only hands the ad to its view. */
package com.cyvelor.common.admob;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdBinder {
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }
}
