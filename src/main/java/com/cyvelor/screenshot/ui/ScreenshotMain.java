/*
 * Runs the app's main screen: a switch that starts or stops ScreenshotService, a button into the
 * saved-files screen, a navigation drawer, a rate-us card, and the ad and consent flow. onCreate
 * requests runtime permissions according to the API level, then picks one of four steps from
 * ConsentPrefs: a consent update with a progress dialog, a silent update, a prompt to change
 * consent, or showing ads at once. Clicks on the switch and the images button pass through
 * PermissionX callbacks into checkPermissionsAndStart or openSavedImages. Those can detour through
 * the guide dialog or the overlay-permission prompt first. The skipFinishOnPause flag links these
 * paths to onPause, and the three ad fields are released together in onDestroy.
 */
package com.cyvelor.screenshot.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.admoblib.AdUtils;
import com.cyvelor.admoblib.NativeAdHelper;
import com.cyvelor.common.ConsentPrefs;
import com.cyvelor.common.materialdlg.DialogUtils;
import com.cyvelor.savedimagesadmob.SavedFilesActivityAdmob;
import com.cyvelor.screenshot.BaseActivity;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.SaveImageTask;
import com.cyvelor.screenshot.ScreenshotApplication;
import com.cyvelor.screenshot.ScreenshotDialogs;
import com.cyvelor.screenshot.ScreenshotPrefs;
import com.cyvelor.screenshot.ScreenshotService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import compat.ApiLevelUtils;
import compat.DeviceUtils;

import kotlin.Unit;

public class ScreenshotMain extends BaseActivity  implements
        View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener{
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    public static final String AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";
    public static final String AD_UNIT_ID_NATIVE = "YOUR_NATIVE_AD_UNIT_ID";
    public static final String AD_UNIT_ID_SECONDARY = "YOUR_SECONDARY_AD_UNIT_ID";
    public static final String AD_UNIT_ID_TERTIARY = "YOUR_TERTIARY_AD_UNIT_ID";
    /**
     * Assigned by showAds before it posts the banner load, so loadBannerAd always finds it set.
     */
    ViewGroup adContainer;
    /**
     * The current banner, or null before the first load and after releaseAds.
     */
    AdView bannerAdView;
    /**
     * Compared with requestCode in onActivityResult to decide whether the overlay prompt should be
     * shown again.
     */
    private static final int OVERLAY_REQUEST_CODE = 0;
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Fetched again on each updateConsentInfo call. loadConsentForm reads its status, so at least
     * one update must run before a form is loaded.
     */
    private ConsentInformation consentInformation;
    /**
     * The inflated view bound to nativeAd. Both are replaced as a pair when a new ad loads, and
     * the view is handed to the exit dialog on Back.
     */
    NativeAdView nativeAdView;
    private NativeAd nativeAd;
    /**
     * Set to true by each action that leaves this screen on purpose, such as a permission request,
     * a settings screen, another activity or sharing, so the next onPause does not finish the
     * activity. onPause and onResume reset it to false.
     */
    boolean skipFinishOnPause = false;

    /**
     * Handles the read/write storage request made in startScreenshotService. When both permissions
     * are granted, it shows the guide dialog if needed, otherwise the overlay prompt while
     * overlays are still blocked. A denial leads to nothing here.
     */
    private void handleStoragePermissionResult(boolean allGranted, List<String> grantedList,
                                               List<String> deniedList) {
        if(allGranted) {
            if (needsPermissionGuide()) {
                showEnableServiceDialog();
            } else if (!ApiLevelUtils.canDrawOverlays(this)) {
                showOverlayPermissionPrompt();
            }
        }
    }

    /**
     * The new banner replaces whatever the container held, and the previous banner is destroyed.
     * showAds can run more than once, for example twice in one consent callback, so this keeps a
     * single banner.
     */
    private void loadBannerAd() {
        // Destroying the old banner before the reference is overwritten releases its ad resources.
        if(bannerAdView != null)
            bannerAdView.destroy();
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(AD_UNIT_ID_BANNER);
        // Clearing the container also detaches the old banner view, so only the new one remains on
        // screen.
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);
        // The size is computed after the banner is added, from the container that showAds resolved
        // and posted against.
        AdSize adSize = AdUtils.getAdSize(this, adContainer);
        bannerAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        // Reserving the ad's pixel height up front keeps the layout below from shifting when the
        // banner fills in.
        adContainer.setMinimumHeight(adSize.getHeightInPixels(this));
    }

    /**
     * True only while the first-run pref is set, on a supported ROM with version 7 or higher. For
     * example, version 6 gives false even on first run. enableService clears the pref, so after
     * the guide is confirmed once, this returns false.
     */
    private boolean needsPermissionGuide() {
        return ScreenshotPrefs.isMiuiFirstRun(this) && DeviceUtils.isSupportedRom() && (DeviceUtils.getRomVersion() >= 7);
    }

    /**
     * Requests one native ad. The loaded view is only prepared here and is not attached anywhere;
     * onKeyDown shows it later inside the exit dialog.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, AD_UNIT_ID_NATIVE);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd n) {
                        // The callback can arrive after the activity is finishing, destroyed or
                        // being rebuilt. The ad is destroyed at once so it is not kept, and no
                        // view is inflated for that activity.
                        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                            n.destroy();
                            return;
                        }

                        // showAds can run several times, so a later load destroys the previous ad
                        // and its view before replacing them.
                        if(nativeAd != null)
                            nativeAd.destroy();
                        if(nativeAdView != null)
                            nativeAdView.destroy();
                        nativeAd = n;
                        // The view is inflated with a null parent because it is placed into the
                        // exit dialog later, not into this layout.
                        nativeAdView = (NativeAdView) LayoutInflater.from(ScreenshotMain.this).inflate(R.layout.ad_unified_packed, null);
                        NativeAdHelper.populateNativeAdView(n, nativeAdView);
                        NativeAdHelper.applyColors(ScreenshotMain.this, nativeAdView,
                                R.color.my_native_ad_bg,
                                R.color.my_native_titile,
                                R.color.my_native_body,
                                R.color.my_native_call_to_action_text,
                                R.color.my_native_call_to_action_bg,
                                R.color.my_native_other_text);
                    }
                });
        // Video creatives in the native ad start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        // Shows a short toast when the SDK reports this device as a test device for the request.
        if(adRequest.isTestDevice(this))
            Toast.makeText(ScreenshotMain.this,
                    "is test", Toast.LENGTH_SHORT).show();
    }

    /**
     * The container is looked up again on each call. The banner load is deferred with post so it
     * runs after the work already queued on the UI thread, while the native ad request starts
     * immediately.
     */
    private void showAds() {
        adContainer = findViewById(R.id.adContainer);
        adContainer.post(() -> loadBannerAdDeferred());
        loadNativeAd();
    }

    /**
     * The guide dialog's confirm action runs enableService.
     */
    private void showEnableServiceDialog() {
        DialogUtils.showPermissionGuideDialog(this, dialog -> enableService(dialog));
    }

    /**
     * Reads only the screenshot-on pref, not the service's real state, so callers change the pref
     * before calling this. The on state uses the blue background and the off state the red one.
     */
    private void updateMainSwitch() {
        TextView tvMainSwitch = findViewById(R.id.main_switch);
        if(ScreenshotPrefs.isScreenshotOn(this)) {
            tvMainSwitch.setTextColor(getResources().getColor(R.color.main_button_text_on));
            tvMainSwitch.setText(R.string.main_button_on_text);
            findViewById(R.id.parent_layout).setBackgroundResource(R.drawable.vector_bg_blue);
        } else {
            tvMainSwitch.setTextColor(getResources().getColor(R.color.main_button_text_off));
            tvMainSwitch.setText(R.string.main_button_off_text);
            findViewById(R.id.parent_layout).setBackgroundResource(R.drawable.vector_bg_red);
        }
    }

    /**
     * Continues into checkPermissionsAndStart whatever the user answered to the notification
     * request.
     */
    private void onPostNotificationResult(boolean allGranted, List<String> grantedList
            , List<String> deniedList) {
        checkPermissionsAndStart();
    }

    /**
     * PermissionX calls this when denied permissions should be explained. It shows the library's
     * reason dialog for them, with the shared rationale text and an OK button.
     */
    private void explainReadStorageRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    /**
     * Unlike the notification path, the switch only proceeds when the read-storage permission is
     * granted.
     */
    private void onMainSwitchReadStorageResult(boolean allGranted, List<String> grantedList
            , List<String> deniedList) {
        if(allGranted)
            checkPermissionsAndStart();
    }

    /**
     * Same rationale dialog, used for the switch's read/write request on legacy storage.
     */
    private void explainReadWriteStorageRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    /**
     * Proceeds only when both read and write storage were granted.
     */
    private void onMainSwitchStorageResult(boolean allGranted, List<String> grantedList
            , List<String> deniedList) {
        if(allGranted)
            checkPermissionsAndStart();
    }

    /**
     * Rationale for the images button's read-storage request.
     */
    private void explainImagesRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    /**
     * Opens the saved files only when read storage was granted.
     */
    private void onImagesReadResult(boolean allGranted, List<String> grantedList
            , List<String> deniedList) {
        if(allGranted)
            openSavedImages();
    }

    /**
     * Rationale for the images button's read/write request on legacy storage.
     */
    private void explainImagesWriteRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    /**
     * Opens the saved files only when both storage permissions were granted.
     */
    private void onImagesStorageResult(boolean allGranted, List<String> grantedList
            , List<String> deniedList) {
        if(allGranted)
            openSavedImages();
    }

    /**
     * Runs after the startup notification request, whatever the answer. The overlay prompt is
     * skipped when savedInstanceState is non-null, so re-creating the activity does not show it
     * again; the guide dialog has no such check.
     */
    private void onCreateNotificationResult(Bundle savedInstanceState, boolean allGranted, List<String> grantedList
            , List<String> deniedList) {
        if (needsPermissionGuide()) {
            showEnableServiceDialog();
        } else if (!ApiLevelUtils.canDrawOverlays(this)) {
            if(savedInstanceState == null) // Skip the prompt if this is called after activity re-creation.
                showOverlayPermissionPrompt();
        }
    }

    /**
     * Same steps as onCreateNotificationResult, but for the startup read-storage request. The
     * grant flag is not checked here either.
     */
    private void onCreateStorageResult(Bundle savedInstanceState, boolean allGranted, List<String> grantedList
            , List<String> deniedList) {
        if (needsPermissionGuide()) {
            showEnableServiceDialog();
        } else if (!ApiLevelUtils.canDrawOverlays(this)) {
            if(savedInstanceState == null) // Skip the prompt if this is called after activity re-creation.
                showOverlayPermissionPrompt();
        }
    }

    /**
     * Rationale for the startup read/write request on legacy storage.
     */
    private void explainCreateStorageRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    /**
     * Startup result on legacy storage. Unlike the two handlers above, nothing is shown unless
     * both read and write were granted.
     */
    private void onCreateStorageResultWithConsent(Bundle savedInstanceState, boolean allGranted, List<String> grantedList
            , List<String> deniedList) {
        if(allGranted) {
            if (needsPermissionGuide()) {
                showEnableServiceDialog();
            } else if (!ApiLevelUtils.canDrawOverlays(this)) {
                if(savedInstanceState == null) // Skip the prompt if this is called after activity re-creation.
                    showOverlayPermissionPrompt();
            }
        }
    }

    /**
     * Clears the saved consent flag and forces a UMP reset, so updateConsentInfo fetches consent
     * afresh and the form can be shown again.
     */
    private Unit acceptConsentAndStart(MaterialDialog dialog) {
        ConsentPrefs.setConsentObtained(this, false);
        loadConsentInfo(true, false);
        return Unit.INSTANCE;
    }

    /**
     * The exit button of the change-consent dialog shown by onCreate simply closes the screen.
     */
    private Unit exitOnConsentDecline(MaterialDialog dialog) {
        finish();
        return Unit.INSTANCE;
    }

    /**
     * Confirm action of the exit dialog when it carries the native ad view.
     */
    private Unit exitOnBackPressWithAd(MaterialDialog dialog) {
        finish();
        return Unit.INSTANCE;
    }

    /**
     * Confirm action of the exit dialog when no native ad has loaded.
     */
    private Unit exitOnBackPress(MaterialDialog dialog) {
        finish();
        return Unit.INSTANCE;
    }

    /**
     * Target of the post in showAds.
     */
    private void loadBannerAdDeferred() {
        loadBannerAd();
    }

    /**
     * Clearing the first-run pref makes needsPermissionGuide false from now on, so the guide is not shown
     * again.
     */
    private Unit enableService(MaterialDialog dialog) {
        ScreenshotPrefs.setMiuiFirstRun(this, false);
        ApiLevelUtils.openAppPermissionSettings(ScreenshotMain.this, 0);
        return Unit.INSTANCE;
    }

    /**
     * Runs on a background thread. It moves images and mp4 videos from the save folder into
     * MediaStore under the configured relative path, deleting each original once it is published.
     * An exception ends the import early: the remaining files stay in the folder, and
     * SavedFilesLauncher is still posted.
     */
    private void importScreenshotsToMediaStore() {
        try {
            File folder = new File(ScreenshotPrefs.getSaveDir(this));
            // The import only runs under scoped storage and when the save folder exists as a
            // directory. Otherwise it goes straight to posting SavedFilesLauncher.
            if (ApiLevelUtils.isScopedStorage() && folder.exists() && folder.isDirectory()) {
                File[] files = folder.listFiles();
                // listFiles returns null on an I/O error, in which case nothing is moved.
                if (files != null)
                    for (final File f : files) {
                        boolean isVideo = false;
                        // Matching is by case-sensitive suffix. For example, "a.PNG" or "b.webp"
                        // is skipped and left in the folder, while "c.jpeg" is imported as an
                        // image.
                        if (f.getName().endsWith("jpg") || f.getName().endsWith("jpeg") || f.getName().endsWith("png")) {
                            isVideo = false;
                        } else if (f.getName().endsWith("mp4")) {
                            isVideo = true;
                        } else {
                            continue;
                        }

                        ContentValues dest = new ContentValues();
                        if (isVideo) {
                            dest.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        } else if (f.getName().endsWith("png")) {
                            dest.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        } else {
                            dest.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        }
                        String savePath = ScreenshotPrefs.getSaveLocation(this);
                        dest.put(MediaStore.MediaColumns.RELATIVE_PATH, savePath);
                        // IS_PENDING=1 keeps the new entry hidden from other apps while its bytes
                        // are written.
                        dest.put(MediaStore.MediaColumns.IS_PENDING, 1);

                        ContentResolver resolver = getApplicationContext().getContentResolver();
                        // Videos go into the Video collection and images into the Images
                        // collection, both on the primary external volume.
                        Uri collection = isVideo ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                                : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        Uri contentFileUri = resolver.insert(collection, dest);
                        OutputStream out = resolver.openOutputStream(contentFileUri);
                        SaveImageTask.copyStream(new FileInputStream(f), out);

                        // The values are cleared so that the update below changes only IS_PENDING.
                        // Setting it to 0 publishes the entry, and an update count of 0 is turned
                        // into an exception that stops the loop.
                        dest.clear();
                        dest.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        if (resolver.update(contentFileUri, dest, null, null) > 0) {
                            // File exists and it has been marked as available to other apps
                        } else {
                            throw new Exception("error writing file");
                        }

                        // The original is deleted only after publishing succeeded, so a file whose
                        // copy failed stays in the folder.
                        f.delete();
                    }
            }
            // The launcher is posted both on success and from the catch block, so the progress
            // dialog shown by openSavedImages is dismissed either way.
            runOnUiThread(new SavedFilesLauncher(this));
        }
        catch (Exception e) {
            runOnUiThread(new SavedFilesLauncher(this));
        }
    }

    /**
     * Any exception from opening the overlay settings is caught and ignored, and the dialog action
     * still returns normally.
     */
    private Unit onOverlayDialogConfirmed(MaterialDialog dialog) {
        try {
            openOverlaySettings();
        } catch (Exception e) {
        }
        return Unit.INSTANCE;
    }

    private void explainStorageRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, getResources().getString(R.string.common_permission_rational), getResources().getString(R.string.common_dialog_ok));
    }

    /**
     * Loads the UMP form and acts on the current consent status. REQUIRED shows the form, and
     * UNKNOWN refreshes the consent info. Any other status counts as settled, and if ConsentPrefs
     * then forbids ads, a dialog offers to change consent or exit.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        int requiredStatus = consentInformation.getConsentStatus();
                        if (requiredStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                            // The flag is cleared before the form is shown, so dismissing it
                            // without granting leaves the pref false.
                            ConsentPrefs.setConsentObtained(ScreenshotMain.this, false);
                            consentForm.show(
                                    ScreenshotMain.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            int status = consentInformation.getConsentStatus();
                                            // Ads start only when the status became OBTAINED and
                                            // ConsentPrefs allows ads. onConsentResolved
                                            // initializes the SDK and calls showAds itself.
                                            if (status == ConsentInformation.ConsentStatus.OBTAINED) {
                                                ConsentPrefs.setConsentObtained(ScreenshotMain.this, true);
                                                if (ConsentPrefs.canShowAds(ScreenshotMain.this)) {
                                                    onConsentResolved();
                                                    showAds();
                                                }
                                            }
                                            // The form is reloaded after every dismissal. The next
                                            // load sees the new status, so an obtained or
                                            // not-required status reaches the settled branch
                                            // instead of showing the form again.
                                            loadConsentForm();
                                        }
                                    });
                        }
                        else if(requiredStatus == ConsentInformation.ConsentStatus.UNKNOWN){
                            // With an unknown status, the info is fetched again, behind a progress
                            // dialog and without a reset.
                            loadConsentInfo(false, false);
                        }
                        else {
                            // Consent is settled here. If ads are still not allowed, app-open ads
                            // are turned off and the user must either change consent, which resets
                            // UMP, or leave.
                            ConsentPrefs.setConsentObtained(ScreenshotMain.this, true);
                            if (!ConsentPrefs.canShowAds(ScreenshotMain.this)) {
                                ScreenshotApplication.disableAppOpenAd();
                                DialogUtils.showConfirmDialog(ScreenshotMain.this, R.string.change_consent_hint, R.string.change_consent, R.string.common_dialog_exit,
                                        (MaterialDialog dialog) -> {
                                            ConsentPrefs.setConsentObtained(ScreenshotMain.this, false);
                                            loadConsentInfo(true, false);
                                            return Unit.INSTANCE;
                                        },
                                        (MaterialDialog dialog) -> {
                                            finish();
                                            return Unit.INSTANCE;
                                        });
                            }
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // When the form fails to load, the only action given is OK, which finishes
                        // the activity.
                        DialogUtils.showConfirmDialog(ScreenshotMain.this, R.string.failed_to_get_consent_info, R.string.common_dialog_ok, -1,
                                (MaterialDialog dialog) -> {
                                    finish();
                                    return Unit.INSTANCE;
                                },
                                null);
                    }
                }
        );
    }

    /**
     * Toggles capture. If the pref says on, capture stops. Otherwise the blockers are tried in
     * order, guide dialog first and then the overlay permission, and the service starts only when
     * neither applies.
     */
    void checkPermissionsAndStart() {
        skipFinishOnPause = true;
        if (ScreenshotPrefs.isScreenshotOn(this)) {
            stopScreenshotService();
        } else {
            if (needsPermissionGuide()) {
                showEnableServiceDialog();
            } else if (!ApiLevelUtils.canDrawOverlays(this)) {
                showOverlayPermissionPrompt();
            } else {
                startScreenshotService();
            }
        }
    }

    /**
     * Opens the system screen for drawing over other apps, scoped to this package through a
     * package: URI.
     */
    public void openOverlaySettings() {
        String packageName = getPackageName();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    /**
     * The first open under scoped storage runs the one-time import on a single background thread
     * behind a progress dialog. The immigrated flag is set before the import starts, so it is not
     * retried even if the import stops early. Every later open goes straight to
     * SavedFilesActivityAdmob.
     */
    void openSavedImages() {
        skipFinishOnPause = true;
        if (ApiLevelUtils.isScopedStorage() && !ScreenshotPrefs.isFilesImmigrated(this)) {
            ScreenshotPrefs.setFilesImmigrated(this, true);
            showProgressDialog(R.string.loading);
            ExecutorService e = Executors.newSingleThreadExecutor();
            e.execute(() -> importScreenshotsToMediaStore());
            // shutdown lets the submitted import finish while letting the executor's thread end
            // afterwards.
            e.shutdown();
        }
        else {
            skipFinishOnPause = true;
            startActivity(new Intent(this, SavedFilesActivityAdmob.class));
        }
    }

    /**
     * Fills the prompt template with an instruction string and the app name, then shows it in an
     * icon dialog. If formatting throws, the unformatted template is shown instead.
     */
    public void showOverlayPermissionPrompt() {
        String permissionPromptText = getResources().getString(R.string.permit_prompt);
        // The first format argument depends on the lowercase prefix of Build.MANUFACTURER, and a
        // null manufacturer takes the generic string. The second argument is the app name.
        Object[] objects = new Object[] {
            (Build.MANUFACTURER != null) && (Build.MANUFACTURER.toLowerCase().startsWith("samsung")) ?
                    getResources().getString(R.string.permit_draw_overlay_samsung) :
                    getResources().getString(R.string.permit_draw_overlay_o),
                getResources().getString(R.string.screenshot_app_name)
        };
        try {
            permissionPromptText = String.format(permissionPromptText, objects);
        } catch (Exception e) {
        }
        // OK goes through onOverlayDialogConfirmed to the settings screen. Cancel has no callback.
        DialogUtils.showIconDialog(this, DialogUtils.AnimMode.AnimON, permissionPromptText, R.mipmap.screenshot_logo, R.string.screenshot_app_name, R.color.dlg_text_color, R.color.dlg_bg_color,
                        R.string.common_dialog_ok, R.string.common_dialog_cancel,
                        (MaterialDialog dialog) -> {
            return onOverlayDialogConfirmed(dialog);
        }, null);
    }

    /**
     * Under scoped storage, a pending guide or a missing overlay permission shows its prompt and
     * returns without turning capture on. On legacy storage the read/write request is
     * asynchronous, and the steps below run without waiting for its result.
     */
    void startScreenshotService() {
        if(ApiLevelUtils.isScopedStorage()) {
            if (needsPermissionGuide()) {
                showEnableServiceDialog();
                return;
            } else if (!ApiLevelUtils.canDrawOverlays(this)) {
                showOverlayPermissionPrompt();
                return;
            }
        } else {
            String permissions[] = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionX.init(this).permissions(permissions)
                    .onExplainRequestReason((scope, deniedList) -> {
                        explainStorageRationale(scope, deniedList);
                    })
                    .request((allGranted, grantedList, deniedList) -> {
                        handleStoragePermissionResult(allGranted, grantedList, deniedList);
                    });
        }

        // The pref is set before updateMainSwitch, which reads it, and before onPause, which
        // finishes the activity while it is true.
        ScreenshotPrefs.setScreenshotOn(this, true);
        Intent svc = new Intent();
        svc.setClass(this, ScreenshotService.class);
        startService(svc);
        updateMainSwitch();
        // The touch-icon hint is shown each time capture starts while its pref remains set.
        if(ScreenshotPrefs.isShowTouchIconHint(this)) {
            ScreenshotDialogs.showTouchHint(this);
        }
    }

    /**
     * Mirrors startScreenshotService: pref to false, stop the service, refresh the switch. With
     * the pref false, onPause no longer finishes the activity.
     */
    void stopScreenshotService() {
        ScreenshotPrefs.setScreenshotOn(this, false);
        Intent svc = new Intent();
        svc.setClass(this, ScreenshotService.class);
        stopService(svc);
        updateMainSwitch();
    }

    /**
     * Shows the progress dialog that both of updateConsentInfo's callbacks dismiss, then starts
     * the update.
     */
    void loadConsentInfo(boolean forceUMPReset, boolean delay) {
        showProgressDialog(R.string.getting_consent_information_from_server);
        updateConsentInfo(forceUMPReset, delay);
    }

    /**
     * Each field is null-checked and then nulled, so calling this before any ad loaded, or twice,
     * does nothing extra.
     */
    void releaseAds() {
        if(nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if(nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
        if(bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    /**
     * Fetches ConsentInformation and, when forceUMPReset is true, resets stored consent before
     * requesting an update. With delay true, as in onCreate's calls, a failed update shows
     * nothing. With delay false, it shows a dialog whose only action finishes the activity.
     */
    void updateConsentInfo(boolean forceUMPReset, boolean delay) {
        // Create a ConsentRequestParameters object.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        if(forceUMPReset)
            consentInformation.reset();

        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        dismissProgressDialog();
                        // The consent information state was updated.
                        if (consentInformation.isConsentFormAvailable()) {
                            ConsentPrefs.setFormNotRequired(ScreenshotMain.this, false);
                            loadConsentForm();
                        } else {
                            // No form is available, so consent is treated as obtained.
                            // onConsentResolved, which also calls showAds, runs only if consent
                            // was not settled before, so in that case ads are requested twice.
                            if(!ConsentPrefs.isConsentSettled(ScreenshotMain.this)) {
                                onConsentResolved();
                            }
                            ConsentPrefs.setConsentObtained(ScreenshotMain.this, true);
                            ConsentPrefs.setFormNotRequired(ScreenshotMain.this, true);
                            showAds();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        dismissProgressDialog();
                        // delay is captured from the call, so onCreate's silent updates never show
                        // this dialog.
                        if(!delay) {
                            DialogUtils.showConfirmDialog(ScreenshotMain.this, R.string.failed_to_get_consent_info, R.string.common_dialog_ok, -1,
                                    (MaterialDialog dialog) -> {
                                        finish();
                                        return Unit.INSTANCE;
                                    }, null);
                        }
                    }
                });
    }

    /**
     * Initializes the ads SDK through the application, then requests banner and native ads.
     */
    void onConsentResolved() {
        ScreenshotApplication.initAds();
        ScreenshotMain.this.showAds();
    }

    /**
     * When a result with OVERLAY_REQUEST_CODE arrives and drawing over other apps is still denied,
     * the overlay prompt is shown again. Any other request code is ignored.
     */
    @Override
    protected void  onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (requestCode == OVERLAY_REQUEST_CODE && !ApiLevelUtils.canDrawOverlays(this)) {
                showOverlayPermissionPrompt();
            } else {
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the rating card and turns the review prompt off, so onCreate never shows the
            // card again.
            case R.id.tv_no_thanks:
                findViewById(R.id.rate_us).setVisibility(View.GONE);
                ScreenshotPrefs.setPromptReview(this, false);
                break;
            // Moves the entry count off the value that shows the card. For example, 5 becomes 6,
            // later launches raise it to 15, and the card shows again at that point.
            case R.id.tv_maybe_later:
            {
                int cnt = ScreenshotPrefs.getEnterMainCount(this);
                ++cnt;
                ScreenshotPrefs.setEnterMainCount(this, cnt);
                findViewById(R.id.rate_us).setVisibility(View.GONE);
            }
                break;
            // Opens the rating flow and turns the prompt off, like "no thanks".
            case R.id.tv_action:
                findViewById(R.id.rate_us).setVisibility(View.GONE);
                ApiLevelUtils.rateApp(this);
                ScreenshotPrefs.setPromptReview(this, false);
                break;
            // The permission request depends on the API level: notification permission where
            // required, read storage under scoped storage, and read plus write otherwise. The
            // notification path continues even when denied; the storage paths continue only when
            // granted.
            case R.id.main_switch:
            {
                skipFinishOnPause = true;
                if(ApiLevelUtils.isNotificationPermissionRequired()) {
                    PermissionX.init(this).permissions(android.Manifest.permission.POST_NOTIFICATIONS)
                            .request((allGranted, grantedList, deniedList) -> {
                                onPostNotificationResult(allGranted, grantedList, deniedList);
                            });
                } else if(ApiLevelUtils.isScopedStorage()) {
                    PermissionX.init(this).permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            .onExplainRequestReason((scope, deniedList) -> {
                                explainReadStorageRationale(scope, deniedList);
                            })
                            .request((allGranted, grantedList, deniedList) -> {
                                onMainSwitchReadStorageResult(allGranted, grantedList, deniedList);
                            });
                }
                else
                {
                    String permissions[] = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionX.init(this).permissions(permissions)
                            .onExplainRequestReason((scope, deniedList) -> {
                                explainReadWriteStorageRationale(scope, deniedList);
                            })
                            .request((allGranted, grantedList, deniedList) -> {
                                onMainSwitchStorageResult(allGranted, grantedList, deniedList);
                            });
                }
            }
            break;
            // Where the notification permission applies, the saved files open with no storage
            // request. Otherwise the same storage split as the switch is used, and the files open
            // only when the permission is granted.
            case R.id.images_button:
            {
                skipFinishOnPause = true;
                if (ApiLevelUtils.isNotificationPermissionRequired()) {
                    openSavedImages();
                } else if(ApiLevelUtils.isScopedStorage()) {
                    PermissionX.init(this).permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            .onExplainRequestReason((scope, deniedList) -> {
                                explainImagesRationale(scope, deniedList);
                            })
                            .request((allGranted, grantedList, deniedList) -> {
                                onImagesReadResult(allGranted, grantedList, deniedList);
                            });
                }
                else
                {
                    String permissions[] = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionX.init(this).permissions(permissions)
                            .onExplainRequestReason((scope, deniedList) -> {
                                explainImagesWriteRationale(scope, deniedList);
                            })
                            .request((allGranted, grantedList, deniedList) -> {
                                onImagesStorageResult(allGranted, grantedList, deniedList);
                            });
                }
            }
            break;
            // Settings is left on purpose, so the flag keeps onPause from finishing this screen.
            case R.id.home_btn:
                skipFinishOnPause = true;
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Class.forName("android.os.AsyncTask"); // preload AsyncTask from the main thread
        } catch (Throwable t) {
        }

        setContentView(R.layout.activity_main_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared, leaving the toolbar to the drawer toggle.
        getSupportActionBar().setTitle("");

        drawerLayout = findViewById(R.id.parent_layout);
        navigationView = findViewById(R.id.nav_main);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // A separate arrow drawable is tinted with the title color and given to the toggle before
        // the drawer state is synced.
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(this);
        drawerArrowDrawable.setColor(ContextCompat.getColor(this, R.color.title_text_color));
        actionBarDrawerToggle.setDrawerArrowDrawable(drawerArrowDrawable);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // The card shows when the count ends in 5 and reviews are still wanted. The count is not
        // advanced then, so the card keeps showing on each launch until one of its buttons is
        // used. Otherwise the count goes up by one; for example, 4 becomes 5, so the next launch
        // shows the card.
        int enterMainCount = ScreenshotPrefs.getEnterMainCount(this);
        if(enterMainCount % 10 == 5 && ScreenshotPrefs.isPromptReview(this)) {
            findViewById(R.id.rate_us).setVisibility(View.VISIBLE);
        }
        else {
            ++enterMainCount;
            ScreenshotPrefs.setEnterMainCount(this, enterMainCount);
            findViewById(R.id.rate_us).setVisibility(View.GONE);
        }

        findViewById(R.id.tv_action).setOnClickListener(this);
        findViewById(R.id.tv_maybe_later).setOnClickListener(this);
        findViewById(R.id.tv_no_thanks).setOnClickListener(this);
        findViewById(R.id.main_switch).setOnClickListener(this);
        findViewById(R.id.home_btn).setOnClickListener(this);
        findViewById(R.id.images_button).setOnClickListener(this);

        // Starts the service again whenever the saved state says capture is on, keeping the two in
        // step each time the screen is created.
        if(ScreenshotPrefs.isScreenshotOn(this)) {
            Intent svc = new Intent();
            svc.setClass(this, ScreenshotService.class);
            startService(svc);
        }

        // Startup permissions follow the API level. Each result leads into the guide or overlay
        // prompts, and on legacy storage those prompts need both permissions granted.
        if(ApiLevelUtils.isScopedStorage()) {
            if(ApiLevelUtils.isNotificationPermissionRequired()) {
                PermissionX.init(this).permissions(android.Manifest.permission.POST_NOTIFICATIONS)
                        .request((allGranted, grantedList, deniedList) -> {
                            onCreateNotificationResult(savedInstanceState, allGranted, grantedList, deniedList);
                        });
            } else {
                PermissionX.init(this).permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request((allGranted, grantedList, deniedList) -> {
                            onCreateStorageResult(savedInstanceState, allGranted, grantedList, deniedList);
                        });
            }
        }
        else {
            String permissions[] = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionX.init(this).permissions(permissions)
                    .onExplainRequestReason((scope, deniedList) -> {
                        explainCreateStorageRationale(scope, deniedList);
                    })
                    .request((allGranted, grantedList, deniedList) -> {
                        onCreateStorageResultWithConsent(savedInstanceState, allGranted, grantedList, deniedList);
                    });
        }

        updateMainSwitch();

        // The four branches are: not settled while needsConsentRefresh is true, update with a
        // progress dialog; not settled otherwise, silent update; settled but ads not allowed,
        // offer to change consent or exit; settled with ads allowed, refresh silently and start
        // ads without waiting for the update.
        if(!ConsentPrefs.isConsentSettled(this) && ConsentPrefs.needsConsentRefresh(this)) {
            loadConsentInfo(false, true);
        } else if(!ConsentPrefs.isConsentSettled(this)) {
            updateConsentInfo(false, true);
        } else if(!ConsentPrefs.canShowAds(this)) {
            DialogUtils.showConfirmDialog(this, R.string.change_consent_hint, R.string.change_consent, R.string.common_dialog_exit,
                          (MaterialDialog dialog) -> acceptConsentAndStart(dialog),
                          (MaterialDialog dialog) -> exitOnConsentDecline(dialog));
        }
        else {
            updateConsentInfo(false, true);
            onConsentResolved();
        }
    }

    @Override
    public void onDestroy() {
        // Ads are destroyed before the base class tears the activity down.
        releaseAds();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back closes an open drawer first. Otherwise it opens an exit dialog that carries the
        // native ad view if one has loaded.
        if( KeyEvent.KEYCODE_BACK == keyCode ) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
            if(nativeAdView != null) {
                try {
                    // An Android view with a parent cannot be added elsewhere, so if the ad view
                    // is still held from an earlier showing, that parent is cleared first.
                    if(nativeAdView.getParent() != null) {
                        ViewGroup vg = (ViewGroup)(nativeAdView.getParent());
                        if(nativeAdView.getParent() != null) {
                            vg.removeAllViews();
                        }
                    }
                    DialogUtils.showExitDialog(ScreenshotMain.this, nativeAdView, (MaterialDialog dialog) -> exitOnBackPressWithAd(dialog));
                } catch (Throwable t) {
                    finish();
                }
            } else
                DialogUtils.showExitDialog(ScreenshotMain.this, null, (MaterialDialog dialog) -> exitOnBackPress(dialog));
            // Back is always consumed here. Other keys return false without calling the base
            // class.
            return true;
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_menu_change_language:
                DialogUtils.showLanguageDialog(this);
                break;
            case R.id.nav_menu_feedback:
                skipFinishOnPause = true;
                ApiLevelUtils.sendFeedback(this, "support@mail.example");
                break;
            case R.id.nav_menu_about:
                ApiLevelUtils.showAbout(this, "Example Studio", "support@mail.example");
                break;
            case R.id.nav_menu_privacy_policy:
                skipFinishOnPause = true;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://policy.example/privacy-policy.html")));
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app can open the privacy page.
                    Toast.makeText(this, "No application can handle this request."
                            + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case R.id.nav_menu_share:
                skipFinishOnPause = true;
                ApiLevelUtils.shareApp(this);
                break;
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!skipFinishOnPause && ScreenshotPrefs.isScreenshotOn(this)) {
            finish();
        }
        skipFinishOnPause = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMainSwitch();
        skipFinishOnPause = false;
    }
}
