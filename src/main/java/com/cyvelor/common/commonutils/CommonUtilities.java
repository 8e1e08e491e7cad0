/*
 * Gathers static helpers for the older screens. API-level questions go to compat.ApiLevelUtils and
 * compat.Features, ad request setup and promo ads go to PromoAds, and the about and rate actions
 * go to ApiLevelUtils. Only showMoreApps does its own work. The publisher name and contact address
 * are fixed constants handed to those helpers.
 */
package com.cyvelor.common.commonutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.ads.AdRequest;

import compat.ApiLevelUtils;
import compat.Features;

/**
 * The old common library's helpers. API-level checks ask compat.ApiLevelUtils / compat.Features;
 * rate and about are the main screen's; the ad parts go to the PromoAds stand-in.
 */
public class CommonUtilities {
    private static final String COMPANY = "Example Studio";
    private static final String EMAIL = "support@mail.example";

    /** Android 5 or later: the MediaProjection era. */
    public static boolean isNewerAndroid() {
        return Features.supportsScreenCapture();
    }

    /**
     * Returns the same check as isNewerAndroid.
     */
    public static boolean isAboveL() {
        return Features.supportsScreenCapture();
    }

    public static boolean isAboveO() {
        return ApiLevelUtils.isRecentApi();
    }

    public static boolean isAboveQ() {
        return ApiLevelUtils.isAtLeastQ();
    }

    public static AdRequest.Builder configureAdRequest(AdRequest.Builder builder) {
        return PromoAds.configureAdRequest(builder);
    }

    public static AdRequest.Builder configureTestDevices(AdRequest.Builder builder) {
        return PromoAds.configureAdRequest(builder);
    }

    public static void showPromoAd(Activity activity, String fbPlacementId, String admobInterstitialId) {
        PromoAds.showPromoAd(activity, fbPlacementId, admobInterstitialId);
    }

    /** Opens the store's list of the publisher's apps. */
    public static void showMoreApps(Activity activity) {
        // Tries the store app's market URI first, with the publisher name URI-encoded so spaces
        // survive in the query.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(COMPANY))));
        } catch (ActivityNotFoundException e) {
            // Without a store app it falls back to the store's web search, and if nothing handles
            // that either, the call does nothing.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=pub:" + Uri.encode(COMPANY))));
            } catch (ActivityNotFoundException e2) {
            }
        }
    }

    public static void showAboutDialog(Activity activity) {
        ApiLevelUtils.showAbout(activity, COMPANY, EMAIL);
    }

    public static void rateApp(Activity activity) {
        ApiLevelUtils.rateApp(activity);
    }
}
