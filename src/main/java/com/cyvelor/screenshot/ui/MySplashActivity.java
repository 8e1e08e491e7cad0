/*
 * Splash screen for the app that passes the screenshot logo and the default loader color to the
 * shared splash screen.
 */
package com.cyvelor.screenshot.ui;

import android.os.Bundle;

import com.cyvelor.common.SplashActivity;
import com.cyvelor.screenshot.R;

public class MySplashActivity extends SplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSplash(R.mipmap.screenshot_logo, R.color.loader_default_color, R.color.loader_default_color);
    }
}
