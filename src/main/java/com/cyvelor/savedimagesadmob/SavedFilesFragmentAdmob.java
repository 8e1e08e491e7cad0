/*
 * Extends the saved-files fragment with a bottom banner ad and routes taps either to the image
 * editor or to the system viewer. onCreateView reads the banner id and posts the ad load to the
 * banner container; onDestroyView destroys the banner. The selection-mode methods delegate to the
 * adapter and do nothing while it is still null. Every resume reloads the list through whichever
 * view model the base fragment created.
 */
package com.cyvelor.savedimagesadmob;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cyvelor.admoblib.AdUtils;
import com.cyvelor.common.Logger;
import com.cyvelor.savedimages.SavedFilesActivity;
import com.cyvelor.savedimages.MediaViewModel;
import com.cyvelor.savedimages.AppPreferences;
import com.cyvelor.savedimages.ShareIntents;
import com.cyvelor.savedimages.FileListViewModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import compat.ApiLevelUtils;

public class SavedFilesFragmentAdmob extends com.cyvelor.savedimages.SavedFilesFragment {

    /**
     * Banner id read from AppPreferences in onCreateView; null or empty means no banner is
     * requested.
     */
    String adUnitId;

    public SavedFilesFragmentAdmob()  {
        System.out.println("ok");
    }

    @Override
    public void onItemClick(View view, int position, String filename) {
        // The host activity can be null when the fragment is detached; the tap is then ignored.
        SavedFilesActivity parent = getSavedFilesActivity();
        if(parent == null)
            return;
        // While selection mode is on, a tap opens nothing here.
        if(adapter.isSelectionMode() == false) {
            // The ".mp4" test is case-sensitive: "a.mp4" goes to the viewer, but "a.MP4" goes to
            // the editor when the embedded editor is enabled.
            if(AppPreferences.isEmbeddedImageEditor(parent) && !filename.endsWith(".mp4")) {
                SavedFilesActivityAdmob.openImageEditorForPath(parent, filename);
            }
            else {
                // Viewer failures are only logged, so a file with no handling app does not crash
                // the list.
                try {
                    ShareIntents.viewFile(parent, filename);
                } catch (Exception e) {
                    Logger.error("open file err:", e);
                }
            }
        }
    }

    @Override
    public void onItemOpen(View view, Uri uri, boolean isVideo) {
        SavedFilesActivity parent = getSavedFilesActivity();
        if(parent == null)
            return;
        if(adapter.isSelectionMode() == false) {
            // Videos always go to the viewer, even when the embedded editor is enabled.
            if(!isVideo && AppPreferences.isEmbeddedImageEditor(parent)) {
                SavedFilesActivityAdmob.openImageEditor(parent, uri);
            }
            else {
                ShareIntents.viewUri(parent, uri);
            }
        }
    }

    /**
     * Holds the current banner so onDestroyView can release it.
     */
    AdView adView;
    private void loadBannerAd() {
        // The id must contain "pub"; an id such as "ca-app-pub-…" passes, and any other id
        // silently shows no banner.
        if (adUnitId != null && adUnitId.indexOf("pub") >= 0) {
            adView = new AdView(getContext());
            adView.setAdUnitId(adUnitId);
            // Clearing the container first keeps a reload from stacking a second banner.
            binding.bannerContainer.removeAllViews();
            binding.bannerContainer.addView(adView);

            AdSize adSize = AdUtils.getAdSize(getActivity(), binding.bannerContainer);
            adView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Reserves the ad's height up front so the layout keeps room for the banner while it
            // loads.
            binding.bannerContainer.setMinimumHeight(adSize.getHeightInPixels(getActivity()));
        }
    }

    private void scheduleBannerAd() {
        if(adUnitId == null  || TextUtils.isEmpty(adUnitId))
            return;
        adView = null;
        // Posting defers the load until the view is attached, so the container exists when AdUtils
        // sizes the ad from it.
        binding.bannerContainer.post(() -> loadBannerAdSafely());
    }

    private void loadBannerAdSafely() {
        // Any Throwable is swallowed, so an ad failure leaves the banner empty instead of crashing
        // the screen.
        try {
            loadBannerAd();
        }
        catch(Throwable ex) {
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        if(adapter == null)
            return false;
        // Back first leaves selection mode and consumes the event; only a second back reaches the
        // activity.
        if(adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isMultiSelectionMode() {
        if(adapter == null)
            return false;
        return adapter.isSelectionMode();
    }

    @Override
    public void setMultiSelectionMode(boolean multiSelectionMode) {
        if(adapter == null)
            return;
        adapter.setSelectionMode(multiSelectionMode);
    }

    @Override
    public void selectAll() {
        if(adapter == null)
            return;
        adapter.selectAll();
    }

    @Override
    public void unselectAll() {
        if(adapter == null)
            return;
        adapter.clearSelection();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adUnitId = AppPreferences.getBannerId(getContext());
        scheduleBannerAd();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroys the banner before the base class tears down the view, then clears the field so
        // a later view gets a fresh one.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view model type follows scoped storage, as in the base fragment. Data reloads on every resume.
        if(ApiLevelUtils.isScopedStorage()) {
            // The cast must match the view model type the base fragment chose with the same check;
            // a mismatch throws ClassCastException.
            MediaViewModel model = (MediaViewModel)viewModel;
            model.getCursorData().reload();
        }
        else {
            FileListViewModel model = (FileListViewModel)viewModel;
            model.getFileList().loadFiles();
        }
    }
}
