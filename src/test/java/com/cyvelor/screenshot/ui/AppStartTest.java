/*
 * Follows launches through the splash screen into the main screen and checks how the stored
 * ad-consent state shapes what the main screen shows. launch plays the launcher: it sets up the
 * splash, lets its delay pass and returns the single start the splash made, which each test then
 * sets up itself. One test covers a fresh consent that allows ads, followed by a second launch
 * with nothing to ask. The other seeds stored answers that forbid ads and drives the dialog's
 * change and exit buttons.
 */
package com.cyvelor.screenshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.common.ConsentPrefs;
import com.cyvelor.screenshot.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the launcher activity as the launcher does, lets the app run, returns the one activity it started. */
    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be the splash activity.
        assertEquals(MySplashActivity.class.getName(), launcher.getComponent().getClassName());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Earlier starts are drained first, so the start read after the delay is the splash's own.
        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class, launcher).setup();
        ViewGroup content = splash.get().findViewById(android.R.id.content);
        // The splash content's first child holds a column whose first two children must be an
        // image and a progress bar.
        ViewGroup column = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(column.getChildAt(0) instanceof ImageView && column.getChildAt(1) instanceof ProgressBar);
        // Ten seconds covers the splash delay; exactly one start may follow, and the finishing
        // splash is then taken through pause, stop and destroy.
        idleFor(10);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        return next;
    }

    private static boolean anyDialogShowing() {
        // getShownDialogs also keeps dialogs that have since closed, so each is checked with
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                return true;
        return false;
    }

    @Test
    public void launchShowsSplashThenMainAndConsentSettlesWithoutAds() {
        Intent first = launch();
        assertEquals(ScreenshotMain.class.getName(), first.getComponent().getClassName());
        // On a fresh start, consent settles within a second of setup, allows ads, leaves no dialog
        // open and puts an AdView first in adContainer.
        ScreenshotMain main = Robolectric.buildActivity(ScreenshotMain.class, first).setup().get();
        idleFor(1);
        assertTrue(ConsentPrefs.isConsentSettled(main));
        assertTrue(ConsentPrefs.canShowAds(main));
        assertFalse(anyDialogShowing());
        assertTrue(((ViewGroup) main.findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);

        // The second launch goes straight on to the main screen, with no consent step.
        Intent second = launch();
        assertEquals(ScreenshotMain.class.getName(), second.getComponent().getClassName());
        Robolectric.buildActivity(ScreenshotMain.class, second).setup();
        idleFor(1);
        assertFalse(anyDialogShowing());
    }

    @Test
    public void refusedConsentOffersChangeOrExit() {
        // Settled earlier, but the stored answers (GDPR applies, nothing consented) forbid ads.
        ConsentPrefs.setConsentObtained(app, true);
        // With consent marked obtained and IABTCF_gdprApplies set to 1, canShowAds must already be
        // false before main starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("IABTCF_gdprApplies", 1).apply();
        assertFalse(ConsentPrefs.canShowAds(app));

        ScreenshotMain main = Robolectric.buildActivity(ScreenshotMain.class).setup().get();
        // Main opens its consent dialog during setup; its message must be change_consent_hint.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.md_text_message);
        assertEquals(main.getString(R.string.change_consent_hint), message.getText().toString());
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // Change consent: asked again; the stand-in finds no form required, which allows ads.
        idleFor(1);
        assertTrue(ConsentPrefs.isConsentSettled(main));
        assertTrue(ConsentPrefs.canShowAds(main));
        assertFalse(anyDialogShowing());

        // After setFormNotRequired(false), a new main shows the dialog again, and its negative
        // button must finish the activity.
        ConsentPrefs.setFormNotRequired(app, false);
        ScreenshotMain again = Robolectric.buildActivity(ScreenshotMain.class).setup().get();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE).performClick();
        assertTrue(again.isFinishing());
    }
}
