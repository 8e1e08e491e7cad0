package com.cyvelor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the user picked (a BCP 47 tag, "" = system default), and contexts that use it.
 */
public class LocaleUtils {
    private static final String PREFS_NAME = "common_locale";
    private static final String KEY_LANGUAGE = "language";

    /** The languages the app has strings for, offered besides the system default. */
    public static final String[] SUPPORTED_LANGUAGES = { "en" };

    private static SharedPreferences getPrefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getLanguage(Context context) {
        return getPrefs(context).getString(KEY_LANGUAGE, "");
    }

    public static void setLanguage(Context context, String tag) {
        getPrefs(context).edit().putString(KEY_LANGUAGE, tag == null ? "" : tag).apply();
    }

    /** Returns base itself when no language was picked, else a context with that locale. */
    public static Context wrapContext(Context base) {
        String tag = getLanguage(base);
        if (TextUtils.isEmpty(tag))
            return base;
        Locale locale = Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return base.createConfigurationContext(config);
    }
}
