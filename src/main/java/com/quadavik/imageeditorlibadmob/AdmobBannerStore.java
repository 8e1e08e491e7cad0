/*
 * Persists a single AdMob banner unit id in the app's default shared preferences.
 */
package com.quadavik.imageeditorlibadmob;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdmobBannerStore {
    private static final String BANNER_ID_KEY = "admob_banner_id";

    public static String getBannerId(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Returns null when no id has been saved.
        return pref.getString(BANNER_ID_KEY, null);
    }

    public static SharedPreferences getPreferences(Context context) {
        // Uses the application context, so every caller's context resolves to the same
        // preferences.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void saveBannerId(Context context, String id) {
        SharedPreferences pref = getPreferences(context);
        // apply writes to disk asynchronously, but getBannerId sees the new value at once.
        pref.edit().putString(BANNER_ID_KEY, id).apply();
    }
}
