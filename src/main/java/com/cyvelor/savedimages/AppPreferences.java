/*
 * Keeps the app's user settings in one private SharedPreferences file, through static getter and
 * setter pairs that each take a Context. Getters return a built-in default when a key is unset.
 * Setters write with apply(), so the next getter sees the new value at once while the disk write
 * happens later. Color settings hold color resource ids that are turned into colors on read. The
 * only-images and only-videos setters keep those two flags from both being true.
 */
package com.cyvelor.savedimages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import util.ApiLevelUtils;

public class AppPreferences
{
    /**
     * Every accessor goes through here, so all keys share one settings file.
     */
    static SharedPreferences getPreferences(Context context)
    {
        // The application context keeps no activity reference.
        return context.getApplicationContext().
                getSharedPreferences("com.cyvelor.savedimages.settings", Context.MODE_PRIVATE);
    }

    private static final String popupThemeIdKey = "popup_theme_id";
    public static int getPopupThemeId(Context context)
    {
        return getPreferences(context).getInt(popupThemeIdKey, R.style.DefaultToolbarStyle);
    }
    public static void setPopupThemeId(Context context, int themeId)
    {
        getPreferences(context).edit().putInt(popupThemeIdKey, themeId).apply();
    }

    private static final String savedFilesDirKey = "saved_files_dir";
    public static String getSavedFilesDir(Context context)
    {
        // Under scoped storage the default is a path relative to the shared storage root,
        // "Download/SavedFiles/", the form MediaStore keeps in relative_path and
        // SavedFilesCursorLiveData matches against. Otherwise it is an absolute path that
        // FileListLiveData lists directly. A value stored by setSavedFilesDir replaces either
        // default as is, so it must be in the form the current mode expects.
        if (ApiLevelUtils.isScopedStorage())
        {
            String defaultDirName = Environment.DIRECTORY_DOWNLOADS + "/SavedFiles/";
            return getPreferences(context).getString(savedFilesDirKey, defaultDirName);
        }
        else
        {
            String defaultDirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SavedFiles/";
            return getPreferences(context).getString(savedFilesDirKey, defaultDirName);
        }
    }
    public static void setSavedFilesDir(Context context, String dir)
    {
        getPreferences(context).edit().putString(savedFilesDirKey, dir).apply();
    }

    /**
     * Turns a color resource id into a color, and uses the default resource when colorId throws
     * for any reason. A failure on the default resource itself is not caught and reaches the
     * caller.
     */
    private static int getColorOrDefault(Context context, int colorId, int defaultColorId)
    {
        try
        {
            return context.getResources().getColor(colorId);
        }
        catch (Exception e)
        {
            return context.getResources().getColor(defaultColorId);
        }
    }

    private static final String titleBgColorKey = "title_bg_color";
    /**
     * The stored int is read as a color resource id, not a color value; an int that is not a valid
     * resource id yields the default color.
     */
    public static int getTitleBgColor(Context context)
    {
        return getColorOrDefault(context, getPreferences(context).
                getInt(titleBgColorKey, R.color.default_title_bg_color), R.color.default_title_bg_color);
    }
    /**
     * Pass a color resource id here, since getTitleBgColor resolves the stored int with getColor;
     * the other color setters follow the same rule.
     */
    public static void setTitleBgColor(Context context, int color)
    {
        getPreferences(context).edit().putInt(titleBgColorKey, color).apply();
    }

    private static final String titleTextColorKey = "title_text_color";
    public static int getTitleTextColor(Context context)
    {
        return getColorOrDefault(context, getPreferences(context).
                getInt(titleTextColorKey, R.color.default_title_text_color), R.color.default_title_text_color);
    }
    public static void setTitleTextColor(Context context, int color)
    {
        getPreferences(context).edit().putInt(titleTextColorKey, color).apply();
    }

    private static final String viewBgColorKey = "view_bg_color";
    public static int getViewBgColor(Context context)
    {
        return getColorOrDefault(context, getPreferences(context).
                getInt(viewBgColorKey, R.color.default_bg_color), R.color.default_bg_color);
    }
    public static void setViewBgColor(Context context, int color)
    {
        getPreferences(context).edit().putInt(viewBgColorKey, color).apply();
    }

    private static final String viewBgResIdKey = "view_bg_res_id";
    public static void setViewBgResId(Context context, int viewBgResId)
    {
        getPreferences(context).edit().putInt(viewBgResIdKey, viewBgResId).apply();
    }
    public static int getViewBgResId(Context context)
    {
        // Returns -1 when no id has been stored, so callers can test for it before using the id.
        return getPreferences(context).getInt(viewBgResIdKey, -1);
    }


    private static final String onlyImagesKey = "only_images";
    public static boolean isOnlyImages(Context context)
    {
        return getPreferences(context).getBoolean(onlyImagesKey, false);
    }
    public static void setOnlyImages(Context context, boolean isOnly)
    {
        getPreferences(context).edit().putBoolean(onlyImagesKey, isOnly).apply();
        // Turning images-only on clears videos-only, and the nested call passes false, so it does
        // not call back here. For example, setOnlyImages(true) with videos-only on leaves
        // only_images true and only_videos false.
        if (isOnly)
            setOnlyVideos(context, false);
    }

    private static final String onlyVideosKey = "only_videos";
    public static boolean isOnlyVideos(Context context)
    {
        return getPreferences(context).getBoolean(onlyVideosKey, false);
    }
    public static void setOnlyVideos(Context context, boolean isOnly)
    {
        getPreferences(context).edit().putBoolean(onlyVideosKey, isOnly).apply();
        // Mirror of setOnlyImages: turning videos-only on turns images-only off, and the nested
        // false call stops there.
        if (isOnly)
            setOnlyImages(context, false);
    }

    private static final String bottomButtonBgColorKey = "bottom_button_bg_color";
    public static int getBottomButtonBgColor(Context context)
    {
        return getColorOrDefault(context, getPreferences(context).
                getInt(bottomButtonBgColorKey, R.color.default_bottom_button_bg_color), R.color.default_bottom_button_bg_color);
    }
    public static void setBottomButtonBgColor(Context context, int color)
    {
        getPreferences(context).edit().putInt(bottomButtonBgColorKey, color).apply();
    }

    private static final String bottomButtonTextColorKey = "bottom_button_text_color";
    public static int getBottomButtonTextColor(Context context)
    {
        return getColorOrDefault(context, getPreferences(context).
                getInt(bottomButtonTextColorKey, R.color.default_bottom_button_text_color), R.color.default_bottom_button_text_color);
    }
    public static void setBottomButtonTextColor(Context context, int color)
    {
        getPreferences(context).edit().putInt(bottomButtonTextColorKey, color).apply();
    }

    /**
     * The key text is what sits on the device, so changing it would lose stored values and reset
     * the setting to false.
     */
    private static final String embeddedImageEditorKey = "embeded_image_editor";
    public static boolean isEmbeddedImageEditor(Context context)
    {
        return getPreferences(context).getBoolean(embeddedImageEditorKey, false);
    }
    public static void setEmbeddedImageEditor(Context context, boolean isEmbedded)
    {
        getPreferences(context).edit().putBoolean(embeddedImageEditorKey, isEmbedded).apply();
    }

    private static final String embeddedVideoCutterKey = "embeded_video_cutter";
    public static boolean isEmbeddedVideoCutter(Context context)
    {
        return getPreferences(context).getBoolean(embeddedVideoCutterKey, false);
    }
    public static void setEmbeddedVideoCutter(Context context, boolean isEmbedded)
    {
        getPreferences(context).edit().putBoolean(embeddedVideoCutterKey, isEmbedded).apply();
    }

    private static final String bannerIdKey = "banner_id";
    public static String getBannerId(Context context)
    {
        // Returns null when no banner id has been stored.
        return getPreferences(context).getString(bannerIdKey, null);
    }
    public static void setBannerId(Context context, String bannerId)
    {
        getPreferences(context).edit().putString(bannerIdKey, bannerId).apply();
    }
}
