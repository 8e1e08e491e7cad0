package com.cyvelor.common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: shows them in the language picked in the app, and recreates a screen
 * that comes back after the language was changed elsewhere.
 */
public class LanguageActivity extends AppCompatActivity {
    private String appliedLanguage;

    @Override
    protected void attachBaseContext(Context base) {
        appliedLanguage = LocaleUtils.getLanguage(base);
        super.attachBaseContext(LocaleUtils.wrapContext(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appliedLanguage != null && !appliedLanguage.equals(LocaleUtils.getLanguage(this)))
            recreate();
    }
}
