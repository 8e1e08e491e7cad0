/*
 * Robolectric tests for ScreenshotMain, the start screen: the on/off switch with its notification,
 * overlay and service steps, the saved images button with its one-time import into MediaStore, the
 * rate card counted over launches, the navigation drawer items and the back key. Most tests build
 * an activity through startMain and idle the main looper, then read what was started from the
 * application's shadow queues and the dialogs from ShadowDialog. Preferences persist across
 * startMain calls within a test, which the launch-count and hint checks rely on.
 */
package com.cyvelor.screenshot.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.cyvelor.common.LocaleUtils;
import com.cyvelor.hoststubs.MediaStoreTestSupport;
import com.cyvelor.savedimagesadmob.SavedFilesActivityAdmob;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.ScreenshotPrefs;
import com.cyvelor.screenshot.ScreenshotService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotMainTest {
    /**
     * Activities and services started by any activity in a test are read back from this
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper, so posted dialogs and callbacks have run before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScreenshotMain startMain() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // what those steps posted.
        ScreenshotMain main = Robolectric.buildActivity(ScreenshotMain.class).setup().get();
        idle();
        return main;
    }

    /**
     * Presses a MaterialDialog action button, then idles so work posted by its callback completes.
     */
    private static void click(MaterialDialog dialog, WhichButton button) {
        DialogActionExtKt.getActionButton(dialog, button).performClick();
        idle();
    }

    /**
     * The cast assumes the newest dialog is a MaterialDialog; if another dialog type opened last,
     * the cast fails.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String switchText(ScreenshotMain main) {
        return ((TextView) main.findViewById(R.id.main_switch)).getText().toString();
    }

    @Test
    public void switchOnAsksPermissionsAndOverlayThenStartsServiceAndShowsHint() {
        ScreenshotMain main = startMain();
        // Without POST_NOTIFICATIONS granted the activity requests it at start, and the platform's
        // permission request shows up as a started intent carrying the requested names extra.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertEquals(main.getString(R.string.main_button_off_text), switchText(main));

        // With the permission granted but overlays not allowed, the press shows a prompt instead
        // of starting the service.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.findViewById(R.id.main_switch).performClick();
        MaterialDialog prompt = latestDialog();
        assertEquals(main.getString(R.string.permit_prompt, main.getString(R.string.permit_draw_overlay_o),
                main.getString(R.string.screenshot_app_name)),
                ((TextView) prompt.findViewById(R.id.md_text_message)).getText().toString());
        // Accepting the prompt opens the overlay settings for this package, and no service has
        // started yet.
        click(prompt, WhichButton.POSITIVE);
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), overlay.getData());
        assertNull(shadowOf(app).getNextStartedService());

        // With overlays allowed the press starts ScreenshotService, stores the on state, and sets
        // the switch's text and text colour and the layout's background to their on values.
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.main_switch).performClick();
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ScreenshotPrefs.isScreenshotOn(main));
        TextView mainSwitch = main.findViewById(R.id.main_switch);
        assertEquals(main.getString(R.string.main_button_on_text), mainSwitch.getText().toString());
        assertEquals(main.getColor(R.color.main_button_text_on), mainSwitch.getCurrentTextColor());
        // parent_layout is also the DrawerLayout used by the drawer tests; its background must be
        // a GradientDrawable for this cast to hold.
        GradientDrawable bg = (GradientDrawable) main.findViewById(R.id.parent_layout).getBackground();
        assertEquals(main.getColor(R.color.main_bg_on), bg.getColor().getDefaultColor());

        // Switching on also opens a hint dialog; tapping dontshow_text clears the preference at
        // once, before OK is pressed, and OK then finishes the activity.
        MaterialDialog hint = latestDialog();
        hint.findViewById(R.id.dontshow_text).performClick();
        assertFalse(ScreenshotPrefs.isShowTouchIconHint(main));
        click(hint, WhichButton.POSITIVE);
        assertTrue(main.isFinishing());

        // Ticked: switching on again shows no hint.
        ScreenshotMain again = startMain();
        again.findViewById(R.id.main_switch).performClick();
        again.findViewById(R.id.main_switch).performClick();
        assertTrue(ScreenshotPrefs.isScreenshotOn(again));
        assertSame(hint, latestDialog());
    }

    @Test
    public void switchOffStopsService() {
        // With the stored state on and both permissions in place, the activity starts the service
        // during startup.
        ScreenshotPrefs.setScreenshotOn(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        ScreenshotMain main = startMain();
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(main.getString(R.string.main_button_on_text), switchText(main));

        main.findViewById(R.id.main_switch).performClick();
        // A press while on stops the service and sets the state and text back to off.
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(ScreenshotPrefs.isScreenshotOn(main));
        assertEquals(main.getString(R.string.main_button_off_text), switchText(main));
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds, skipping started intents that
     * have no component or one in another package; it returns null on timeout, so the caller's
     * dereference fails the test.
     */
    private Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName()))
                return next;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void savedImagesButtonImportsOldFolderOnceThenOpensSavedImages() throws Exception {
        // Registered before the activity starts, because the test then queries the images
        // collection for what the import inserted.
        MediaStoreTestSupport.register();
        File folder = new File(ScreenshotPrefs.getSaveDir(app));
        assertTrue(folder.mkdirs());
        // Seven arbitrary bytes are enough: the test checks that the imported entry holds exactly
        // these bytes, not that they decode as an image.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(new File(folder, "shot.png"))) {
            out.write(png);
        }
        // A file that is not an image must stay in the folder, so only images are imported.
        assertTrue(new File(folder, "notes.txt").createNewFile());
        ScreenshotMain main = startMain();

        main.findViewById(R.id.images_button).performClick();
        // The started activity is polled rather than read once, and by the time it appears the
        // progress dialog must have been dismissed.
        assertEquals(SavedFilesActivityAdmob.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The imported image is removed from the old folder.
        assertFalse(new File(folder, "shot.png").exists());
        assertTrue(new File(folder, "notes.txt").exists());
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // Exactly one row is expected in the primary external images collection, under
        // DCIM/Screenshot/, with type image/png and the same bytes.
        try (Cursor c = app.getContentResolver().query(images, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("DCIM/Screenshot/", c.getString(1));
            assertEquals("image/png", c.getString(2));
            try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(images, c.getLong(0)))) {
                assertArrayEquals(png, in.readAllBytes());
            }
        }

        // Imported once: the next press opens the screen at once.
        main.findViewById(R.id.images_button).performClick();
        // Read straight after the click with no polling, so the second press must start the screen
        // without running the import again.
        assertEquals(SavedFilesActivityAdmob.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedImportStillClosesProgressAndOpensSavedImages() throws Exception {
        MediaStoreTestSupport.register();
        // A folder named like an image cannot be read as one.
        assertTrue(new File(ScreenshotPrefs.getSaveDir(app), "broken.png").mkdirs());
        // The folder's only entry is a directory named broken.png, so the import meets a failure.
        ScreenshotMain main = startMain();
        main.findViewById(R.id.images_button).performClick();
        assertEquals(SavedFilesActivityAdmob.class.getName(), waitForStartedActivity().getComponent().getClassName());
        // Even after the failure, the progress dialog is closed and the saved images screen still
        // opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsButtonOpensSettings() {
        ScreenshotMain main = startMain();
        // Clears intents queued during startup, such as the permission request, so the next one
        // comes from the click.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.home_btn).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static int rateCardVisibility(ScreenshotMain main) {
        return main.findViewById(R.id.rate_us).getVisibility();
    }

    @Test
    public void rateCardShowsOnceFiveLaunchesWereCountedThenEveryTenthWhileEnabled() {
        // Each startMain is one launch; the loop stops at the first launch that shows the card,
        // with 20 as a guard. The card first shows on launch 6, and the stored count is then 5.
        int launch = 1;
        while (rateCardVisibility(startMain()) == View.GONE && launch < 20)
            launch++;
        assertEquals(6, launch);
        assertEquals(5, ScreenshotPrefs.getEnterMainCount(app));
        // Stays until answered.
        ScreenshotMain main = startMain();
        assertEquals(View.VISIBLE, rateCardVisibility(main));
        // Maybe later hides the card; the next nine launches keep it hidden and the tenth shows it
        // again.
        main.findViewById(R.id.tv_maybe_later).performClick();
        assertEquals(View.GONE, rateCardVisibility(main));
        for (launch = 1; launch <= 9; launch++)
            assertEquals(View.GONE, rateCardVisibility(startMain()));
        main = startMain();
        assertEquals(View.VISIBLE, rateCardVisibility(main));

        shadowOf(app).clearNextStartedActivities();
        // The action button hides the card, opens the store page for this package and turns review
        // prompts off, so even a count of 25 shows no card afterwards.
        main.findViewById(R.id.tv_action).performClick();
        assertEquals(View.GONE, rateCardVisibility(main));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(ScreenshotPrefs.isPromptReview(app));
        ScreenshotPrefs.setEnterMainCount(app, 25);
        assertEquals(View.GONE, rateCardVisibility(startMain()));
    }

    @Test
    public void noThanksDisablesRateCard() {
        // A stored count of 5 makes the first launch show the card, so no launch loop is needed.
        ScreenshotPrefs.setEnterMainCount(app, 5);
        ScreenshotMain main = startMain();
        main.findViewById(R.id.tv_no_thanks).performClick();
        assertEquals(View.GONE, rateCardVisibility(main));
        assertFalse(ScreenshotPrefs.isPromptReview(app));
    }

    /** Runs the drawer's slide: Robolectric draws no frames by itself, so the test draws them. */
    private static void settle(ScreenshotMain main) {
        View root = main.getWindow().getDecorView();
        // Frames are drawn into a throwaway bitmap the size of the decor view; 60 frames of 16 ms
        // is about one second of animation time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static void pickDrawerItem(ScreenshotMain main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.parent_layout);
        // Opens without animation so the drawer is open at once; closing it after the menu action
        // is animated, and settle runs that animation.
        drawer.openDrawer(Gravity.START, false);
        NavigationView nav = main.findViewById(R.id.nav_main);
        // Invokes the item's handler as a tap on it in the drawer would.
        nav.getMenu().performIdentifierAction(id, 0);
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void languagePickAppliesToEveryScreen() {
        // The controller is kept because picking a language recreates the activity;
        // controller.get() then returns the new instance.
        ActivityController<ScreenshotMain> controller = Robolectric.buildActivity(ScreenshotMain.class).setup();
        ScreenshotMain main = controller.get();
        pickDrawerItem(main, R.id.nav_menu_change_language);
        MaterialDialog dialog = latestDialog();
        RecyclerView list = dialog.getView().getContentLayout().getRecyclerView();
        // The list holds one row per supported language plus a system-default row at position 0,
        // so English sits at 1 plus its index in SUPPORTED_LANGUAGES.
        assertEquals(1 + LocaleUtils.SUPPORTED_LANGUAGES.length, list.getAdapter().getItemCount());
        int english = 1 + java.util.Arrays.asList(LocaleUtils.SUPPORTED_LANGUAGES).indexOf("en");
        // Measuring and laying out the list by hand creates the view holders that
        // findViewHolderForAdapterPosition needs; the 10000-pixel height leaves room for every
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        TextView first = (TextView) ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        assertEquals(main.getString(R.string.common_language_system_default), first.getText().toString());
        list.findViewHolderForAdapterPosition(english).itemView.performClick();
        idle();

        // The choice is stored, and it applies both to the recreated main screen and to a settings
        // screen started afterwards.
        assertEquals("en", LocaleUtils.getLanguage(app));
        assertNotSame(main, controller.get());
        assertEquals("en", controller.get().getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("en", settings.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    @Test
    public void drawerFeedbackAboutPrivacyAndShare() {
        ScreenshotMain main = startMain();
        shadowOf(app).clearNextStartedActivities();
        pickDrawerItem(main, R.id.nav_menu_feedback);
        // Feedback starts an ACTION_SENDTO mail intent whose subject is the app name followed by
        // the version string.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals(main.getString(R.string.app_name) + " 3.0.62", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        pickDrawerItem(main, R.id.nav_menu_about);
        // About opens an alert whose title is the app name and whose message begins with the
        // version line.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().startsWith("Version 3.0.62\n"));
        assertTrue(shadowOf(about).getMessage().toString().contains("Example Studio"));

        pickDrawerItem(main, R.id.nav_menu_privacy_policy);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://policy.example/privacy-policy.html", browser.getDataString());
        // With activity checking on, nothing handles the browser intent and the screen shows a
        // toast instead; checking is turned off again so the share step can start its chooser.
        shadowOf(app).checkActivities(true);
        pickDrawerItem(main, R.id.nav_menu_privacy_policy);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No application can handle this request."));
        shadowOf(app).checkActivities(false);

        pickDrawerItem(main, R.id.nav_menu_share);
        // Share wraps an ACTION_SEND text intent in a chooser; the text ends with the store
        // details link for this package.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void backClosesDrawerThenAsksBeforeExit() {
        ScreenshotMain main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.parent_layout);
        // With the drawer open, the first back press only closes it and the activity keeps
        // running.
        drawer.openDrawer(Gravity.START, false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // With the drawer closed, a second back press opens an exit confirmation, and its OK
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MaterialDialog exit = latestDialog();
        assertEquals(main.getString(R.string.common_exit_confirm),
                ((TextView) exit.findViewById(R.id.md_text_message)).getText().toString());
        click(exit, WhichButton.POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithALoadedNativeAdShowsItInTheExitDialog() {
        ScreenshotMain main = startMain();
        // An inflated ad layout is set into the nativeAdView field by reflection, as if an ad had
        // loaded; back must then show that same view as the exit dialog's custom view.
        View ad = LayoutInflater.from(main).inflate(R.layout.ad_unified_packed, null);
        ReflectionHelpers.setField(main, "nativeAdView", ad);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(ad, DialogCustomViewExtKt.getCustomView(latestDialog()));
    }
}
