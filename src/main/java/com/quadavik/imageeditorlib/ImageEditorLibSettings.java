/*
 * Stores the image editor's settings as static getter and setter pairs over the app's default
 * SharedPreferences, each pair sharing one key constant. Numeric settings with a valid range are
 * clamped in the getter, the setter or both, and a few fall back to a default instead. A separate
 * private preference file holds a set of pending file URIs. Path helpers build locations for
 * exports, the temporary edit file, the default save folder and custom stickers, deleting a
 * wrong-type entry in the way or creating folders as they go. Text and glow bounds come from the
 * EditorDimens singleton. Path choices depend on CommonUtilities.isAboveQ().
 */
package com.quadavik.imageeditorlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cyvelor.common.commonutils.CommonUtilities;

import java.io.File;

/**
 * The class has no fields except constants, so every read goes back to SharedPreferences and sees
 * the latest applied value.
 */
public class ImageEditorLibSettings
{
    /**
     * Each string is the key stored on the device; renaming one makes existing installs lose that
     * value and fall back to the getter's default.
     */
    private static final String TOOL_BG_COLOR = "tool_bg_color";
    private static final String EDIT_BG_RES_ID = "edit_bg_res_id";
    private static final String DIRTY_IMAGE_URI = "dirty_image_uri";
    /**
     * "shared_autority" is the stored spelling and must stay as written for saved values to be
     * found.
     */
    private static final String SHARED_AUTHORITY = "shared_autority";
    private static final String OVERLAY_COLOR = "overlay_color";
    private static final String OVERLAY_DEPTH = "overlay_depth";
    private static final String NEW_IMAGE_WIDTH = "new_image_width";
    private static final String NEW_IMAGE_HEIGHT = "new_image_height";
    private static final String NEW_IMAGE_BACKGROUND = "new_image_background";
    private static final String SHOW_GET_IMAGE_FROM_OTHER_APPS_TIP = "other_apps_tip";
    private static final String PNG_COMPRESS_LEVEL = "png_compress_level";
    private static final String JPG_IMAGE_QUALITY = "jpg_image_quality";
    private static final String SAVE_IMAGE_FORMAT = "save_image_format";
    private static final String SHOW_OPTIONS_WHEN_SAVE = "show_options_when_save";

    private static final String SAVE_DIRECTORY = "save_directory";

    private static final String STAR_INNER_RADIUS_CROP = "star_inner_radius_crop";
    private static final String STAR_INNER_RADIUS_PAINT = "star_inner_radius_paint";
    private static final String STAR_INNER_RADIUS_MOSAIC = "star_inner_radius_mosaic";
    private static final String STAR_INNER_RADIUS_BLUR = "star_inner_radius_blur";

    private static final String POLYGON_ANGLE_COUNT_CROP = "polygon_angle_count_crop";
    private static final String POLYGON_ANGLE_COUNT_PAINT = "polygon_angle_count_paint";
    private static final String POLYGON_ANGLE_COUNT_MOSAIC = "polygon_angle_count_mosaic";
    private static final String POLYGON_ANGLE_COUNT_BLUR = "polygon_angle_count_blur";

    private static final String STAR_ANGLE_COUNT_CROP = "star_angle_count_crop";
    private static final String STAR_ANGLE_COUNT_PAINT = "star_angle_count_paint";
    private static final String STAR_ANGLE_COUNT_MOSAIC = "star_angle_count_mosaic";
    private static final String STAR_ANGLE_COUNT_BLUR = "star_angle_count_blur";

    private static final String RECTANGLE_CORNER_RADIUS_PAINT = "rectangle_corner_radius_paint";
    private static final String RECTANGLE_CORNER_RADIUS_MOSAIC = "rectangle_corner_radius_mosaic";
    private static final String RECTANGLE_CORNER_RADIUS_BLUR = "rectangle_corner_radius_blur";
    private static final String ARROW_SIZE = "arrow_size";

    /**
     * These keys are public, unlike most others; the getters and setters below use the same
     * strings.
     */
    public static final String BRUSH_SIZE_MOSAIC = "brush_size_mosaic";
    public static final String BRUSH_SIZE_BLUR = "brush_size_blur";
    public static final String RADIUS_MOSAIC = "radius_size_mosaic";
    public static final String RADIUS_BLUR = "radius_size_blur";
    public static final String STROKE_SIZE = "stroke_size";
    public static final String ERASER_SIZE = "eraser_size";
    /**
     * "strok_color" is the stored spelling of the paint stroke color key.
     */
    private static final String STROKE_COLOR = "strok_color";
    private static final String FILL_COLOR = "fill_color";
    private static final String TEXT_COLOR = "text_color";
    private static final String TEXT_GLOW_COLOR = "text_glow_color";
    private static final String TEXT_BACKGROUND_COLOR = "text_background_color";
    private static final String TEXT_SHADOW_COLOR = "text_shadow_color";

    /**
     * Ends with a separator, so a file name can be appended directly. It is used as a relative
     * path on newer versions and appended to the external storage root otherwise.
     */
    public static final String DEFAULT_SAVE_DIR_NAME = "Pictures/FastImageEditor/";

    public static final String TEXT_STYLE_UNDERLINE = "style_underline";
    public static final String TEXT_STYLE_BOLD = "style_bold";
    public static final String TEXT_STYLE_ITALIC = "style_italic";
    public static final String TEXT_STYLE_ALIGN = "style_align";
    private static final String TEXT_SIZE = "text_size";

    private static final String GLOW_TYPE = "text_glow_type";
    private static final String GLOW_SIZE = "text_glow_size";

    /**
     * The width bounds also clamp the new-image height, so both sides lie in 40..4096.
     */
    public static final int MIN_IMAGE_WIDTH = 40;
    public static final int MAX_IMAGE_WIDTH = 4096;
    /**
     * The radius bounds are checked only in setBlurRadius and setMosaicRadius; the radius getters
     * return whatever is stored.
     */
    public static final int MAX_MOSAIC_RADIUS = 10;
    public static final int MIN_MOSAIC_RADIUS = 1;
    public static final int MAX_BLUR_RADIUS = 10;
    public static final int MIN_BLUR_RADIUS = 1;

    public static int getToolBackgroundColor(Context context)
    {
        return getSP(context).getInt(TOOL_BG_COLOR, 0xFF256985);
    }
    public static void setToolBackgroundColor(Context context, int color)
    {
        // Setters use apply(), which updates the in-memory preferences at once and writes to disk
        // in the background, so a getter called right after a setter already sees the new value.
        getSP(context).edit().putInt(TOOL_BG_COLOR, color).apply();
    }
    public static int getBackgroundResId(Context context)
    {
        
        // Returns a drawable resource id, R.drawable.edit_bg when nothing is stored.
        return getSP(context).getInt(EDIT_BG_RES_ID, R.drawable.edit_bg);
    }

    public static void setBackgroundResId(Context context, int id)
    {
        getSP(context).edit().putInt(EDIT_BG_RES_ID, id).apply();
    }

    public static String getDirtyImageUri(Context context)
    {
        // Returns null when nothing is stored, so callers must check before using the value.
        return getSP(context).getString(DIRTY_IMAGE_URI, null);
    }

    public static void setDirtyImageUri(Context context, String uri)
    {
        // Storing null removes the key, so getDirtyImageUri returns null again afterwards.
        getSP(context).edit().putString(DIRTY_IMAGE_URI, uri).apply();
    }

    /**
     * Pending URIs form a set in their own preference file: the URI is both key and value, so
     * adding the same URI twice leaves one entry. Null or empty URIs are ignored.
     */
    public static void addPendingFileUri(Context con, String uri)
    {
        if(TextUtils.isEmpty(uri))
            return;
        getPendingSP(con).edit().putString(uri, uri).apply();
    }

    public static void removePendingFileUri(Context con, String uri)
    {
        if(TextUtils.isEmpty(uri))
            return;
        // Removing a URI that was never added changes nothing.
        getPendingSP(con).edit().remove(uri).apply();
    }

    /**
     * Only the presence of the key is checked; the stored value is never read. Null or empty input
     * always gives false.
     */
    public static boolean isFilePending(Context con, String uri)
    {
        if(TextUtils.isEmpty(uri))
            return false;
        if(getPendingSP(con).contains(uri))
            return true;
        return false;
    }

    public static void setSharedAuthority(Context context, String authority)
    {
        getSP(context).edit().putString(SHARED_AUTHORITY, authority).apply();
    }

    public static String getSharedAuthority(Context context)
    {
        // Null when no authority has been stored.
        return getSP(context).getString(SHARED_AUTHORITY, null);
    }

    public static int getOverlayColor(Context context)
    {
        return getSP(context).getInt(OVERLAY_COLOR, Color.RED);
    }

    public static void setOverlayColor(Context context, int color)
    {
        getSP(context).edit().putInt(OVERLAY_COLOR, color).apply();
    }

    public static int getOverlayDepth(Context context)
    {
        // Defaults to 0 and is stored without a range check.
        return getSP(context).getInt(OVERLAY_DEPTH, 0);
    }

    public static void setOverlayDepth(Context context, int depth)
    {
        getSP(context).edit().putInt(OVERLAY_DEPTH, depth).apply();
    }

    /**
     * Clamped on read as well as on write, so any stored value comes back in range. For example, a
     * stored 5000 returns 4096, a stored 10 returns 40, and an unset value returns 2048.
     */
    public static int getNewImageWidth(Context context)
    {
        int width = getSP(context).getInt(NEW_IMAGE_WIDTH, 2048);
        if(width < MIN_IMAGE_WIDTH)
            width = MIN_IMAGE_WIDTH;
        else if(width > MAX_IMAGE_WIDTH)
            width = MAX_IMAGE_WIDTH;
        return width;
    }

    /**
     * Clamps before storing, so setNewImageWidth(0) stores 40.
     */
    public static void setNewImageWidth(Context context, int width)
    {
        if(width < MIN_IMAGE_WIDTH)
            width = MIN_IMAGE_WIDTH;
        else if(width > MAX_IMAGE_WIDTH)
            width = MAX_IMAGE_WIDTH;
        getSP(context).edit().putInt(NEW_IMAGE_WIDTH, width).apply();
    }

    public static int getNewImageHeight(Context context)
    {
        // Height uses the width bounds and the same 2048 default.
        int height = getSP(context).getInt(NEW_IMAGE_HEIGHT, 2048);
        if(height < MIN_IMAGE_WIDTH)
            height = MIN_IMAGE_WIDTH;
        else if(height > MAX_IMAGE_WIDTH)
            height = MAX_IMAGE_WIDTH;
        return height;
    }

    public static void setNewImageHeight(Context context, int height)
    {
        if(height < MIN_IMAGE_WIDTH)
            height = MIN_IMAGE_WIDTH;
        else if(height > MAX_IMAGE_WIDTH)
            height = MAX_IMAGE_WIDTH;
        getSP(context).edit().putInt(NEW_IMAGE_HEIGHT, height).apply();
    }

    public static int getNewImageBackground(Context context)
    {
        return getSP(context).getInt(NEW_IMAGE_BACKGROUND, Color.WHITE);
    }

    public static void setNewImageBackground(Context context, int color)
    {
        getSP(context).edit().putInt(NEW_IMAGE_BACKGROUND, color).apply();
    }

    public static boolean showGetImageTip(Context context)
    {
        // Defaults to true, so the tip shows until false is stored.
        return getSP(context).getBoolean(SHOW_GET_IMAGE_FROM_OTHER_APPS_TIP, true);
    }

    public static void setShowGetImageTip(Context context, boolean bShow)
    {
        getSP(context).edit().putBoolean(SHOW_GET_IMAGE_FROM_OTHER_APPS_TIP, bShow).apply();
    }

    public static boolean showOptionsWhenSave(Context context)
    {
        // Also defaults to true, so the save options show until turned off.
        return getSP(context).getBoolean(SHOW_OPTIONS_WHEN_SAVE, true);
    }

    public static void setShowOptionsWhenSave(Context context, boolean bShow)
    {
        getSP(context).edit().putBoolean(SHOW_OPTIONS_WHEN_SAVE, bShow).apply();
    }

    /**
     * Kept in 0..9 on both read and write, default 3. For example, a stored 12 reads as 9 and a
     * stored -1 reads as 0.
     */
    public static int getImageCompressLevel(Context context)
    {
        int level = getSP(context).getInt(PNG_COMPRESS_LEVEL, 3);
        if(level < 0)
            level = 0;
        else if(level > 9)
            level = 9;
        return level;
    }

    public static void setImageCompressLevel(Context context, int level)
    {
        if(level < 0)
            level = 0;
        else if(level > 9)
            level = 9;
        getSP(context).edit().putInt(PNG_COMPRESS_LEVEL, level).apply();
    }

    /**
     * Kept in 1..10 on both read and write, default 7, so setImageQuality(0) stores 1.
     */
    public static int getImageQuality(Context context)
    {
        int quality = getSP(context).getInt(JPG_IMAGE_QUALITY, 7);
        if(quality < 1)
            quality = 1;
        else if(quality > 10)
            quality = 10;
        return quality;
    }

    public static void setImageQuality(Context context, int quality)
    {
        if(quality < 1)
            quality = 1;
        else if(quality > 10)
            quality = 10;
        getSP(context).edit().putInt(JPG_IMAGE_QUALITY, quality).apply();
    }

    /**
     * Only 0 or 1 is ever returned, default 1, and getSavingFilePath relies on this to choose
     * between two extensions. A stored 4 reads as 1 and a stored -2 as 0.
     */
    public static int getImageFormat(Context context)
    {
        int format = getSP(context).getInt(SAVE_IMAGE_FORMAT, 1);
        if(format < 0)
            format = 0;
        else if(format > 1)
            format = 1;
        return format;
    }

    public static void setImageFormat(Context context, int format)
    {
        if(format < 0)
            format = 0;
        else if(format > 1)
            format = 1;
        getSP(context).edit().putInt(SAVE_IMAGE_FORMAT, format).apply();
    }

    /**
     * Star and polygon settings have a separate key for each tool (crop, paint, mosaic, blur), so
     * changing one tool leaves the others unchanged. Inner radii default to 40 and are not
     * range-checked.
     */
    public static int cropStarInnerRadius(Context context)
    {
        return getSP(context).getInt(STAR_INNER_RADIUS_CROP, 40);
    }

    public static void setCropStarInnerRadius(Context context, int radius)
    {
        getSP(context).edit().putInt(STAR_INNER_RADIUS_CROP, radius).apply();
    }

    public static int paintStarInnerRadius(Context context)
    {
        return getSP(context).getInt(STAR_INNER_RADIUS_PAINT, 40);
    }

    public static void setPaintStarInnerRadius(Context context, int radius)
    {
        getSP(context).edit().putInt(STAR_INNER_RADIUS_PAINT, radius).apply();
    }

    public static int mosaicStarInnerRadius(Context context)
    {
        return getSP(context).getInt(STAR_INNER_RADIUS_MOSAIC, 40);
    }

    public static void setMosaicStarInnerRadius(Context context, int radius)
    {
        getSP(context).edit().putInt(STAR_INNER_RADIUS_MOSAIC, radius).apply();
    }

    public static int blurStarInnerRadius(Context context)
    {
        return getSP(context).getInt(STAR_INNER_RADIUS_BLUR, 40);
    }

    public static void setBlurStarInnerRadius(Context context, int radius)
    {
        getSP(context).edit().putInt(STAR_INNER_RADIUS_BLUR, radius).apply();
    }

    /**
     * Polygon and star angle counts default to 5 for every tool and are stored as given, with no
     * bounds.
     */
    public static int cropPolygonAnglesCount(Context context)
    {
        return getSP(context).getInt(POLYGON_ANGLE_COUNT_CROP, 5);
    }

    public static void setCropPolygonAnglesCount(Context context, int count)
    {
        getSP(context).edit().putInt(POLYGON_ANGLE_COUNT_CROP, count).apply();
    }

    public static int paintPolygonAnglesCount(Context context)
    {
        return getSP(context).getInt(POLYGON_ANGLE_COUNT_PAINT, 5);
    }

    public static void setPaintPolygonAnglesCount(Context context, int count)
    {
        getSP(context).edit().putInt(POLYGON_ANGLE_COUNT_PAINT, count).apply();
    }

    public static int mosaicPolygonAnglesCount(Context context)
    {
        return getSP(context).getInt(POLYGON_ANGLE_COUNT_MOSAIC, 5);
    }

    public static void setMosaicPolygonAnglesCount(Context context, int count)
    {
        getSP(context).edit().putInt(POLYGON_ANGLE_COUNT_MOSAIC, count).apply();
    }

    public static int blurPolygonAnglesCount(Context context)
    {
        return getSP(context).getInt(POLYGON_ANGLE_COUNT_BLUR, 5);
    }

    public static void setBlurPolygonAnglesCount(Context context, int count)
    {
        getSP(context).edit().putInt(POLYGON_ANGLE_COUNT_BLUR, count).apply();
    }

    public static int cropStarAnglesCount(Context context)
    {
        return getSP(context).getInt(STAR_ANGLE_COUNT_CROP, 5);
    }

    public static void setCropStarAnglesCount(Context context, int count)
    {
        getSP(context).edit().putInt(STAR_ANGLE_COUNT_CROP, count).apply();
    }

    public static int paintStarAnglesCount(Context context)
    {
        return getSP(context).getInt(STAR_ANGLE_COUNT_PAINT, 5);
    }

    public static void setPaintStarAnglesCount(Context context, int count)
    {
        getSP(context).edit().putInt(STAR_ANGLE_COUNT_PAINT, count).apply();
    }

    public static int mosaicStarAnglesCount(Context context)
    {
        return getSP(context).getInt(STAR_ANGLE_COUNT_MOSAIC, 5);
    }

    public static void setMosaicStarAnglesCount(Context context, int count)
    {
        getSP(context).edit().putInt(STAR_ANGLE_COUNT_MOSAIC, count).apply();
    }

    public static int blurStarAnglesCount(Context context)
    {
        return getSP(context).getInt(STAR_ANGLE_COUNT_BLUR, 5);
    }

    public static void setBlurStarAnglesCount(Context context, int count)
    {
        getSP(context).edit().putInt(STAR_ANGLE_COUNT_BLUR, count).apply();
    }

    /**
     * Clamped to 0..50 only on read, because the setter stores the raw value. After
     * setPaintRectangleCornerRadius(80), this returns 50.
     */
    public static int paintRectangleCornerRadius(Context context)
    {
        int paintCornerRadius = getSP(context).getInt(RECTANGLE_CORNER_RADIUS_PAINT, 10);
        if(paintCornerRadius < 0)
        {
            paintCornerRadius = 0;
        } else if(paintCornerRadius > 50)
        {
            paintCornerRadius = 50;
        }
        return paintCornerRadius;
    }

    public static void setPaintRectangleCornerRadius(Context context, int radius)
    {
        // Stores the raw value; the 0..50 limit is applied by the getter.
        getSP(context).edit().putInt(RECTANGLE_CORNER_RADIUS_PAINT, radius).apply();
    }

    /**
     * Kept in 10..100 on read only, default 20, so a stored 5 returns 10 and a stored 300 returns
     * 100.
     */
    public static int paintArrowSize(Context context)
    {
        int paintArrowSize = getSP(context).getInt(ARROW_SIZE, 20);
        if(paintArrowSize < 10)
        {
            paintArrowSize = 10;
        } else if(paintArrowSize > 100)
        {
            paintArrowSize = 100;
        }
        return paintArrowSize;
    }

    public static void setPaintArrowSize(Context context, int size)
    {
        // Stores the raw size; paintArrowSize limits it when read.
        getSP(context).edit().putInt(ARROW_SIZE, size).apply();
    }

    /**
     * Same 0..50 read-time clamp as the paint radius, under its own key.
     */
    public static int mosaicRectangleCornerRadius(Context context)
    {
        int mosaicCornerRadius = getSP(context).getInt(RECTANGLE_CORNER_RADIUS_MOSAIC, 10);
        if(mosaicCornerRadius < 0)
        {
            mosaicCornerRadius = 0;
        } else if(mosaicCornerRadius > 50)
        {
            mosaicCornerRadius = 50;
        }
        return mosaicCornerRadius;
    }

    public static void setMosaicRectangleCornerRadius(Context context, int radius)
    {
        getSP(context).edit().putInt(RECTANGLE_CORNER_RADIUS_MOSAIC, radius).apply();
    }

    /**
     * Same 0..50 read-time clamp, under the blur key.
     */
    public static int blurRectangleCornerRadius(Context context)
    {
        int blurCornerRadius = getSP(context).getInt(RECTANGLE_CORNER_RADIUS_BLUR, 10);
        if(blurCornerRadius < 0)
        {
            blurCornerRadius = 0;
        } else if(blurCornerRadius > 50)
        {
            blurCornerRadius = 50;
        }
        return blurCornerRadius;
    }

    public static void setBlurRectangleCornerRadius(Context context, int radius)
    {
        getSP(context).edit().putInt(RECTANGLE_CORNER_RADIUS_BLUR, radius).apply();
    }

    public static SharedPreferences getSP(Context context)
    {
        // Uses the application context, so the same default preferences file is returned whichever
        // Context is passed.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedPreferences getPendingSP(Context context)
    {
        // A private-mode file named after the package plus "_PendingFile". It is kept apart from
        // the main settings, so URIs used as keys cannot clash with setting keys.
        return context.getSharedPreferences(context.getPackageName() + "_PendingFile", Context.MODE_PRIVATE);
    }

    /**
     * Chooses where an export is written. Format 0 yields PNG and any other value JPG, since
     * getImageFormat only returns 0 or 1. When CommonUtilities.isAboveQ() is true, each branch
     * writes to the fixed cache file tempQ.png or tempQ.jpg unless bThrough is set. Otherwise the
     * name is the current time in milliseconds under saveDir, e.g. saveDir + "/1700000000000.jpg",
     * so two saves in the same millisecond share a name.
     */
    public static String getSavingFilePath(String saveDir, Context con, boolean bThrough)
    {
        if(getImageFormat(con) == 0)
        {
            // The temp name is fixed, so a second export made before the first is handled writes
            // over the same cache file.
            if(CommonUtilities.isAboveQ() && !bThrough)
                return con.getCacheDir() + "/tempQ.png";
            else
                return saveDir + "/" + System.currentTimeMillis() + ".png";
        }
        else
        {
            if(CommonUtilities.isAboveQ() && !bThrough)
                return con.getCacheDir() + "/tempQ.jpg";
            else
                return saveDir + "/" + System.currentTimeMillis() + ".jpg";
        }
    }

    /**
     * Returns the path Editing/temp under the external cache dir without creating the file. A
     * directory already named temp is deleted so the path can serve as a file, while an existing
     * regular file is left for the caller to overwrite.
     */
    public static File getTempEditFilePath(Context con)
    {
        File f = new File(con.getExternalCacheDir() + "/Editing");
        // mkdir creates only the last level, so the external cache dir must already exist. The
        // result is not checked.
        f.mkdir();
        f = new File(f.getAbsolutePath() + "/temp");
        if(f.exists())
        {
            if(f.isDirectory())
                f.delete();
        }
        return f;
    }

    public static String getSaveDirectory(Context context)
    {
        // Java evaluates the default argument on every call, so getDefaultDirectory runs and
        // creates the default folder even when a custom directory is stored.
        return getSP(context).getString(SAVE_DIRECTORY, getDefaultDirectory(context));
    }

    public static void setSaveDirectory(Context context, String dir)
    {
        // The directory string is stored as given, with no check that it exists.
        getSP(context).edit().putString(SAVE_DIRECTORY, dir).apply();
    }

    /**
     * On versions where CommonUtilities.isAboveQ() is true this returns the relative
     * DEFAULT_SAVE_DIR_NAME. Otherwise it returns an absolute path under external storage. In both
     * cases the path ends with a separator.
     */
    public static String getDefaultDirectory(Context context)
    {
        String path;
        if(CommonUtilities.isAboveQ()) {
            path = DEFAULT_SAVE_DIR_NAME;
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DEFAULT_SAVE_DIR_NAME;
        }
        // A regular file that occupies the path is deleted first, so mkdirs can create the
        // directory there. The result of mkdirs is not checked.
        File f = new File(path);
        if(f.exists())
        {
            if(!f.isDirectory())
                f.delete();
        }
        f.mkdirs();
        return path;
    }

    private static String getExternalFilesDirectory(Context context)
    {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String path = dir.getAbsolutePath();
        dir = new File(path);
        // Falls back to the internal files dir when the directory already exists or cannot be created
        boolean bFallback;
        if(!dir.exists())
            bFallback = !dir.mkdirs();
        else
            bFallback = true;
        // In the fallback the path ends with a separator, because DEFAULT_SAVE_DIR_NAME does; the
        // external path returned otherwise has none.
        if(bFallback) {
            path = context.getFilesDir().getAbsolutePath() + "/" + DEFAULT_SAVE_DIR_NAME;
            dir = new File(path);
            if(!dir.exists())
                dir.mkdirs();
        }
        return path;
    }

    /**
     * DEFAULT_SAVE_DIR_NAME, which already starts with Environment.DIRECTORY_PICTURES. The result
     * ends with a separator.
     */
    public static String getRelativePath()
    {
        return DEFAULT_SAVE_DIR_NAME;
    }

    /**
     * Returns CustomStickers under the internal files dir. A regular file with that name is
     * deleted, but the directory itself is not created here, so callers must create it before
     * writing into it.
     */
    public static String getCustomStickerDir(Context con)
    {
        String s = con.getFilesDir().getAbsolutePath() + "/" + "CustomStickers";
        File f = new File(s);
        if(f.exists()) {
            if(!f.isDirectory())
                f.delete();
        }
        return s;
    }

    public static int getPaintStrokeColor(Context context)
    {
        return getSP(context).getInt(STROKE_COLOR, Color.RED);
    }

    public static void setPaintStrokeColor(Context context, int color)
    {
        getSP(context).edit().putInt(STROKE_COLOR, color).apply();
    }

    public static int getPaintFillColor(Context context)
    {
        // Fill color is kept apart from the stroke color, so shapes can use two colors.
        return getSP(context).getInt(FILL_COLOR, Color.BLUE);
    }

    public static void setPaintFillColor(Context context, int color)
    {
        getSP(context).edit().putInt(FILL_COLOR, color).apply();
    }

    public static int getDefaultTextColor(Context context)
    {
        return getSP(context).getInt(TEXT_COLOR, Color.RED);
    }

    public static void setDefaultTextColor(Context context, int color)
    {
        getSP(context).edit().putInt(TEXT_COLOR, color).apply();
    }

    public static int getDefaultTextShadowColor(Context context)
    {
        return getSP(context).getInt(TEXT_SHADOW_COLOR, 0xFF808080);
    }

    public static void setDefaultTextShadowColor(Context context, int color)
    {
        getSP(context).edit().putInt(TEXT_SHADOW_COLOR, color).apply();
    }

    public static int getDefaultTextBackgroundColor(Context context)
    {
        return getSP(context).getInt(TEXT_BACKGROUND_COLOR, 0x00FFFFFF);
    }

    public static void setDefaultTextBackgroundColor(Context context, int color)
    {
        getSP(context).edit().putInt(TEXT_BACKGROUND_COLOR, color).apply();
    }

    /**
     * The value read here is written by setDefaultTextStrokeColor, which uses the same
     * TEXT_GLOW_COLOR key.
     */
    public static int getDefaultTextGlowColor(Context context)
    {
        return getSP(context).getInt(TEXT_GLOW_COLOR, Color.RED);
    }

    /**
     * Writes TEXT_GLOW_COLOR, so it sets the value that getDefaultTextGlowColor returns.
     */
    public static void setDefaultTextStrokeColor(Context context, int color)
    {
        getSP(context).edit().putInt(TEXT_GLOW_COLOR, color).apply();
    }

    /**
     * Stroke and eraser sizes are stored without bounds, with defaults of 3 and 8.
     */
    public static int getPaintStrokeSize(Context context)
    {
        return getSP(context).getInt(STROKE_SIZE, 3);
    }

    public static void setPaintStrokeSize(Context context, int size)
    {
        getSP(context).edit().putInt(STROKE_SIZE, size).apply();
    }

    public static int getEraserSize(Context context)
    {
        return getSP(context).getInt(ERASER_SIZE, 8);
    }

    public static void setEraserSize(Context context, int size)
    {
        getSP(context).edit().putInt(ERASER_SIZE, size).apply();
    }

    public static boolean textStyleUnderline(Context context)
    {
        // The text style flags default to false and each has its own key.
        return getSP(context).getBoolean(TEXT_STYLE_UNDERLINE, false);
    }

    public static void setTextStyleUnderline(Context context, boolean b)
    {
        getSP(context).edit().putBoolean(TEXT_STYLE_UNDERLINE, b).apply();
    }

    public static boolean textStyleBold(Context context)
    {
        return getSP(context).getBoolean(TEXT_STYLE_BOLD, false);
    }

    public static void setTextStyleBold(Context context, boolean b)
    {
        getSP(context).edit().putBoolean(TEXT_STYLE_BOLD, b).apply();
    }

    public static boolean textStyleItalic(Context context)
    {
        return getSP(context).getBoolean(TEXT_STYLE_ITALIC, false);
    }

    public static void setTextStyleItalic(Context context, boolean b)
    {
        getSP(context).edit().putBoolean(TEXT_STYLE_ITALIC, b).apply();
    }

    public static int textStyleAlign(Context context)
    {
        // Alignment defaults to 0 and is stored without a range check.
        return getSP(context).getInt(TEXT_STYLE_ALIGN, 0);
    }

    public static void setTextStyleAlign(Context context, int align)
    {
        getSP(context).edit().putInt(TEXT_STYLE_ALIGN, align).apply();
    }

    /**
     * The default comes from EditorDimens. The stored value is not clamped on read, only on write.
     */
    public static int getDefaultTextSize(Context context)
    {
        return getSP(context).getInt(TEXT_SIZE, EditorDimens.getInstance().getIconSize());
    }

    /**
     * The size is clamped to the EditorDimens minimum and maximum before it is stored.
     */
    public static void setDefaultTextSize(Context context, int size)
    {
        // The bounds are read from the EditorDimens singleton on each call, so they follow its
        // current values.
        int minSize = EditorDimens.getInstance().getMinTextSize();
        int maxSize = EditorDimens.getInstance().getMaxTextSize();
        if(size < minSize)
            size = minSize;
        else if(size > maxSize)
            size = maxSize;
        getSP(context).edit().putInt(TEXT_SIZE, size).apply();
    }

    /**
     * Kept in 0..2 on both read and write, default 0, so setGlowType(5) stores 2 and a stored -1
     * reads as 0.
     */
    public static int getGlowType(Context context)
    {
        int type = getSP(context).getInt(GLOW_TYPE, 0);
        if(type < 0)
            type = 0;
        else if(type > 2)
            type = 2;
        return type;
    }

    public static void setGlowType(Context context, int type)
    {
        if(type < 0)
            type = 0;
        else if(type > 2)
            type = 2;
        getSP(context).edit().putInt(GLOW_TYPE, type).apply();
    }

    public static float getDefaultGlowSize(Context context)
    {
        // Read as a float with a default of 0 and not clamped here; only setDefaultGlowSize
        // applies the bounds.
        return getSP(context).getFloat(GLOW_SIZE, 0f);
    }

    /**
     * The size is clamped to 0..EditorDimens max glow size before it is stored.
     */
    public static void setDefaultGlowSize(Context context, float size)
    {
        float maxSize = EditorDimens.getInstance().getMaxGlowSize();
        if(size < 0f)
            size = 0f;
        else if(size > maxSize)
            size = maxSize;
        getSP(context).edit().putFloat(GLOW_SIZE, size).apply();
    }

    public static int getMosaicBrushSize(Context context)
    {
        // Mosaic and blur brush sizes default to 30 and are not bounded.
        return getSP(context).getInt(BRUSH_SIZE_MOSAIC, 30);
    }

    public static void setMosaicBrushSize(Context context, int size)
    {
        getSP(context).edit().putInt(BRUSH_SIZE_MOSAIC, size).apply();
    }

    public static int getBlurBrushSize(Context context)
    {
        return getSP(context).getInt(BRUSH_SIZE_BLUR, 30);
    }

    public static void setBlurBrushSize(Context context, int size)
    {
        getSP(context).edit().putInt(BRUSH_SIZE_BLUR, size).apply();
    }

    public static int getBlurRadius(Context context)
    {
        // Defaults to 5 and is not checked on read.
        return getSP(context).getInt(RADIUS_BLUR, 5);
    }

    public static void setBlurRadius(Context context, int radius)
    {
        // An out-of-range radius is reset to 5, not clamped. setBlurRadius(12) stores 5 rather
        // than 10, while setBlurRadius(10) stores 10.
        if(radius < MIN_BLUR_RADIUS || radius > MAX_BLUR_RADIUS)
            radius = 5;
        getSP(context).edit().putInt(RADIUS_BLUR, radius).apply();
    }

    public static int getMosaicRadius(Context context)
    {
        return getSP(context).getInt(RADIUS_MOSAIC, 5);
    }

    public static void setMosaicRadius(Context context, int radius)
    {
        // Same reset rule with the mosaic bounds: setMosaicRadius(0) stores 5 and
        // setMosaicRadius(1) stores 1.
        if(radius < MIN_MOSAIC_RADIUS || radius > MAX_MOSAIC_RADIUS)
            radius = 5;
        getSP(context).edit().putInt(RADIUS_MOSAIC, radius).apply();
    }

    private static int constraint(int value, int min, int max)
    {
        if(value < min) value = min;
        else if(value > max) value = max;
        return value;
    }
}
