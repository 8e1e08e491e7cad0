/*
 * Shows an app-open ad over the splash screen, then moves on to the main screen. The constructor
 * registers for activity callbacks, which track the current activity, and for process start, which
 * calls showAdIfAvailable. With no fresh ad, the splash gets a 5-second fallback launch and a load
 * starts. A successful load calls show again, and a failed load cancels the fallback and opens the
 * main screen at once. Loaded ads count as usable for four hours, and dismissal preloads the next
 * one.
 */
package com.cyvelor.screenshot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cyvelor.common.SplashActivity;
import com.cyvelor.screenshot.ui.ScreenshotMain;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";

    /**
     * Static, so it is shared by every manager instance; it is set when an ad appears and cleared
     * on dismissal.
     */
    private static boolean isAdShowing = false;

    private final ScreenshotApplication application;
    /**
     * Last created, started or resumed activity; any activity's destruction sets it to null.
     */
    private Activity currentActivity;

    private AppOpenAd appOpenAd = null;
    private boolean adEnabled = false;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Time the current ad finished loading; 0 until the first load.
     */
    private long loadTimeMillis = 0;

    public AppOpenManager(ScreenshotApplication application, boolean adEnabled) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.adEnabled = adEnabled;
    }


    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    /** Request an ad. */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            // A fresh, unused ad is reused instead of requesting another.
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        appOpenAd = ad;
                        // Timestamp starts the four-hour validity window checked by isAdAvailable.
                        loadTimeMillis = (new Date()).getTime();
                        // Shows right away so a splash that is already waiting gets the ad.
                        showAdIfAvailable();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        if(currentActivity != null && currentActivity instanceof SplashActivity) {
                            ((SplashActivity) currentActivity).cancelDelayedLaunch();
                            // On failure the splash skips its pending delay and opens the main
                            // screen immediately.
                            currentActivity.startActivity(new Intent(currentActivity, ScreenshotMain.class));
                            currentActivity.finish();
                        }
                    }
                };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                application, "ca-app-pub-0000000000000000/1111111111", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /** Shows the ad if one is available and none is showing. */
    public void showAdIfAvailable() {
        // With ads off, the splash is forwarded at once and no ad is loaded.
        if(adEnabled == false) {
            if(currentActivity != null && currentActivity instanceof SplashActivity) {
                currentActivity.startActivity(new Intent(application, ScreenshotMain.class));
                currentActivity.finish();
            }
            return;
        }
        // If the app open ad is already showing, do not show the ad again.
        if (isAdShowing || !isAdAvailable()) {
            // The 5000 ms fallback moves the splash on if no ad arrives; a load that succeeds
            // sooner shows the ad and cancels it.
            if(currentActivity != null && currentActivity instanceof SplashActivity) {
                ((SplashActivity) currentActivity).scheduleLaunch(ScreenshotMain.class, false, 5000);
            }

            loadAd();
            return;
        }

        // An ad is shown only over the splash; on any other screen it stays cached for a later
        // start.
        if(currentActivity == null || (currentActivity instanceof SplashActivity) == false)
            return;

        // Captured so the callbacks finish this splash even if currentActivity changes while the
        // ad is up.
        final Activity activity = currentActivity;

        // Create a full screen content callback.
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Disable the ad when content is dismissed.
                        appOpenAd = null;
                        isAdShowing = false;

                        // Preloads the next ad before moving on, so a later start can show it
                        // without waiting.
                        loadAd();
                        activity.startActivity(new Intent(application, ScreenshotMain.class));
                        activity.finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Drop the broken ad, reload and continue to the main screen when the ad
                        // fails to show.
                        appOpenAd = null;
                        loadAd();

                        activity.startActivity(new Intent(application, ScreenshotMain.class));
                        activity.finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isAdShowing = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // The fallback is cancelled after show so the delayed launch does not replace the splash
        // under the ad.
        appOpenAd.show(currentActivity);
        ((SplashActivity) currentActivity).cancelDelayedLaunch();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    /** Check if ad was loaded less than n hours ago. */
    private boolean isLoadedWithinHours(long numHours) {
        // Example: loaded 3 hours ago gives 10,800,000 < 14,400,000, so the ad is valid; at
        // exactly 4 hours the comparison fails.
        long dateDifference = (new Date()).getTime() - loadTimeMillis;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Creates and returns ad request. */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each start of the splash schedules a 2000 ms launch, which a later showAdIfAvailable may
        // reschedule or cancel.
        currentActivity = activity;
        if(currentActivity != null && (currentActivity instanceof SplashActivity)) {
            ((SplashActivity) currentActivity).scheduleLaunch(ScreenshotMain.class, false, 2000);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    public void setAdEnabled(boolean enabled) {
        // Affects only later showAdIfAvailable calls; an ad already loaded is kept.
        adEnabled = enabled;
    }
}
