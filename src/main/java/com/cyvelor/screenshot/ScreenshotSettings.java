/*
 * Static accessors for app settings kept in the default SharedPreferences, one key constant per
 * setting, with each getter supplying a default when the key is unset. Writes use apply, so a new
 * value is readable at once while the disk write happens in the background. The firstTouch methods
 * and firstStart are one-shot flags that return true on the first call and clear the flag as they
 * read it. The class also derives the directory for new screenshots and a timestamped file path
 * inside it, choosing between an app-private and a stored directory by Android version, and
 * between .png and .jpg by the editor's save format setting.
 */
package com.cyvelor.screenshot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.quadavik.imageeditorlib.EditorSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotSettings
{
    private final static String SHOW_TOUCH_ICON_HINT = "show_touch_icon_hint";
    private final static String MIUI_FIRST_RUN = "miui_first_run";
    private final static String CAMERA_SWITCH = "camera_switch";

    private final static String FIRST_TOUCH_MOSAIC = "first_touch_mosaic";
    private final static String FIRST_TOUCH_DRAW_LINE = "first_touch_draw_line";
    private final static String FIRST_TOUCH_DRAW_TEXT = "first_touch_draw_text";
    private final static String FIRST_TOUCH_CROP = "first_touch_crop";

    private final static String SCREENSHOT_COUNT = "screenshot_count";
    private final static String LAST_INTERSTITIAL_TIME = "last_interstitial_time";

    private final static String TEXT_INPUT = "text_input";
    private final static String TEXT_COLOR = "text_color";
    private final static String TEXT_SIZE = "text_size";

    private final static String PEN_SIZE = "pen_size";
    private final static String PEN_COLOR = "pen_color";

    private final static String SHOW_NOTIFICATION = "show_notification";
    private final static String ENTER_MAIN_COUNT = "enter_main_count";
    private final static String PROMPT_REVIEW = "prompt_review";

    private static final String FIRST_START = "first_start";

    /**
     * Defaults to true until setShowTouchIconHint stores false.
     */
    public static boolean showTouchIconHint(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(SHOW_TOUCH_ICON_HINT, true);
    }

    public static void setShowTouchIconHint(Context context, boolean v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(SHOW_TOUCH_ICON_HINT, v).apply();
    }

    /**
     * Defaults to true until the setter stores false; reading does not clear it.
     */
    public static boolean miuiFirstRun(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(MIUI_FIRST_RUN, true);
    }

    public static void setMiuiFirstRun(Context context, boolean v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(MIUI_FIRST_RUN, v).apply();
    }

    /**
     * Defaults to true, so the icon shows until turned off.
     */
    public static boolean showCameraIcon(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(CAMERA_SWITCH, true);
    }

    public static void setShowCameraIcon(Context context, boolean v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(CAMERA_SWITCH, v).apply();
    }

    /**
     * Returns true only on the first call, storing false as it does, so a second call returns
     * false. The other three firstTouch methods follow the same pattern, each with its own key.
     */
    public static boolean firstTouchMosaic(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean v = sp.getBoolean(FIRST_TOUCH_MOSAIC, true);
        // The write happens only while the flag is still true, so later calls touch storage only
        // to read.
        if (v)
            sp.edit().putBoolean(FIRST_TOUCH_MOSAIC, false).apply();
        return v;
    }

    public static boolean firstTouchDrawLine(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean v = sp.getBoolean(FIRST_TOUCH_DRAW_LINE, true);
        if (v)
            sp.edit().putBoolean(FIRST_TOUCH_DRAW_LINE, false).apply();
        return v;
    }

    public static boolean firstTouchDrawText(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean v = sp.getBoolean(FIRST_TOUCH_DRAW_TEXT, true);
        if (v)
            sp.edit().putBoolean(FIRST_TOUCH_DRAW_TEXT, false).apply();
        return v;
    }

    public static boolean firstTouchDrawCrop(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean v = sp.getBoolean(FIRST_TOUCH_CROP, true);
        if (v)
            sp.edit().putBoolean(FIRST_TOUCH_CROP, false).apply();
        return v;
    }

    /**
     * Defaults to 0. Nothing here increments it; a caller reads, adds and writes back through
     * setScreenshotCount.
     */
    public static int getScreenshotCount(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(SCREENSHOT_COUNT, 0);
    }

    public static void setScreenshotCount(Context context, int v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(SCREENSHOT_COUNT, v).apply();
    }

    /**
     * 0 means no time has been stored, which is how needToShowInterstitial tells the first call
     * apart.
     */
    public static long lastInterstitialTime(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(LAST_INTERSTITIAL_TIME, 0);
    }

    public static void setLastInterstitialTime(Context context, long v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(LAST_INTERSTITIAL_TIME, v).apply();
    }

    /**
     * While no time is stored, the check stores the current time and returns false. Otherwise
     * returns true when more than 6 hours (6 * 60 * 60 * 1000 = 21,600,000 ms) have passed. It
     * also returns true when the stored time lies ahead of the clock, for example after the clock
     * was set back.
     */
    public static boolean needToShowInterstitial(Context context)
    {
        long t = lastInterstitialTime(context);
        if (t == 0) {
            setLastInterstitialTime(context, System.currentTimeMillis());
            return false;
        }
        // The interval is in milliseconds. A time stored 1,000 ms ago gives 1,000 and false.
        // Returning true does not store a new time, so the caller must call
        // setLastInterstitialTime to restart the window.
        long interval = System.currentTimeMillis() - t;
        if (interval < 0 || interval > 6 * 60 * 60 * 1000)
            return true;
        return false;
    }

    public static String getTextInput(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // "abc" is returned until some text has been stored.
        return sp.getString(TEXT_INPUT, "abc");
    }

    public static void setTextInput(Context context, String v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(TEXT_INPUT, v).apply();
    }

    public static int getTextColor(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // As a signed int this ARGB value is -1: opaque, with full red, green and blue.
        return sp.getInt(TEXT_COLOR, 0xFFFFFFFF); // default color is white
    }

    public static void setTextColor(Context context, int value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(TEXT_COLOR, value).apply();
    }

    public static int getTextSize(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default 5 lies inside 1..10. Any stored value outside that range comes back as 10,
        // not the nearest bound, so 0 and 11 both give 10.
        int v = sp.getInt(TEXT_SIZE, 5);
        if (v < 1 || v > 10)
            v = 10;
        return v;
    }

    public static void setTextSize(Context context, int value)
    {
        // The same range rule is applied before storing, so an out-of-range size is saved as 10.
        if (value < 1 || value > 10)
            value = 10;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(TEXT_SIZE, value).apply();
    }

    public static int getPenSize(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Pen size follows the text size rule: default 5, and anything outside 1..10 is read back
        // as 10.
        int size = sp.getInt(PEN_SIZE, 5);
        if (size < 1 || size > 10)
            return 10;
        return size;
    }

    public static void setPenSize(Context context, int v)
    {
        // Out-of-range values are stored as 10, matching what getPenSize would return for them.
        if (v < 1 || v > 10)
            v = 10;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PEN_SIZE, v).apply();
    }

    public static int getPenColor(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Opaque white, the same default as the text color.
        return sp.getInt(PEN_COLOR, 0xFFFFFFFF); // default is white
    }

    public static void setPenColor(Context context, int col)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PEN_COLOR, col).apply();
    }

    /**
     * Defaults to true until setShowNotification stores false.
     */
    public static boolean showNotification(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(SHOW_NOTIFICATION, true);
    }

    public static void setShowNotification(Context context, boolean v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(SHOW_NOTIFICATION, v).apply();
    }

    public static void setEnterMainCount(Context context, int v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(ENTER_MAIN_COUNT, v).apply();
    }

    /**
     * Defaults to 0; callers keep the count up to date through setEnterMainCount.
     */
    public static int enterMainCount(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(ENTER_MAIN_COUNT, 0);
    }

    public static void setPromptReview(Context context, boolean v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PROMPT_REVIEW, v).apply();
    }

    /**
     * Defaults to true until setPromptReview stores false.
     */
    public static boolean promptReview(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PROMPT_REVIEW, true);
    }

    /**
     * Always writes false and returns the previous value, so only the very first call returns
     * true, unless the preferences are cleared.
     */
    public static boolean firstStart(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstStart = sp.getBoolean(FIRST_START, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FIRST_START, false);
        editor.apply();
        return firstStart;
    }

    private static final String SAVE_DIR = "save_dir";

    private final static String ICON_X = "icon_x";
    private final static String ICON_Y = "icon_y";

    public final static String RELATIVE_PATH = "Pictures/EasyScreenshots/";
    /**
     * External storage root plus a fixed folder name, with no trailing slash; it is only used when
     * SAVE_DIR has never been set.
     */
    private static String getDefaultSaveDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/easyscreenshots";
    }

    public static String saveDir(Context context)
    {
        // Where isAboveQ holds, the app-private files directory is used and the stored SAVE_DIR
        // value is ignored, so setSaveDir only has an effect below that version.
        if (CommonUtilities.isAboveQ()) {
            return context.getFilesDir() + "/easyscreenshots";
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getString(SAVE_DIR, ScreenshotSettings.getDefaultSaveDir());
        }
    }

    public static String getSaveFilePath(Context context)
    {
        // A new formatter on each call, with one-second resolution: names look like
        // shot_<year-month-day>_<hour-minute-second>.png, so two calls within the same second
        // return the same path.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String timeStamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        String fileName;
        // image format 0 means PNG
        if (EditorSettings.getSaveImageFormat(context) == 0)
            fileName = "shot_" + timeStamp + ".png";
        else
            fileName = "shot_" + timeStamp + ".jpg";

        String shotDir = saveDir(context) + "/";
        File f = new File(shotDir);
        if (!f.exists()) {
            // Creates the directory and any missing parents, so the caller can write to the
            // returned path directly.
            f.mkdirs();
        }
        return shotDir + fileName;
    }

    public static void setSaveDir(Context context, String v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(SAVE_DIR, v).apply();
    }

    /**
     * Both icon coordinates default to 0 until stored.
     */
    public static int iconX(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(ICON_X, 0);
    }

    public static int iconY(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(ICON_Y, 0);
    }

    public static void setIconX(Context context, int x)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(ICON_X, x).apply();
    }

    public static void setIconY(Context context, int y)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(ICON_Y, y).apply();
    }

    private final static String SCREENSHOT_ON = "screenshot_on";

    /**
     * Defaults to false, unlike most of the boolean flags here, which default to true.
     */
    public static boolean screenshotOn(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(SCREENSHOT_ON, false);
    }

    public static void setScreenshotOn(Context context, boolean v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(SCREENSHOT_ON, v).apply();
    }
}
