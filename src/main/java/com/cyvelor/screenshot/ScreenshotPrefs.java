/*
 * Keeps the app's settings and one-time flags in the default SharedPreferences, mostly through
 * static getter and setter pairs that each use one private key constant. Every write goes through
 * apply(), so it is queued and written to disk asynchronously while the in-memory value changes at
 * once. The consume methods read a flag that defaults to true and then clear it, so only the first
 * call ever returns true. Where screenshots go depends on Features.useScopedStorage(): the app's
 * private files directory when it is true, otherwise a stored directory or a folder on external
 * storage. buildScreenshotPath combines that choice with the image format from EditorSettings and
 * creates the directory before it returns a file path.
 */
package com.cyvelor.screenshot;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import buildflags.Features;

import com.quadavik.imageeditorlib.EditorSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotPrefs
{
    /**
     * These strings are the names stored on disk. Renaming one leaves the old value unread, and
     * its getter then falls back to its default.
     */
    private static final String screenshotOnKey = "screenshot_on";
    private static final String iconXKey = "icon_x";
    private static final String iconYKey = "icon_y";
    private static final String saveDirKey = "save_dir";
    private static final String firstStartKey = "first_start";
    private static final String enterMainCountKey = "enter_main_count";
    private static final String promptReviewKey = "prompt_review";
    private static final String showNotificationKey = "show_notification";
    private static final String penColorKey = "pen_color";
    private static final String penSizeKey = "pen_size";
    private static final String textColorKey = "text_color";
    private static final String textSizeKey = "text_size";
    private static final String textInputKey = "text_input";
    private static final String lastInterstitialTimeKey = "last_interstitial_time";
    private static final String screenshotCountKey = "screenshot_count";
    private static final String firstTouchMosaicKey = "first_touch_mosaic";
    private static final String firstTouchDrawLineKey = "first_touch_draw_line";
    private static final String firstTouchDrawTextKey = "first_touch_draw_text";
    private static final String firstTouchCropKey = "first_touch_crop";
    private static final String cameraSwitchKey = "camera_switch";
    private static final String miuiFirstRunKey = "miui_first_run";
    private static final String showTouchIconHintKey = "show_touch_icon_hint";
    private static final String filesImmigratedKey = "files_immigrated";

    /**
     * Defaults to false, so an install that has never stored this flag reads as not migrated.
     */
    public static boolean isFilesImmigrated(Context context)
    {
        return getPrefs(context).getBoolean(filesImmigratedKey, false);
    }
    public static void setFilesImmigrated(Context context, boolean filesImmigrated) {
        getPrefs(context).edit().putBoolean(filesImmigratedKey, filesImmigrated).apply();
    }

    /**
     * Unlike the other consume methods, this writes false on every call, not only the first. The
     * first call ever returns true because the default is true, and every later call returns
     * false.
     */
    public static boolean consumeFirstStart(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(firstStartKey, true);

        defaultSharedPreferences.edit().putBoolean(firstStartKey, false).apply();

        return result;
    }

    public static boolean consumeFirstTouchCrop(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(firstTouchCropKey, true);

        // Writes only when the flag is still true, so later calls do no edit at all.
        if (result) {
            defaultSharedPreferences.edit().putBoolean(firstTouchCropKey, false).apply();
        }

        return result;
    }

    /**
     * Same one-shot pattern as consumeFirstTouchCrop, for the draw-line flag.
     */
    public static boolean consumeFirstTouchDrawLine(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(firstTouchDrawLineKey, true);

        if (result) {
            defaultSharedPreferences.edit().putBoolean(firstTouchDrawLineKey, false).apply();
        }

        return result;
    }

    /**
     * Same one-shot pattern as consumeFirstTouchCrop, for the draw-text flag.
     */
    public static boolean consumeFirstTouchDrawText(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(firstTouchDrawTextKey, true);

        if (result) {
            defaultSharedPreferences.edit().putBoolean(firstTouchDrawTextKey, false).apply();
        }

        return result;
    }

    /**
     * Same one-shot pattern as consumeFirstTouchCrop, for the mosaic flag.
     */
    public static boolean consumeFirstTouchMosaic(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(firstTouchMosaicKey, true);

        if (result) {
            defaultSharedPreferences.edit().putBoolean(firstTouchMosaicKey, false).apply();
        }

        return result;
    }

    /**
     * With scoped storage the stored save_dir is ignored and the app-private files directory plus
     * "/easyscreenshots" is returned. Otherwise it returns the stored directory, or the
     * external-storage default if none was stored. Neither branch adds a trailing slash.
     */
    public static String getSaveDir(Context context)
    {
        if (Features.useScopedStorage()) {
            return context.getFilesDir() + "/easyscreenshots";
        } else {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String result = defaultSharedPreferences.getString(saveDirKey, getDefaultSaveDir());

            return result;
        }
    }

    /**
     * With scoped storage this returns a relative folder name built from
     * Environment.DIRECTORY_DCIM ("DCIM/Screenshot/"), not a filesystem path. Without it, the
     * result is the same as getSaveDir.
     */
    public static String getSaveLocation(Context context)
    {
        if (Features.useScopedStorage()) {
            return Environment.DIRECTORY_DCIM + "/Screenshot/";
        } else {
            return ScreenshotPrefs.getPrefs(context).getString(saveDirKey, getDefaultSaveDir());
        }
    }

    public static int getPenColor(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to white when no colour has been stored.
        int result = defaultSharedPreferences.getInt(penColorKey, Color.WHITE);

        return result;
    }

    public static void setPenColor(Context context, int penColor)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putInt(penColorKey, penColor).apply();
    }

    /**
     * Defaults to 5 when nothing is stored, but a stored value outside 1..10 becomes 10, not 5.
     * For example, a stored 0 or 11 reads back as 10.
     */
    public static int getPenSize(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int result = defaultSharedPreferences.getInt(penSizeKey, 5);

        if (result < 1 || result > 10) {
            result = 10;
        }

        return result;
    }

    public static void setPenSize(Context context, int penSize)
    {
        // Clamps to 10 the same way, so values written through this setter always stay in 1..10.
        if (penSize < 1 || penSize > 10) {
            penSize = 10;
        }

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putInt(penSizeKey, penSize).apply();
    }

    /**
     * Not due when no time has been recorded (0); that first check records the current time, so
     * the 6 h count from it. 21600000 ms is 6 h. Exactly 6 h is not yet due, because the check is
     * strictly greater than.
     */
    public static boolean isInterstitialDue(Context context)
    {
        long lastTime = getLastInterstitialTime(context);
        long currentTime = System.currentTimeMillis();

        if (lastTime == 0) {
            setLastInterstitialTime(context, currentTime);

            return false;
        }

        long diff = currentTime - lastTime;

        // due when the clock went backwards or more than 6 hours have passed
        if (diff < 0 || diff > 21600000L) {
            // Returning true does not record a new time. Until setLastInterstitialTime is called,
            // every later check stays due. For example, with lastTime 1000 and the current time
            // 21601001, diff is 21600001, so the result is true.
            return true;
        }

        return false;
    }

    /**
     * Defaults to 0. The setter stores whatever it is given, so any counting happens in the
     * caller.
     */
    public static int getScreenshotCount(Context context)
    {
        return ScreenshotPrefs.getPrefs(context).getInt(screenshotCountKey, 0);
    }

    public static void setScreenshotCount(Context context, int screenshotCount)
    {
        ScreenshotPrefs.getPrefs(context).edit().putInt(screenshotCountKey, screenshotCount).apply();
    }

    /**
     * Defaults to 0 and, like the screenshot count, is never incremented here.
     */
    public static int getEnterMainCount(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int result = defaultSharedPreferences.getInt(enterMainCountKey, 0);

        return result;
    }

    public static void setEnterMainCount(Context context, int count)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putInt(enterMainCountKey, count).apply();
    }

    /**
     * Returns "abc" when no text has been stored yet.
     */
    public static String getTextInput(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String result = defaultSharedPreferences.getString(textInputKey, "abc");

        return result;
    }

    public static void setTextInput(Context context, String textInput)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putString(textInputKey, textInput).apply();
    }

    public static int getTextColor(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to white, matching the pen colour default.
        int result = defaultSharedPreferences.getInt(textColorKey, Color.WHITE);

        return result;
    }

    public static void setTextColor(Context context, int textColor)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putInt(textColorKey, textColor).apply();
    }

    /**
     * Same rule as getPenSize: defaults to 5, and a stored value outside 1..10 reads as 10.
     */
    public static int getTextSize(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int result = defaultSharedPreferences.getInt(textSizeKey, 5);

        if (result < 1 || result > 10) {
            result = 10;
        }

        return result;
    }

    public static void setTextSize(Context context, int textSize)
    {
        // Out-of-range sizes are stored as 10, keeping the stored value within 1..10.
        if (textSize < 1 || textSize > 10) {
            textSize = 10;
        }

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putInt(textSizeKey, textSize).apply();
    }

    /**
     * Defaults to 0 when no position was saved, and the value is not range-checked.
     */
    public static int getIconX(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int result = defaultSharedPreferences.getInt(iconXKey, 0);

        return result;
    }

    public static void setIconX(Context context, int iconX)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putInt(iconXKey, iconX).apply();
    }

    /**
     * Defaults to 0 like getIconX. The two coordinates are stored under separate keys and written
     * by separate apply() calls.
     */
    public static int getIconY(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int result = defaultSharedPreferences.getInt(iconYKey, 0);

        return result;
    }

    public static void setIconY(Context context, int iconY)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putInt(iconYKey, iconY).apply();
    }

    /**
     * Defaults to false, so screenshots start switched off until setScreenshotOn(true) is called.
     */
    public static boolean isScreenshotOn(Context context)
    {
        return getPrefs(context).getBoolean(screenshotOnKey, false);
    }

    public static void setScreenshotOn(Context context, boolean on)
    {
        getPrefs(context).edit().putBoolean(screenshotOnKey, on).apply();
    }

    /**
     * 0 means no time has been recorded. isInterstitialDue treats it specially, so storing 0 here
     * returns that check to its first-run state.
     */
    public static long getLastInterstitialTime(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long result = defaultSharedPreferences.getLong(lastInterstitialTimeKey, 0);

        return result;
    }

    public static void setLastInterstitialTime(Context context, long lastInterstitialTime)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putLong(lastInterstitialTimeKey, lastInterstitialTime).apply();
    }

    /**
     * Defaults to true until it is explicitly set to false.
     */
    public static boolean isPromptReview(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(promptReviewKey, true);

        return result;
    }

    public static void setPromptReview(Context context, boolean promptReview)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putBoolean(promptReviewKey, promptReview).apply();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isShowNotification(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(showNotificationKey, true);

        return result;
    }

    public static void setShowNotification(Context context, boolean showNotification)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putBoolean(showNotificationKey, showNotification).apply();
    }

    /**
     * Defaults to true, so the hint counts as pending until it is cleared.
     */
    public static boolean isShowTouchIconHint(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(showTouchIconHintKey, true);

        return result;
    }

    public static void setShowTouchIconHint(Context context, boolean showTouchIconHint)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putBoolean(showTouchIconHintKey, showTouchIconHint).apply();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isCameraSwitch(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(cameraSwitchKey, true);

        return result;
    }

    public static void setCameraSwitch(Context context, boolean cameraSwitch)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putBoolean(cameraSwitchKey, cameraSwitch).apply();
    }

    /**
     * Defaults to true. Unlike the consume methods, reading it does not clear it; setMiuiFirstRun
     * must be called.
     */
    public static boolean isMiuiFirstRun(Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = defaultSharedPreferences.getBoolean(miuiFirstRunKey, true);

        return result;
    }

    public static void setMiuiFirstRun(Context context, boolean miuiFirstRun)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        defaultSharedPreferences.edit().putBoolean(miuiFirstRunKey, miuiFirstRun).apply();
    }

    public static String buildScreenshotPath(Context context) {
        String filename;
        // With scoped storage the name is fixed, so every call returns the same path and each new
        // screenshot written there replaces the last. A format of 0 selects .png, and any other
        // value selects .jpg.
        if (Features.useScopedStorage()) {
            if (EditorSettings.getSaveImageFormat(context) == 0) {
                filename = "shot_tmp.png";
            } else {
                filename = "shot_tmp.jpg";
            }
        } else {
            // The name follows the pattern shot_yyyy-MM-dd_HH-mm-ss in the default time zone. Two
            // calls within the same second give the same name.
            String fname = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis()));
            if (EditorSettings.getSaveImageFormat(context) == 0) {
                filename = "shot_" + fname + ".png";
            } else {
                filename = "shot_" + fname + ".jpg";
            }
        }

        String path;
        if (Features.useScopedStorage()) {
            // This private folder is "/Screenshot" under the files directory, not the
            // "/easyscreenshots" folder that getSaveDir returns for the same mode.
            path = context.getFilesDir() + "/Screenshot";
        } else {
            // Only the non-scoped branch of getSaveLocation is reached here, so the relative DCIM
            // value is never used to build a file path.
            path = ScreenshotPrefs.getSaveLocation(context);
        }
        // The stored or default directory has no trailing slash, so one is added before the file
        // name is appended. A stored value that already ends in "/" is left unchanged.
        if (! path.endsWith("/")) {
            path = path + "/";
        }

        File dir = new File(path);
        // Creates the directory and any missing parents before the path is returned.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path + filename;
    }

    /**
     * Used as the fallback when no save_dir has been stored and scoped storage is off.
     */
    private static String getDefaultSaveDir()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/easyscreenshots";
    }

    /**
     * Returns the same default store that the methods calling PreferenceManager use directly, so
     * both styles read and write the same keys.
     */
    private static SharedPreferences getPrefs(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
