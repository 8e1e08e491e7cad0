/*
 * Builds a splash layout in code and opens the next screen after a delay. showSplash sets the
 * content, and scheduleLaunch posts one launch runnable on a main-looper handler. That runnable is
 * kept in pendingLaunch, so cancelDelayedLaunch or onDestroy can withdraw it before it runs.
 */
package com.cyvelor.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * A splash screen: a centred logo above a spinning loader. The next screen is opened by
 * scheduleLaunch; only one launch is pending at a time.
 */
public class SplashActivity extends LanguageActivity {
    /**
     * Bound to the main looper, so the launch runs on the UI thread whichever thread scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingLaunch;

    protected void showSplash(@DrawableRes int logo, @ColorRes int loaderColor1, @ColorRes int loaderColor2) {
        // Sizes are given in dp and scaled by density: at density 2.0 the logo is 240 px square,
        // and the loader is 96 px with a 64 px gap above it.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView logoView = new ImageView(this);
        logoView.setImageResource(logo);
        int logoSize = (int) (120 * density);
        column.addView(logoView, new LinearLayout.LayoutParams(logoSize, logoSize));

        ProgressBar loader = new ProgressBar(this);
        loader.setIndeterminate(true);
        // The first colour tints the spinning indicator and the second tints its background track.
        loader.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(this, loaderColor1)));
        loader.setProgressBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, loaderColor2)));
        int loaderSize = (int) (48 * density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(loaderSize, loaderSize);
        lp.topMargin = (int) (32 * density);
        column.addView(loader, lp);

        FrameLayout root = new FrameLayout(this);
        // WRAP_CONTENT with CENTER gravity keeps the logo and loader column in the middle of the
        // screen.
        root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    /**
     * Opens target after delayMs and finishes the splash, replacing any launch already pending.
     * clearTask starts target in a new task of its own.
     */
    public void scheduleLaunch(final Class<? extends Activity> target, final boolean clearTask, long delayMs) {
        // Withdraws any earlier launch first, so two calls within the delay still open only one
        // screen.
        cancelDelayedLaunch();
        pendingLaunch = () -> {
            // Cleared before anything else, so a later cancelDelayedLaunch does not try to remove
            // a runnable that has already run.
            pendingLaunch = null;
            // The splash may have been closed during the delay, and then no screen is started from
            // it.
            if (isFinishing() || isDestroyed())
                return;
            Intent intent = new Intent(this, target);
            if (clearTask)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        };
        handler.postDelayed(pendingLaunch, delayMs);
    }

    public void cancelDelayedLaunch() {
        if (pendingLaunch != null) {
            handler.removeCallbacks(pendingLaunch);
            pendingLaunch = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending launch so it cannot run against a destroyed activity.
        cancelDelayedLaunch();
        super.onDestroy();
    }
}
