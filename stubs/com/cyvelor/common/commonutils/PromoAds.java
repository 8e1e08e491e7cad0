/* Stand-in for the old common library's ad/promotion service (interstitial promo, ad-request setup), which is not available here: no promo is ever shown, ad requests pass through unchanged. */
package com.cyvelor.common.commonutils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

public class PromoAds {
    public static AdRequest.Builder configureAdRequest(AdRequest.Builder builder) {
        return builder;
    }

    public static void showPromoAd(Activity activity, String fbPlacementId, String admobInterstitialId) {
    }
}
