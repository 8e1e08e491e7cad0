/*
 * Hosts the saved-files list in an ad-supporting fragment and starts the image editor for a picked
 * item. Both static launchers pick the same editor: the ad-showing one only when ads are enabled
 * and a banner id is stored, otherwise the plain one. They differ in how the image is passed: one
 * sends a content URI plus the default save folder, the other sends a file path that serves as
 * both source and save target.
 */
package com.cyvelor.savedimagesadmob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvelor.savedimages.SavedFilesActivity;
import com.cyvelor.savedimages.AppPreferences;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;
import com.quadavik.imageeditorlibadmob.AdmobBannerStore;

public class SavedFilesActivityAdmob extends SavedFilesActivity {
    private static final String HIDDEN_FILES_FRAGMENT_TAG = "hidden_files_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so after recreation the restored fragment in fragment_holder is
        // replaced by a fresh one; the tag makes it findable later.
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(com.cyvelor.savedimages.R.id.fragment_holder, SavedFilesFragmentAdmob.class, null, HIDDEN_FILES_FRAGMENT_TAG)
                .commit();
        getSupportActionBar().setTitle(com.cyvelor.savedimages.R.string.saved_files);
    }

    public static void openImageEditor(Context context, Uri uri) {
        Intent intent;
        // The ad editor needs both conditions: ads enabled and a non-empty banner id. Failing
        // either one falls back to the plain editor.
        if (!EditorSettings.isAdEnabled(context) || TextUtils.isEmpty(AdmobBannerStore.getBannerId(context)))
            intent = new Intent(context, ImageEditActivity.class);
        else
            intent = new Intent(context, ImageEditActivityAdmob.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("extra_image_paths", uri.toString());
        // Both flags false tell the editor that the extras hold a URI string, not file-system
        // paths.
        intent.putExtra("extra_is_src_path", false);
        intent.putExtra("extra_is_des_path", false);
        intent.putExtra("default_save_path", AppPreferences.getSavedFilesDir(context));
        context.startActivity(intent);
    }

    public static void openImageEditorForPath(Context context, String path) {
        Intent intent;
        if (!EditorSettings.isAdEnabled(context) || TextUtils.isEmpty(AdmobBannerStore.getBannerId(context)))
            intent = new Intent(context, ImageEditActivity.class);
        else
            intent = new Intent(context, ImageEditActivityAdmob.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("extra_image_paths", path);
        // The same path is given as the save target, and both flags mark the values as file paths,
        // so no default save folder is passed.
        intent.putExtra("save_image_uri", path);
        intent.putExtra("extra_is_src_path", true);
        intent.putExtra("extra_is_des_path", true);
        context.startActivity(intent);
    }
}
