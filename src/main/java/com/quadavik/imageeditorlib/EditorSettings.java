/*
 * Stores and reads the image editor's persistent options in one private shared-preferences file,
 * which getSettingsPreferences fetches from the application context on every call. Each option is
 * a static setter and getter pair on a fixed key. Setters write with apply(), and getters return a
 * default when the key is absent. Ranges are enforced at write time, at read time or both,
 * sometimes by clamping to a bound and sometimes by replacing the value outright. A second
 * preferences file records pending file paths. Path helpers build save, sticker and temp
 * locations, picking a relative folder or an absolute external-storage folder by API level. Until
 * initMaxWidth has run, the maximum width that bounds new image sizes is the 4096 default.
 */
package com.quadavik.imageeditorlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import compat.ApiLevelUtils;
import com.quadavik.imageeditorlib.utils.DeviceUtils;

/**
 * Persistent editor settings stored in shared preferences.
 */
public class EditorSettings {

    public static final int HALF_TURN_DEGREES = 180;

    /**
     * Ends with a slash so a file name can be appended directly. It is returned bare as the
     * default save directory on Android Q and above. Below Q it is appended to the external
     * storage root, and ensurePicturesDirectory appends it to the internal files directory.
     */
    public static final String DEFAULT_PICTURES_SUBDIR = "Pictures/ImageEditor/";

    /**
     * Saved values are identified by these key strings, not by the constant names. Changing a
     * string leaves the old value unreachable, and the getter then falls back to its default.
     */
    public static final String KEY_STYLE_ALIGN = "style_align";
    public static final String KEY_STYLE_BOLD = "style_bold";
    public static final String KEY_STYLE_ITALIC = "style_italic";
    public static final String KEY_STYLE_UNDERLINE = "style_underline";

    public static final String KEY_STROKE_SIZE = "stroke_size";
    public static final String KEY_ERASER_SIZE = "eraser_size";

    /**
     * Read and written only through setStrokeColor and getStrokeColor; the key string must stay
     * exactly as it is for values already saved to be found.
     */
    private static final String KEY_STROK_COLOR = "strok_color";
    private static final String KEY_OVERLAY_COLOR = "overlay_color";
    private static final String KEY_OVERLAY_DEPTH = "overlay_depth";
    private static final String KEY_PIXELATE_SIZE_FLOAT = "pixelate_size_float";
    private static final String KEY_ARROW_SIZE = "arrow_size";
    /**
     * The crop, paint, mosaic and blur variants use separate keys, so each tool keeps its own
     * star, polygon and corner settings and changing one does not affect another.
     */
    private static final String KEY_STAR_ANGLE_COUNT_CROP = "star_angle_count_crop";
    private static final String KEY_STAR_INNER_RADIUS_CROP = "star_inner_radius_crop";
    private static final String KEY_POLYGON_ANGLE_COUNT_CROP = "polygon_angle_count_crop";
    private static final String KEY_STAR_ANGLE_COUNT_PAINT = "star_angle_count_paint";
    private static final String KEY_STAR_INNER_RADIUS_PAINT = "star_inner_radius_paint";
    private static final String KEY_RECTANGLE_CORNER_RADIUS_PAINT = "rectangle_corner_radius_paint";
    private static final String KEY_POLYGON_ANGLE_COUNT_PAINT = "polygon_angle_count_paint";

    private static final String KEY_RECTANGLE_CORNER_RADIUS_MOSAIC = "rectangle_corner_radius_mosaic";
    private static final String KEY_STAR_INNER_RADIUS_MOSAIC = "star_inner_radius_mosaic";
    private static final String KEY_STAR_ANGLE_COUNT_MOSAIC = "star_angle_count_mosaic";
    private static final String KEY_POLYGON_ANGLE_COUNT_MOSAIC = "polygon_angle_count_mosaic";
    public static final String KEY_BRUSH_SIZE_MOSAIC = "brush_size_mosaic";
    public static final String KEY_RADIUS_SIZE_MOSAIC = "radius_size_mosaic";

    private static final String KEY_RECTANGLE_CORNER_RADIUS_BLUR = "rectangle_corner_radius_blur";
    private static final String KEY_STAR_INNER_RADIUS_BLUR = "star_inner_radius_blur";
    private static final String KEY_STAR_ANGLE_COUNT_BLUR = "star_angle_count_blur";
    private static final String KEY_POLYGON_ANGLE_COUNT_BLUR = "polygon_angle_count_blur";
    public static final String KEY_BRUSH_SIZE_BLUR = "brush_size_blur";
    public static final String KEY_RADIUS_SIZE_BLUR = "radius_size_blur";
    /**
     * Lomo and light values are clamped to 0..100 both when written and when read. The stored key
     * string for the light radius differs in spelling from the constant name and must be kept as
     * is.
     */
    private static final String KEY_LOMO_RADIUS = "lomo_radius";
    private static final String KEY_LIGHT_X = "light_x";
    private static final String KEY_LIGHT_Y = "light_y";
    private static final String KEY_LIGHT_RADIUS = "light_ratius";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String KEY_TEXT_BACKGROUND_COLOR = "text_background_color";

    private static final String KEY_FILL_COLOR = "fill_color";
    private static final String KEY_MOTION_BLUR_X = "motion_blur_x";
    private static final String KEY_MOTION_BLUR_Y = "motion_blur_y";
    private static final String KEY_RELIEF_THRESHOLD = "relief_threshold";
    private static final String KEY_SKETCH_THRESHOLD = "sketch_threshold";
    private static final String KEY_HDR_THRESHOLD = "hdr_threshold";
    private static final String KEY_NEON_THRESHOLD = "neon_threshold";
    private static final String KEY_OIL_PAINTING_RADIUS = "oil_painting_radius";

    /**
     * Absent or removed, the save directory falls back to getDefaultSaveDirectory on each read.
     */
    private static final String KEY_SAVE_DIRECTORY = "save_directory";
    private static final String KEY_TOOL_BG_COLOR = "tool_bg_color";
    /**
     * Written only by initMaxWidth; there is no public setter, so getMaxWidth returns 4096 until
     * that method has run once.
     */
    private static final String KEY_MAX_WIDTH = "MAX_WIDTH";
    /**
     * One-shot flag. It is absent (read as true) before initMaxWidth first runs and is stored as
     * false afterwards, so later calls skip the computation.
     */
    private static final String KEY_INIT_WIDTH = "init_width";
    private static final String KEY_FINISH_WHEN_PAUSED = "finish_when_paused";
    private static final String KEY_OTHER_APPS_TIP = "other_apps_tip";
    private static final String KEY_NEW_IMAGE_WIDTH = "new_image_width";
    private static final String KEY_NEW_IMAGE_HEIGHT = "new_image_height";
    private static final String KEY_EDIT_BG_RES_ID = "edit_bg_res_id";
    private static final String KEY_SHOW_OPTIONS_WHEN_SAVE = "show_options_when_save";
    private static final String KEY_NEW_IMAGE_BACKGROUND = "new_image_background";
    private static final String KEY_JPG_IMAGE_QUALITY = "jpg_image_quality";
    /**
     * Holds a URI string, or is absent, in which case getDirtyImageUri returns null.
     */
    private static final String KEY_DIRTY_IMAGE_URI = "dirty_image_uri";
    private static final String KEY_PNG_COMPRESS_LEVEL = "png_compress_level";
    private static final String KEY_SAVE_IMAGE_FORMAT = "save_image_format";
    private static final String KEY_FIREBASE_INTEGRATED = "firebase_integrated";
    private static final String KEY_NEON_COLOR = "neon_color";
    private static final String KEY_TEXT_GLOW_SIZE = "text_glow_size";
    private static final String KEY_TEXT_SHADOW_COLOR = "text_shadow_color";
    private static final String KEY_TEXT_GLOW_COLOR = "text_glow_color";
    private static final String KEY_TEXT_GLOW_TYPE = "text_glow_type";
    private static final String KEY_SHARED_AUTHORITY = "shared_autority";
    private static final String KEY_AD_ENABLED = "ad_enabled";

    /**
     * Starts from the app-specific external pictures directory and uses it only when this call
     * succeeds in creating it. Otherwise the result is the internal files directory plus
     * DEFAULT_PICTURES_SUBDIR, created if missing. getExternalFilesDir can return null when
     * external storage is unavailable, and getAbsolutePath would then throw a
     * NullPointerException.
     */
    private static String ensurePicturesDirectory(Context context) {
        String defaultPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File defaultPathFile = new File(defaultPath);
        // Falls back to internal storage when the directory already exists or cannot be created
        boolean useFallback = defaultPathFile.exists() || !defaultPathFile.mkdirs();
        if (useFallback) {
            // The slash is needed because getAbsolutePath has no trailing separator, and
            // DEFAULT_PICTURES_SUBDIR has no leading one.
            defaultPath = context.getFilesDir().getAbsolutePath() + "/";
            defaultPath += DEFAULT_PICTURES_SUBDIR;
            defaultPathFile = new File(defaultPath);
            if (!defaultPathFile.exists()) {
                defaultPathFile.mkdirs();
            }
        }
        return defaultPath;
    }

    /**
     * Like every setter in this class, this writes through apply(). The in-memory preferences
     * change at once and the disk write happens in the background, so a getter called right after
     * sees the new value.
     */
    public static void setStyleAlign(Context context, int align) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STYLE_ALIGN, align).apply();
    }

    public static void setStyleBold(Context context, boolean bold) {
        EditorSettings.getSettingsPreferences(context).edit().putBoolean(KEY_STYLE_BOLD, bold).apply();
    }

    public static void setStyleItalic(Context context, boolean italic) {
        EditorSettings.getSettingsPreferences(context).edit().putBoolean(KEY_STYLE_ITALIC, italic).apply();
    }

    public static void setStyleUnderline(Context context, boolean underline) {
        EditorSettings.getSettingsPreferences(context).edit().putBoolean(KEY_STYLE_UNDERLINE, underline).apply();
    }

    public static void setStrokeSize(Context context, int size) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STROKE_SIZE, size).apply();
    }

    /**
     * Any int is accepted. getStrokeColor returns it unchanged, or Color.RED when nothing has been
     * stored.
     */
    public static void setStrokeColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STROK_COLOR, color).apply();
    }

    public static void setEraserSize(Context context, int size) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_ERASER_SIZE, size).apply();
    }

    /**
     * Stores any value, including negatives; getRectangleCornerRadius_paint clamps it to 0..50
     * when it is read.
     */
    public static void setRectangleCornerRadius_paint(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_RECTANGLE_CORNER_RADIUS_PAINT, r).apply();
    }

    /**
     * Stored and read without any range check, so 0 or a negative count round-trips unchanged; the
     * getter default is 5.
     */
    public static void setPolygonAngleCount_crop(Context context, int n) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_POLYGON_ANGLE_COUNT_CROP, n).apply();
    }

    public static void setStarAngleCount_crop(Context context, int n) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STAR_ANGLE_COUNT_CROP, n).apply();
    }

    public static void setStarInnerRadius_crop(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STAR_INNER_RADIUS_CROP, r).apply();
    }

    /**
     * Stored unchecked. getArrowSize clamps on read, so a stored 5 reads back as 10 and a stored
     * 300 as 100.
     */
    public static void setArrowSize(Context context, int w) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_ARROW_SIZE, w).apply();
    }

    public static void setOverlayColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_OVERLAY_COLOR, color).apply();
    }

    /**
     * Any int is stored; the getter returns it unchanged, with a default of 0.
     */
    public static void setOverlayDepth(Context context, int depth) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_OVERLAY_DEPTH, depth).apply();
    }

    /**
     * Stored without a check. getPixelateSize turns anything outside 0..10 into 0 instead of
     * clamping it, so a stored 12.5 reads back as 0, not 10.
     */
    public static void setPixelateSize_float(Context context, float size) {
        EditorSettings.getSettingsPreferences(context).edit().putFloat(KEY_PIXELATE_SIZE_FLOAT, size).apply();
    }

    public static void setPolygonAngleCount_paint(Context context, int n) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_POLYGON_ANGLE_COUNT_PAINT, n).apply();
    }

    public static void setRectangleCornerRadius_mosaic(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_RECTANGLE_CORNER_RADIUS_MOSAIC, r).apply();
    }

    public static void setStarInnerRadius_paint(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STAR_INNER_RADIUS_PAINT, r).apply();
    }

    public static void setStarInnerRadius_mosaic(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STAR_INNER_RADIUS_MOSAIC, r).apply();
    }

    public static void setStarAngleCount_paint(Context context, int n) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STAR_ANGLE_COUNT_PAINT, n).apply();
    }

    public static void setStarAngleCount_mosaic(Context context, int n) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STAR_ANGLE_COUNT_MOSAIC, n).apply();
    }

    /**
     * Stored unchecked; getBrushSize_mosaic returns it as is, with a default of 30.
     */
    public static void setBrushSize_mosaic(Context context, int size) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_BRUSH_SIZE_MOSAIC, size).apply();
    }

    /**
     * Values outside 1..10 are replaced by 5 rather than
     * clamped to the nearest bound, so 12 is stored as 5, not 10.
     */
    public static void setRadiusSize_mosaic(Context context, int r) {
        if (r < 1 || r > 10) {
            r = 5;
        }
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_RADIUS_SIZE_MOSAIC, r).apply();
    }

    public static void setPolygonAngleCount_mosaic(Context context, int n) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_POLYGON_ANGLE_COUNT_MOSAIC, n).apply();
    }

    public static void setRectangleCornerRadius_blur(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_RECTANGLE_CORNER_RADIUS_BLUR, r).apply();
    }

    public static void setStarAngleCount_blur(Context context, int n) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STAR_ANGLE_COUNT_BLUR, n).apply();
    }

    public static void setStarInnerRadius_blur(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_STAR_INNER_RADIUS_BLUR, r).apply();
    }

    public static void setPolygonAngleCount_blur(Context context, int n) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_POLYGON_ANGLE_COUNT_BLUR, n).apply();
    }

    public static void setBrushSize_blur(Context context, int size) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_BRUSH_SIZE_BLUR, size).apply();
    }

    /**
     * Uses the same replace-with-5 rule as the mosaic setter. getRadiusSize_blur reads the value
     * with no check, so the 1..10 range holds only for values written through this setter.
     */
    public static void setRadiusSize_blur(Context context, int r) {
        if (r < 1 || r > 10) {
            r = 5;
        }
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_RADIUS_SIZE_BLUR, r).apply();
    }

    /**
     * Clamped before it is stored and clamped again on read: 150 is stored as 100 and -5 as 0. The
     * same holds for the three light setters below.
     */
    public static void setLomoRadius(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_LOMO_RADIUS, clampInt(r, 0, 100)).apply();
    }

    public static void setLightX(Context context, int x) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_LIGHT_X, clampInt(x, 0, 100)).apply();
    }

    public static void setLightY(Context context, int y) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_LIGHT_Y, clampInt(y, 0, 100)).apply();
    }

    public static void setLightRadius(Context context, int r) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_LIGHT_RADIUS, clampInt(r, 0, 100)).apply();
    }

    /**
     * The size is clamped between EditorDimens getMinTextSize() and getMaxTextSize(). The getter's
     * default, getIconSize(), is not clamped.
     */
    public static void setTextSize(Context context, int size) {
        int minSize = EditorDimens.getInstance().getMinTextSize();
        int maxSize = EditorDimens.getInstance().getMaxTextSize();
        if (size < minSize) size = minSize;
        else if (size > maxSize) size = maxSize;
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_TEXT_SIZE, size).apply();
    }

    public static void setTextColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_TEXT_COLOR, color).apply();
    }

    public static void setTextBackgroundColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_TEXT_BACKGROUND_COLOR, color).apply();
    }

    public static void setFillColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_FILL_COLOR, color).apply();
    }

    /**
     * Stored unchecked. getMotionBlurX replaces any value outside 0..10 with 0, so 10.5 reads back
     * as 0.
     */
    public static void setMotionBlurX(Context context, float x) {
        EditorSettings.getSettingsPreferences(context).edit().putFloat(KEY_MOTION_BLUR_X, x).apply();
    }

    public static void setMotionBlurY(Context context, float y) {
        EditorSettings.getSettingsPreferences(context).edit().putFloat(KEY_MOTION_BLUR_Y, y).apply();
    }

    /**
     * Clamped to 0..100 on write and again on read, like the sketch, HDR, neon and oil-painting
     * setters that follow.
     */
    public static void setReliefThreshold(Context context, int thresh) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_RELIEF_THRESHOLD, clampInt(thresh, 0, 100)).apply();
    }

    public static void setSketchThreshold(Context context, int thresh) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_SKETCH_THRESHOLD, clampInt(thresh, 0, 100)).apply();
    }

    public static void setHdrThreshold(Context context, int thresh) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_HDR_THRESHOLD, clampInt(thresh, 0, 100)).apply();
    }

    public static void setNeonThreshold(Context context, int thresh) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_NEON_THRESHOLD, clampInt(thresh, 0, 100)).apply();
    }

    public static void setOilPaintingRadius(Context context, int radius) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_OIL_PAINTING_RADIUS, clampInt(radius, 0, 100)).apply();
    }

    /**
     * Stores a resource id as a plain int. getEditBgResId falls back to R.drawable.edit_bg when
     * none is stored.
     */
    public static void setEditBgResId(Context context, int resId) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_EDIT_BG_RES_ID, resId).apply();
    }

    /**
     * Per SharedPreferences.Editor, a null path removes the key, so getSaveDirectory returns the
     * default directory again.
     */
    public static void setSaveDirectory(Context context, String path) {
        EditorSettings.getSettingsPreferences(context).edit().putString(KEY_SAVE_DIRECTORY, path).apply();
    }

    public static void setToolBgColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_TOOL_BG_COLOR, color).apply();
    }

    public static void setFinishWhenPaused(Context context, boolean finish) {
        EditorSettings.getSettingsPreferences(context).edit().putBoolean(KEY_FINISH_WHEN_PAUSED, finish).apply();
    }

    /**
     * The getter defaults to true, so ads count as enabled until this stores false.
     */
    public static void setAdEnabled(Context context, boolean enabled) {
        EditorSettings.getSettingsPreferences(context).edit().putBoolean(KEY_AD_ENABLED, enabled).apply();
    }

    public static void setOtherAppsTip(Context context, boolean tip) {
        EditorSettings.getSettingsPreferences(context).edit().putBoolean(KEY_OTHER_APPS_TIP, tip).apply();
    }

    public static void setNewImageWidth(Context context, int w) {
        // Bounded by getMaxWidth, which this method reads on each call. With the 4096 default,
        // 5000 is stored as 4096 and 0 as 1. The height setter below uses the same width bound.
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_NEW_IMAGE_WIDTH, clampInt(w, 1, getMaxWidth(context))).apply();
    }

    public static void setNewImageHeight(Context context, int h) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_NEW_IMAGE_HEIGHT, clampInt(h, 1, getMaxWidth(context))).apply();
    }

    public static void setShowOptionsWhenSave(Context context, boolean show) {
        EditorSettings.getSettingsPreferences(context).edit().putBoolean(KEY_SHOW_OPTIONS_WHEN_SAVE, show).apply();
    }

    public static void setNewImageBackground(Context context, int background) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_NEW_IMAGE_BACKGROUND, background).apply();
    }

    /**
     * Stored in 1..10, with a getter default of 7.
     */
    public static void setJpgImageQuality(Context context, int quality) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_JPG_IMAGE_QUALITY, clampInt(quality, 1, 10)).apply();
    }

    /**
     * Null removes the key, after which getDirtyImageUri returns null.
     */
    public static void setDirtyImageUri(Context context, String uri) {
        EditorSettings.getSettingsPreferences(context).edit().putString(KEY_DIRTY_IMAGE_URI, uri).apply();
    }

    /**
     * Stored in 0..9, with a getter default of 3.
     */
    public static void setPngCompressLevel(Context context, int level) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_PNG_COMPRESS_LEVEL, clampInt(level, 0, 9)).apply();
    }

    /**
     * Only 0 and 1 survive: 7 becomes 1 and -2 becomes 0. The path builders below choose .png for
     * 0 and .jpg for any other value.
     */
    public static void setSaveImageFormat(Context context, int format) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_SAVE_IMAGE_FORMAT, clampInt(format, 0, 1)).apply();
    }

    public static void setFirebaseIntegrated(Context context, boolean integrated) {
        EditorSettings.getSettingsPreferences(context).edit().putBoolean(KEY_FIREBASE_INTEGRATED, integrated).apply();
    }

    public static void setNeonColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_NEON_COLOR, color).apply();
    }

    /**
     * Negative sizes become 0, and sizes above EditorDimens getMaxGlowSize() become that size. The
     * getter returns the stored value unchecked.
     */
    public static void setTextGlowSize(Context context, float size) {
        float maxGlowSize = EditorDimens.getInstance().getMaxGlowSize();
        if (size < 0f) {
            size = 0f;
        } else if (size > maxGlowSize) {
            size = maxGlowSize;
        }
        EditorSettings.getSettingsPreferences(context).edit().putFloat(KEY_TEXT_GLOW_SIZE, size).apply();
    }

    public static void setTextShadowColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_TEXT_SHADOW_COLOR, color).apply();
    }

    public static void setTextGlowColor(Context context, int color) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_TEXT_GLOW_COLOR, color).apply();
    }

    /**
     * Limited to 0..2, both here and in the getter.
     */
    public static void setTextGlowType(Context context, int type) {
        EditorSettings.getSettingsPreferences(context).edit().putInt(KEY_TEXT_GLOW_TYPE, clampInt(type, 0, 2)).apply();
    }

    /**
     * Stored as given; getSharedAuthority returns null when nothing is stored.
     */
    public static void setSharedAuthority(Context context, String authority) {
        EditorSettings.getSettingsPreferences(context).edit().putString(KEY_SHARED_AUTHORITY, authority).apply();
    }

    /**
     * The three style flags default to false and are returned unchanged.
     */
    public static boolean isStyleBold(Context context) {

        return getSettingsPreferences(context).getBoolean(KEY_STYLE_BOLD, false);
    }

    public static boolean isStyleItalic(Context context) {

        return getSettingsPreferences(context).getBoolean(KEY_STYLE_ITALIC, false);
    }

    public static boolean isStyleUnderline(Context context) {

        return getSettingsPreferences(context).getBoolean(KEY_STYLE_UNDERLINE, false);
    }

    public static int getStrokeSize(Context context) {

        // Default 3 and no clamping; getEraserSize works the same way with a default of 8.
        return getSettingsPreferences(context).getInt(KEY_STROKE_SIZE, 3);
    }

    public static int getEraserSize(Context context) {

        return getSettingsPreferences(context).getInt(KEY_ERASER_SIZE, 8);
    }

    public static int getRectangleCornerRadius_paint(Context context) {

        // The default is 10. Reads are clamped to 0..50 while the setter
        // stores any value. The mosaic and blur variants follow the same rule.
        int radius = getSettingsPreferences(context).getInt(KEY_RECTANGLE_CORNER_RADIUS_PAINT, 10);

        return clampInt(radius, 0, 50);
    }

    public static int getPolygonAngleCount_crop(Context context) {

        return getSettingsPreferences(context).getInt(KEY_POLYGON_ANGLE_COUNT_CROP, 5);
    }

    public static int getStarAngleCount_crop(Context context) {

        return getSettingsPreferences(context).getInt(KEY_STAR_ANGLE_COUNT_CROP, 5);
    }

    public static int getStarInnerRadius_crop(Context context) {

        // Read without a range check; the default inner radius is 40 for every tool variant.
        return getSettingsPreferences(context).getInt(KEY_STAR_INNER_RADIUS_CROP, 40);
    }

    public static int getArrowSize(Context context) {

        // The default is 50, and reads are clamped to 10..100.
        return clampInt(getSettingsPreferences(context).getInt(KEY_ARROW_SIZE, 50), 10, 100);
    }

    public static int getOverlayColor(Context context) {

        // Color.RED is the fallback for the overlay, text, stroke, neon and glow colours alike.
        return getSettingsPreferences(context).getInt(KEY_OVERLAY_COLOR, Color.RED);
    }

    public static int getOverlayDepth(Context context) {

        return getSettingsPreferences(context).getInt(KEY_OVERLAY_DEPTH, 0);
    }

    public static float getPixelateSize(Context context) {

        // Default 2. A value outside 0..10 is replaced by 0 rather than moved to the nearest
        // bound: a stored -1 or 11 both read as 0.
        float size = getSettingsPreferences(context).getFloat(KEY_PIXELATE_SIZE_FLOAT, 2f);
        float minClamp = 0f;
        float maxClamp = 10f;

        if (size < minClamp || size > maxClamp) {
            size = 0f;
        }

        return size;
    }

    public static int getPolygonAngleCount_paint(Context context) {

        return getSettingsPreferences(context).getInt(KEY_POLYGON_ANGLE_COUNT_PAINT, 5);
    }

    public static int getRectangleCornerRadius_mosaic(Context context) {

        int radius = getSettingsPreferences(context).getInt(KEY_RECTANGLE_CORNER_RADIUS_MOSAIC, 10);

        return clampInt(radius, 0, 50);
    }

    public static int getStarInnerRadius_paint(Context context) {

        return getSettingsPreferences(context).getInt(KEY_STAR_INNER_RADIUS_PAINT, 40);
    }

    public static int getStarInnerRadius_mosaic(Context context) {

        return getSettingsPreferences(context).getInt(KEY_STAR_INNER_RADIUS_MOSAIC, 40);
    }

    public static int getStarAngleCount_paint(Context context) {

        return getSettingsPreferences(context).getInt(KEY_STAR_ANGLE_COUNT_PAINT, 5);
    }

    public static int getStarAngleCount_mosaic(Context context) {

        return getSettingsPreferences(context).getInt(KEY_STAR_ANGLE_COUNT_MOSAIC, 5);
    }

    public static int getBrushSize_mosaic(Context context) {

        return getSettingsPreferences(context).getInt(KEY_BRUSH_SIZE_MOSAIC, 30);
    }

    public static int getRadiusSize_mosaic(Context context) {

        // Returned unchecked; only setRadiusSize_mosaic keeps the value in 1..10.
        return getSettingsPreferences(context).getInt(KEY_RADIUS_SIZE_MOSAIC, 5);
    }

    public static int getPolygonAngleCount_mosaic(Context context) {

        return getSettingsPreferences(context).getInt(KEY_POLYGON_ANGLE_COUNT_MOSAIC, 5);
    }

    public static int getRectangleCornerRadius_blur(Context context) {

        int radius = getSettingsPreferences(context).getInt(KEY_RECTANGLE_CORNER_RADIUS_BLUR, 10);

        return clampInt(radius, 0, 50);
    }

    public static int getStarAngleCount_blur(Context context) {

        return getSettingsPreferences(context).getInt(KEY_STAR_ANGLE_COUNT_BLUR, 5);
    }

    public static int getStarInnerRadius_blur(Context context) {

        return getSettingsPreferences(context).getInt(KEY_STAR_INNER_RADIUS_BLUR, 40);
    }

    public static int getPolygonAngleCount_blur(Context context) {

        return getSettingsPreferences(context).getInt(KEY_POLYGON_ANGLE_COUNT_BLUR, 5);
    }

    public static int getBrushSize_blur(Context context) {

        return getSettingsPreferences(context).getInt(KEY_BRUSH_SIZE_BLUR, 30);
    }

    public static int getRadiusSize_blur(Context context) {

        return getSettingsPreferences(context).getInt(KEY_RADIUS_SIZE_BLUR, 5);
    }

    public static int getLomoRadius(Context context) {

        // Default 50, clamped to 0..100, so a value stored by other means, such as 120, reads back
        // as 100.
        return clampInt(getSettingsPreferences(context).getInt(KEY_LOMO_RADIUS, 50), 0, 100);
    }

    public static int getLightX(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_LIGHT_X, 50), 0, 100);
    }

    public static int getLightY(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_LIGHT_Y, 50), 0, 100);
    }

    public static int getLightRadius(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_LIGHT_RADIUS, 50), 0, 100);
    }

    public static int getTextSize(Context context) {

        // Java evaluates the default argument first, so EditorDimens.getInstance() is called even
        // when a size is stored.
        return getSettingsPreferences(context).getInt(KEY_TEXT_SIZE, EditorDimens.getInstance().getIconSize());
    }

    public static int getTextColor(Context context) {

        return getSettingsPreferences(context).getInt(KEY_TEXT_COLOR, Color.RED);
    }

    public static int getTextBackgroundColor(Context context) {

        return getSettingsPreferences(context).getInt(KEY_TEXT_BACKGROUND_COLOR, 0xFFFFFF);
    }

    public static int getFillColor(Context context) {

        return getSettingsPreferences(context).getInt(KEY_FILL_COLOR, Color.BLUE);
    }

    public static int getStrokeColor(Context context) {

        return getSettingsPreferences(context).getInt(KEY_STROK_COLOR, Color.RED);
    }

    public static float getMotionBlurX(Context context) {

        // Default 3. Anything outside 0..10 becomes 0, so a stored 10.5 reads back as 0.
        float motion = getSettingsPreferences(context).getFloat(KEY_MOTION_BLUR_X, 3f);
        float minClamp = 0f;
        float maxClamp = 10f;

        if (motion < minClamp || motion > maxClamp) {
            motion = 0f;
        }

        return motion;
    }

    public static float getMotionBlurY(Context context) {

        // The Y offset defaults to 0, not 3, and uses the same rule of replacing out-of-range
        // values with 0.
        float motion = getSettingsPreferences(context).getFloat(KEY_MOTION_BLUR_Y, 0f);
        float minClamp = 0f;
        float maxClamp = 10f;
        if (motion < minClamp || motion > maxClamp) {
            motion = 0f;
        }

        return motion;
    }

    public static int getReliefThreshold(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_RELIEF_THRESHOLD, 50), 0, 100);
    }

    public static int getSketchThreshold(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_SKETCH_THRESHOLD, 50), 0, 100);
    }

    public static int getHdrThreshold(Context context) {

        // Defaults to 30, unlike the relief, sketch, neon and oil-painting values, which default
        // to 50.
        return clampInt(getSettingsPreferences(context).getInt(KEY_HDR_THRESHOLD, 30), 0, 100);
    }

    public static int getNeonThreshold(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_NEON_THRESHOLD, 50), 0, 100);
    }

    public static int getOilPaintingRadius(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_OIL_PAINTING_RADIUS, 50), 0, 100);
    }

    public static String getCustomStickersDir(Context context) {

        // Always returns this path without a trailing slash. If a regular file occupies it, the
        // file is deleted, but the directory itself is not created here.
        String filesDir = context.getFilesDir().getAbsolutePath() + "/CustomStickers";
        File filesDirFile = new File(filesDir);
        if (filesDirFile.exists()) {
            if (!filesDirFile.isDirectory()) {
                filesDirFile.delete();
            }
        }
        return filesDir;
    }

    public static int getEditBgResId(Context context) {

        return getSettingsPreferences(context).getInt(KEY_EDIT_BG_RES_ID, R.drawable.edit_bg);
    }

    public static String getSaveDirectory(Context context) {

        // The default is computed on every call, even when a path is stored. Below Android Q this
        // tries to create the default folder on each read. A stored path is returned without
        // checking that it exists.
        return getSettingsPreferences(context).getString(KEY_SAVE_DIRECTORY, getDefaultSaveDirectory(context));
    }

    public static int getToolBgColor(Context context) {

        // The default is an opaque colour, with 0xFF in the alpha byte.
        return getSettingsPreferences(context).getInt(KEY_TOOL_BG_COLOR, 0xFF256985);
    }

    public static int getStyleAlign(Context context) {
        return getSettingsPreferences(context).getInt(KEY_STYLE_ALIGN, 0);
    }

    public static int getMaxWidth(Context context) {

        // Returns 4096 until initMaxWidth stores the device-derived value, which lies in
        // 2048..4096.
        return getSettingsPreferences(context).getInt(KEY_MAX_WIDTH, 4096);
    }

    public static boolean isFinishWhenPaused(Context context) {

        return getSettingsPreferences(context).getBoolean(KEY_FINISH_WHEN_PAUSED, false);
    }

    public static boolean isAdEnabled(Context context) {

        // The ad and other-apps tip flags both default to true.
        return getSettingsPreferences(context).getBoolean(KEY_AD_ENABLED, true);
    }

    public static boolean isOtherAppsTip(Context context) {

        return getSettingsPreferences(context).getBoolean(KEY_OTHER_APPS_TIP, true);
    }

    public static int getNewImageWidth(Context context) {

        // Default 2048. It is clamped to 1..getMaxWidth() on read as well as on write, so a value
        // saved under a larger earlier maximum is cut down to the current maximum.
        return clampInt(getSettingsPreferences(context).getInt(KEY_NEW_IMAGE_WIDTH, 2048), 1, getMaxWidth(context));
    }

    public static int getNewImageHeight(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_NEW_IMAGE_HEIGHT, 2048), 1, getMaxWidth(context));
    }

    public static boolean isShowOptionsWhenSave(Context context) {

        return getSettingsPreferences(context).getBoolean(KEY_SHOW_OPTIONS_WHEN_SAVE, true);
    }

    public static int getNewImageBackground(Context context) {

        return getSettingsPreferences(context).getInt(KEY_NEW_IMAGE_BACKGROUND, Color.WHITE);
    }

    public static int getJpgImageQuality(Context context) {

        return clampInt(getSettingsPreferences(context).getInt(KEY_JPG_IMAGE_QUALITY, 7), 1, 10);
    }

    public static String getDirtyImageUri(Context context) {

        return getSettingsPreferences(context).getString(KEY_DIRTY_IMAGE_URI, null);
    }

    public static int getPngCompressLevel(Context context) {

        // Default 3, clamped to 0..9 even when the value was stored by other means.
        return clampInt(getSettingsPreferences(context).getInt(KEY_PNG_COMPRESS_LEVEL, 3), 0, 9);
    }

    public static int getSaveImageFormat(Context context) {

        // Default 0, which selects the .png paths in getTempFilePath and buildOutputPath.
        return clampInt(getSettingsPreferences(context).getInt(KEY_SAVE_IMAGE_FORMAT, 0), 0, 1);
    }

    public static boolean isFirebaseIntegrated(Context context) {

        return getSettingsPreferences(context).getBoolean(KEY_FIREBASE_INTEGRATED, false);
    }

    public static int getNeonColor(Context context) {

        return getSettingsPreferences(context).getInt(KEY_NEON_COLOR, Color.RED);
    }

    public static float getTextGlowSize(Context context) {

        return getSettingsPreferences(context).getFloat(KEY_TEXT_GLOW_SIZE, 0f);
    }

    public static int getTextShadowColor(Context context) {

        return getSettingsPreferences(context).getInt(KEY_TEXT_SHADOW_COLOR, 0xFF808080);
    }

    public static int getTextGlowColor(Context context) {

        return getSettingsPreferences(context).getInt(KEY_TEXT_GLOW_COLOR, Color.RED);
    }

    public static int getTextGlowType(Context context) {

        int type = getSettingsPreferences(context).getInt(KEY_TEXT_GLOW_TYPE, 0);
        return clampInt(type, 0, 2);
    }

    public static String getSharedAuthority(Context context) {

        // Null means no authority has been stored.
        return getSettingsPreferences(context).getString(KEY_SHARED_AUTHORITY, null);
    }

    public static SharedPreferences getPendingPreferences(Context context) {

        // Uses a separate file named after the package, distinct from the settings file. Its keys
        // are file paths rather than option names.
        return context.getSharedPreferences(context.getPackageName() + "_PendingFile", Context.MODE_PRIVATE);
    }

    /**
     * The path is both key and value, so the file works as a set: adding the same path twice
     * leaves one entry. Null and empty paths are ignored.
     */
    public static void addPendingFile(Context context, String filePath) {

        if (TextUtils.isEmpty(filePath)) {

            return;
        }

        getPendingPreferences(context).edit().putString(filePath, filePath).apply();
    }

    /**
     * Removing a path that is absent does nothing; null and empty paths are skipped.
     */
    public static void removePendingFile(Context context, String filePath) {

        if (TextUtils.isEmpty(filePath)) {

            return;
        }

        getPendingPreferences(context).edit().remove(filePath).apply();
    }

    /**
     * Returns false for null or empty input without reading the preferences.
     */
    public static boolean hasPendingFile(Context context, String filePath) {

        if (TextUtils.isEmpty(filePath)) {

            return false;
        }

        if (getPendingPreferences(context).contains(filePath)) {
            return true;
        }

        return false;
    }

    /**
     * Computes the maximum image width once per install. After the first run, the false flag makes
     * later calls do nothing, so the stored maximum is not recomputed even if the device changes.
     */
    public static void initMaxWidth(Context context) {

        SharedPreferences preferences = getSettingsPreferences(context);
        boolean init = preferences.getBoolean(KEY_INIT_WIDTH, true);
        int halfTextureSize;

        if (init) {

            // Half of the maximum texture size, kept within 2048..4096
            halfTextureSize = DeviceUtils.getMaxTextureSize() / 2;
            // For example, a maximum texture size of 16384 halves to 8192 and is lowered to 4096,
            // 2048 halves to 1024 and is raised to 2048, and 6000 halves to 3000 and is kept.
            if (halfTextureSize > 4096) {
                halfTextureSize = 4096;
            } else if (halfTextureSize < 2048) {
                halfTextureSize = 2048;
            }
            // The value is written before the flag, each with its own editor and apply() call.
            preferences.edit().putInt(KEY_MAX_WIDTH, halfTextureSize).apply();
            preferences.edit().putBoolean(KEY_INIT_WIDTH, false).apply();
        }
    }

    /**
     * Joins the platform's standard pictures directory name with DEFAULT_PICTURES_SUBDIR, giving a
     * path relative to the shared storage root rather than an absolute one.
     */
    public static String getRelativePicturesPath() {

        return Environment.DIRECTORY_PICTURES + "/" + DEFAULT_PICTURES_SUBDIR;
    }

    public static String getDefaultSaveDirectory(Context context) {
        // On Q and above, the relative subfolder is returned without touching the filesystem.
        // Below Q, the absolute path under the external storage root is returned after removing
        // any plain file at that path and attempting mkdirs, whose result is ignored.
        if (ApiLevelUtils.isAndroidQOrAbove()) {

            return DEFAULT_PICTURES_SUBDIR;
        } else {
            String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DEFAULT_PICTURES_SUBDIR;
            File defaultPathFile = new File(defaultPath);
            if (defaultPathFile.exists()) {
                if (!defaultPathFile.isDirectory()) {
                    defaultPathFile.delete();
                }
            }
            defaultPathFile.mkdirs();

            return defaultPath;
        }
    }

    public static File getTempFile(Context context) {

        // mkdir creates only this one level under the external cache directory and does nothing if
        // it already exists.
        File externalCacheDir = new File(context.getExternalCacheDir() + "/Editing");
        externalCacheDir.mkdir();
        File tempPictureFile = new File(externalCacheDir.getAbsolutePath() + "/temp");
        // A directory named temp is removed so the returned File can be used as a plain file.
        // File.delete succeeds only on an empty directory, and the file itself is not created
        // here.
        if (tempPictureFile.exists()) {
            if (tempPictureFile.isDirectory()) {
                tempPictureFile.delete();
            }
        }

        return tempPictureFile;
    }

    /**
     * The name is fixed per format, so each call returns the same path and a later save overwrites
     * the earlier file. buildOutputPath falls back to this same path.
     */
    public static String getTempFilePath(Context context) {

        if (getSaveImageFormat(context) == 0) {

            return context.getCacheDir() + "/tempQ.png";
        } else {

            return context.getCacheDir() + "/tempQ.jpg";
        }
    }

    /**
     * On Q and above without supportAndroidQ, returns the fixed cache path and ignores path.
     * Otherwise it appends the current time in milliseconds and the extension, adding a slash only
     * when path lacks one: "/dir" and "/dir/" both give "/dir/<millis>.png" in format 0. Reaching
     * the path branch with a null path throws a NullPointerException from endsWith.
     */
    public static String buildOutputPath(String path, Context context, boolean supportAndroidQ) {

        if (getSaveImageFormat(context) == 0) {
            if (ApiLevelUtils.isAndroidQOrAbove() && !supportAndroidQ) {

                return context.getCacheDir() + "/tempQ.png";
            } else {
                if (path.endsWith("/")) {

                    return path + System.currentTimeMillis() + ".png";
                } else {

                    return path + "/" + System.currentTimeMillis() + ".png";
                }
            }
        } else {
            if (ApiLevelUtils.isAndroidQOrAbove() && !supportAndroidQ) {

                return context.getCacheDir() + "/tempQ.jpg";
            } else {
                if (path.endsWith("/")) {

                    return path + System.currentTimeMillis() + ".jpg";
                } else {

                    return path + "/" + System.currentTimeMillis() + ".jpg";
                }
            }
        }
    }

    /**
     * The application context makes every caller, whether an Activity or a Service, open the same
     * named file. The platform caches the instance, so fetching it on each call does not reread
     * the file.
     */
    static SharedPreferences getSettingsPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("com.quadavik.imageeditorlib.settings", Context.MODE_PRIVATE);
    }

    /**
     * Expects min <= max. For example clampInt(150, 0, 100) returns 100, clampInt(-5, 0, 100)
     * returns 0, and clampInt(42, 0, 100) returns 42 unchanged.
     */
    private static int clampInt(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    private static float clampFloat(float value, float min, float max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }
}
