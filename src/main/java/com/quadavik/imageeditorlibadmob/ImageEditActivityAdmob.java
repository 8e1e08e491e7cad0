/*
 * Adds a banner ad to the image editing screen by placing an AdMob AdView in the inherited
 * binding's banner container. onCreate picks the ad unit id, scheduleBanner defers setup, and
 * loadBanner builds and requests the ad. onDestroy releases the ad, and onSaveInstanceState keeps
 * the id across recreation.
 */
package com.quadavik.imageeditorlibadmob;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyvelor.admoblib.AdUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quadavik.imageeditorlib.ImageEditActivity;

public class ImageEditActivityAdmob extends ImageEditActivity {
    public static final String ADMOB_ID_EXTRA = "EXTRA_ADMOB_ID";
    /**
     * Resolved in onCreate; a null or empty value means no banner is shown.
     */
    String adUnitId = null;
    AdView adView;

    static {
        // Runs once, when the class is initialised, before any instance reaches onCreate.
        // The image processing is plain Java here, so a missing library must not stop the class.
        try {
            System.loadLibrary("NativeImageProcessor");
        } catch (Throwable ignored) {
        }
    }

    private void setupBanner() {
        loadBanner();
    }

    private void loadBanner() {
        // Only ids that look like AdMob unit ids are loaded
        if (adUnitId == null || adUnitId.indexOf("pub") < 0) return;
        adView = new AdView(this);
        adView.setAdUnitId(adUnitId);
        binding.bannerContainer.removeAllViews();
        binding.bannerContainer.addView(adView);
        // The size is set before loadAd, because AdView needs both the unit id and the size before
        // it can load.
        AdSize adSize = AdUtils.getAdSize(this, binding.bannerContainer);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Reserves the banner's height in pixels so the container keeps its space while the ad
        // loads.
        binding.bannerContainer.setMinimumHeight(adSize.getHeightInPixels(this));
    }

    private void scheduleBanner() {
        if (adUnitId == null || TextUtils.isEmpty(adUnitId)) return;
        // Cleared before the deferred setup. It stays null if loadBanner rejects the id, and
        // onDestroy then skips destroy.
        adView = null;
        // Posting runs setup after onCreate returns, once the container belongs to an attached
        // view hierarchy.
        binding.bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                setupBanner();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A recreated activity never rereads the intent. If the saved id is empty, the code goes
        // straight to the stored id.
        if (savedInstanceState != null) {
            adUnitId = savedInstanceState.getString(ADMOB_ID_EXTRA);
        } else {
            adUnitId = intent.getStringExtra(ADMOB_ID_EXTRA);
        }
        if (adUnitId == null || TextUtils.isEmpty(adUnitId))
            adUnitId = AdmobBannerStore.getBannerId(this);
        scheduleBanner();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the resolved id, which may come from the store, so the next onCreate reads it
        // back.
        outState.putString(ADMOB_ID_EXTRA, adUnitId);
    }
}
