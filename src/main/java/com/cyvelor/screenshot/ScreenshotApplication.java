/*
 * Configures the app at startup: stores the ad unit ids and the editor and gallery settings, then
 * starts ads only when consent is obtained and ads may be shown. Without consent, it creates the
 * app-open manager with ads disabled so the splash goes straight on. It also keeps a one-shot
 * bitmap handoff for the editor, guarded by a lock. The static appOpenManager is shared by both
 * paths, so initAds can later enable the manager that was created disabled.
 */
package com.cyvelor.screenshot;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvelor.admoblib.AdUtils;
import com.cyvelor.common.AdConsent;
import com.cyvelor.common.LocaleUtils;
import com.cyvelor.savedimages.AppPreferences;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.quadavik.imageeditorlib.StoreBitmapApp;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlibadmob.AdmobBannerStore;

import compat.ApiLevelUtils;

public class ScreenshotApplication extends StoreBitmapApp {

    private static Context appContext;
    /**
     * Guards pendingBitmap in getStoredBitmap and setStoredBitmap.
     */
    private static Object bitmapLock = new Object();
    static AppOpenManager appOpenManager;

    boolean isDebugCheckEnabled = true;
    /**
     * One-shot bitmap handed to the editor through setStoredBitmap and getStoredBitmap.
     */
    public static Bitmap pendingBitmap;
    public static final boolean DEBUG = false;

    public static void disableAppOpenAd() {
        if(appOpenManager != null)
            appOpenManager.setAdEnabled(false);
    }

    public static Context getAppContext() {
        return appContext;
    }


    public static void initAds() {
        // Any failure during ad setup is swallowed, leaving ads off rather than crashing.
        try {
            MobileAds.initialize(getAppContext());

            RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
            builder.setTestDeviceIds(AdUtils.getTestDeviceList());
            RequestConfiguration requestConfiguration = builder.build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            MobileAds.setAppVolume(0.5f);

            // Enables the manager created on the no-consent path; otherwise creates one enabled.
            // The cast needs onCreate to have set appContext first.
            if(appOpenManager != null)
                appOpenManager.setAdEnabled(true);
            else
                appOpenManager = new AppOpenManager((ScreenshotApplication) ScreenshotApplication.getAppContext(), true);

        } catch (Throwable ex) {
        }
    }

    @Override
    public Bitmap getStoredBitmap() {
        Bitmap bitmap;
        synchronized (bitmapLock) {
            bitmap = ScreenshotApplication.pendingBitmap;
            // One-shot: a second call returns null until a new bitmap is set.
            ScreenshotApplication.pendingBitmap = null; // each one can only get once.
        }
        return bitmap;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context before super so application resources use the chosen locale.
        base = LocaleUtils.wrapContext(base);
        super.attachBaseContext(base);
    }

    @Override
    public void setStoredBitmap(Bitmap bmp) {
        synchronized (bitmapLock) {
            // A previous bitmap not yet taken is recycled before being replaced; one already taken
            // is left alone, since the field is null by then.
            if(pendingBitmap != null && pendingBitmap.isRecycled() == false)
                pendingBitmap.recycle();
            pendingBitmap = bmp;
        }
    }

    @Override
    public void onCreate() {
        // Set first so getAppContext works in initAds and elsewhere.
        appContext = this;

        AdmobBannerStore.saveBannerId(this, "ca-app-pub-0000000000000000/0000000000");

        EditorSettings.setFirebaseIntegrated(this, true);
        EditorSettings.setToolBgColor(this, getResources().getColor(R.color.edit_tools_bg_color));
        EditorSettings.setEditBgResId(this, R.drawable.screenshot_edit_bg);
        // The editor and the saved-files list share one save location.
        EditorSettings.setSaveDirectory(this, ScreenshotPrefs.getSaveLocation(this));
        EditorSettings.setFinishWhenPaused(this, true);
        EditorSettings.setSharedAuthority(this, getPackageName());

        AppPreferences.setBannerId(this, "ca-app-pub-0000000000000000/0000000000");
        AppPreferences.setOnlyImages(this, true);
        AppPreferences.setEmbeddedImageEditor(this, true);
        AppPreferences.setSavedFilesDir(this, ScreenshotPrefs.getSaveLocation(this));

        AppPreferences.setPopupThemeId(this, R.style.MyDarkToolbarStyle);
        AppPreferences.setViewBgResId(this, R.drawable.screenshot_edit_bg);
        AppPreferences.setTitleBgColor(this, R.color.images_view_background);
        AppPreferences.setTitleTextColor(this, R.color.title_text_color);

        AppPreferences.setBottomButtonTextColor(this, R.color.title_text_color);
        AppPreferences.setBottomButtonBgColor(this, R.color.edit_tools_bg_color);

        try {
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ex) { }

        if(isDebugCheckEnabled) {
            ApiLevelUtils.isAtLeastR();
        }

        // The editor and gallery settings are stored before the base onCreate runs.
        super.onCreate();

        // Lacking either consent or permission to show ads, the manager is created disabled, so
        // the splash forwards immediately.
        if((AdConsent.isConsentObtained(this) == false || AdConsent.canShowAds(this) == false))  {
            appOpenManager = new AppOpenManager(this, false);
        }
        else {
            initAds();
        }
    }

}
