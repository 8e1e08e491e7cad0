/*
 * Robolectric tests that start OptionsActivity through an explicit intent and check what its views
 * do: which intent each button starts, which dialog the about button shows, that exit finishes the
 * activity, which background and text colours the skin applies, and that the screen-capture
 * permission button appears only when system properties report UI version 11. Clicks go through
 * performClick, and each started intent is read back from the activity's shadow queue, so every
 * assertion consumes the intent that the click just before it produced.
 */
package com.cyvelor.screenshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.ScreenshotPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so the layout and click
     * listeners exist before any click; each call yields a new activity.
     */
    private static OptionsActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsActivity.class);
        return Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
    }

    /**
     * Clicks the view, then pops the next intent the activity started; if the click started none
     * this returns null, and the caller's dereference fails the test.
     */
    private static Intent click(OptionsActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsDoWhatTheirCodeSays() {
        OptionsActivity activity = start();
        assertEquals(SettingsActivity.class.getName(), click(activity, R.id.settings).getComponent().getClassName());
        // The cleanup_data button is checked against a store search URL, so the assertion follows
        // the intent the button starts, not its id.
        assertEquals("market://search?q=pub:Example%20Studio", click(activity, R.id.cleanup_data).getDataString());
        assertEquals("market://details?id=com.cyvelor.screenshot", click(activity, R.id.more_apps).getDataString());
        Intent policy = click(activity, R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://policy.example/privacy-policy.html", policy.getDataString());

        // general_settings opens an about alert rather than a screen; its message is read from the
        // latest alert dialog's shadow.
        activity.findViewById(R.id.general_settings).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertTrue(shadowOf(about).getMessage().toString().contains("Example Studio"));

        // Checked before the click so the later assertTrue shows that the exit button itself
        // finished the activity.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skinColoursReachTitleSeparatorsAndButtons() {
        OptionsActivity activity = start();
        // Some views are looked up by raw resource id; each view checked must have a
        // GradientDrawable background, or the cast in backgroundColour throws ClassCastException.
        assertEquals(0xFF5D4037, backgroundColour(activity.findViewById(0x7f0801a0)));
        assertEquals(0xFFD7CCC8, backgroundColour(activity.findViewById(R.id.divider1)));
        for (int id : new int[]{R.id.divider, 0x7f080120, 0x7f080165, 0x7f0800c3, 0x7f080132})
            assertEquals(0xFF8D6E63, backgroundColour(activity.findViewById(id)));
        // The expected text colour is read from the colour resource, so the check follows that
        // resource rather than a literal.
        int text = activity.getColor(R.color.wood_normal_text_color);
        for (int id : new int[]{R.id.general_settings, R.id.settings, R.id.cleanup_data, R.id.more_apps, R.id.privacy_policy})
            assertEquals(text, ((Button) activity.findViewById(id)).getCurrentTextColor());
    }

    /**
     * Reads the default colour of the drawable's colour state list; GradientDrawable.getColor()
     * returns null when no solid colour was set, which would throw here.
     */
    private static int backgroundColour(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void permissionButtonOnlyOnMiui11AndItsOkOpensThePermissionEditor() {
        // This first start runs before the properties are overridden, so it sees the defaults and
        // the button is GONE.
        assertEquals(View.GONE, start().findViewById(R.id.screen_capture_permission).getVisibility());

        // Both version name and code are overridden before the next start, since the button is
        // already visible right after start() returns.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V11");
        ShadowSystemProperties.override("ro.miui.ui.version.code", "11");
        OptionsActivity activity = start();
        View button = activity.findViewById(R.id.screen_capture_permission);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The dialog is a MaterialDialog, so its positive button is reached through the library's
        // extension function rather than getButton.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();

        // Confirming clears the first-run flag and starts the permission editor with this
        // package's name as the extra_pkgname extra.
        assertFalse(ScreenshotPrefs.isMiuiFirstRun(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", started.getAction());
        assertEquals(activity.getPackageName(), started.getStringExtra("extra_pkgname"));
    }
}
