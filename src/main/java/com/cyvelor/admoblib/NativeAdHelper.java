/* Plain stand-in for the ad library's native-ad binding: native ads never arrive here (see stubs/), so it only hands the ad to its view and sets the background colour. */
package com.cyvelor.admoblib;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdHelper {
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }

    public static void applyColors(Context context, NativeAdView adView, int bgColorRes, int titleColorRes,
                                   int bodyColorRes, int ctaTextColorRes, int ctaBgColorRes, int otherTextColorRes) {
        adView.setBackgroundColor(context.getResources().getColor(bgColorRes));
    }
}
