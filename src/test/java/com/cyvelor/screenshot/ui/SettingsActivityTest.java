/*
 * Drives the settings screen under Robolectric and checks what each control writes to preferences
 * or starts. Each test builds a fresh activity through startSettings. The spinner helpers click a
 * MaterialSpinner's popup list and idle the main looper after each step, so posted UI work has run
 * before anything is asserted. The folder tests pair the settings screen with a real
 * SelDirActivity built from the intent it started, then hand the chooser's result back through
 * receiveResult, which is how the settings screen ever sees that result in these tests.
 */
package com.cyvelor.screenshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.common.customdialog.SelDirActivity;
import com.cyvelor.common.widget.MaterialSpinner;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.ScreenshotPrefs;
import com.cyvelor.screenshot.ScreenshotSettings;
import com.quadavik.imageeditorlib.EditorSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and can be
     * found as soon as this returns.
     */
    private static SettingsActivity startSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Opens the spinner's popup as a tap does and returns its list. */
    private static ListView open(MaterialSpinner spinner) {
        // Idling lets any work the click posted run before the shadow is asked for the most
        // recently shown popup; each call therefore reads the popup that belongs to this click,
        // not an earlier one.
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        return popup.getListView();
    }

    /** Opens the spinner's popup and picks the item at position. */
    private static void pick(MaterialSpinner spinner, int position) {
        // The position doubles as the row id, and the idle afterwards lets the spinner apply the
        // pick before the caller reads preferences or text.
        open(spinner).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qualityDialogStoresEachPickAndOkRefreshesSummary() {
        SettingsActivity activity = startSettings();
        TextView summary = activity.findViewById(R.id.image_format_settings_value);
        // The summary starts from png with the stored compression level, so the test begins from
        // the png branch.
        assertEquals("png (" + EditorSettings.getPngCompressLevel(activity) + ")", summary.getText().toString());

        activity.findViewById(R.id.image_format_settings).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        MaterialSpinner format = dialog.findViewById(R.id.format_spinner);
        MaterialSpinner quality = dialog.findViewById(R.id.quality_spinner);
        TextView qualityTitle = dialog.findViewById(R.id.quality_title);
        // With png chosen the quality spinner lists 10 entries; the jpg branch below lists 11.
        assertEquals(10, open(quality).getCount());

        // A pick is written to EditorSettings at once, before the dialog's OK is pressed.
        pick(quality, 3);
        assertEquals(3, EditorSettings.getPngCompressLevel(activity));

        // Position 1 of the format spinner is jpg; switching relabels the quality title and
        // rebuilds the quality list.
        pick(format, 1);
        assertEquals(1, EditorSettings.getSaveImageFormat(activity));
        assertEquals("JPG", format.getText().toString());
        assertEquals(activity.getString(R.string.screenshot_quality_title), qualityTitle.getText().toString());
        assertEquals(11, open(quality).getCount());
        // In jpg mode the label is ten times the stored quality with a percent sign, so position 8
        // stores 8 and reads "80%".
        assertEquals(EditorSettings.getJpgImageQuality(activity) * 10 + "%", quality.getText().toString());

        pick(quality, 8);
        assertEquals(8, EditorSettings.getJpgImageQuality(activity));
        assertEquals("80%", quality.getText().toString());

        // The positive button closes the dialog and rebuilds the summary from the format in lower
        // case and the quality label, giving "jpg (80%)".
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("jpg (80%)", summary.getText().toString());
    }

    /**
     * Marks external storage mounted before asking for a folder, then checks that the started
     * intent targets the chooser and carries the current save location as default_folder.
     */
    private static SelDirActivity startChooserFrom(SettingsActivity settings) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.chooseSaveDirectory();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SelDirActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ScreenshotPrefs.getSaveLocation(settings), intent.getStringExtra("default_folder"));
        // The chooser is only created, which is enough for its list, path text and buttons to be
        // used.
        SelDirActivity chooser = Robolectric.buildActivity(SelDirActivity.class, intent).create().get();
        // Gives the chooser a calling activity, as a real start-for-result would, so its result is
        // addressed back to the settings screen.
        shadowOf(chooser).setCallingActivity(new ComponentName(settings, SettingsActivity.class));
        return chooser;
    }

    /**
     * Finds the row whose adapter item equals the name; a missing folder throws AssertionError so
     * the test fails at that step.
     */
    private static void clickEntry(SelDirActivity chooser, String name) {
        ListView list = chooser.findViewById(R.id.sel_dir_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void pickedFolderIsReturnedAndStored() {
        SettingsActivity settings = startSettings();
        // Hidden on scoped storage (SDK >= 29), as the code says.
        assertEquals(View.GONE, settings.findViewById(R.id.save_dir_settings).getVisibility());
        File root = Environment.getExternalStorageDirectory();
        File shots = new File(root, "Shots");
        // mkdirs returns true only when it creates the folders, so this needs Shots/Mine to be
        // new.
        assertTrue(new File(shots, "Mine").mkdirs());

        SelDirActivity chooser = startChooserFrom(settings);
        TextView path = chooser.findViewById(R.id.sel_dir_path);
        // The chooser opens at the storage root, so Shots then Mine goes down two levels and ".."
        // comes back up one, ending at Shots.
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        clickEntry(chooser, "Shots");
        clickEntry(chooser, "Mine");
        clickEntry(chooser, "..");
        assertEquals(shots.getAbsolutePath(), path.getText().toString());
        chooser.findViewById(R.id.sel_dir_ok).performClick();

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(shots.getAbsolutePath(), result.getStringExtra("path"));

        // The chooser's own result intent is fed back to the settings screen; the stored save_dir
        // gains a trailing slash, so "<root>/Shots" is saved as "<root>/Shots/".
        shadowOf(settings).receiveResult(new Intent(settings, SelDirActivity.class), Activity.RESULT_OK, result);
        assertEquals(shots.getAbsolutePath() + "/",
                PreferenceManager.getDefaultSharedPreferences(settings).getString("save_dir", null));
    }

    @Test
    public void cancelledChooserChangesNothing() {
        SettingsActivity settings = startSettings();
        SelDirActivity chooser = startChooserFrom(settings);
        chooser.findViewById(R.id.sel_dir_cancel).performClick();

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        shadowOf(settings).receiveResult(new Intent(settings, SelDirActivity.class), Activity.RESULT_CANCELED,
                shadowOf(chooser).getResultIntent());
        // After a cancelled result save_dir is still absent, so the null default is returned.
        assertNull(PreferenceManager.getDefaultSharedPreferences(settings).getString("save_dir", null));
    }

    @Test
    public void miuiHelpOkClearsFirstRunAndOpensPermissionEditor() {
        SettingsActivity settings = startSettings();
        View row = settings.findViewById(R.id.miui_not_working_settings);
        // The row is hidden, yet performClick still runs its listener, which is how the dialog is
        // reached here.
        assertEquals(View.GONE, row.getVisibility());

        row.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();

        // One press of OK both clears the first-run flag and starts the permission-editor intent
        // naming this app's package in extra_pkgname.
        assertFalse(ScreenshotPrefs.isMiuiFirstRun(settings));
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", started.getAction());
        assertEquals(settings.getPackageName(), started.getStringExtra("extra_pkgname"));
    }

    @Test
    public void backArrowFinishes() {
        SettingsActivity settings = startSettings();
        androidx.appcompat.widget.Toolbar toolbar = settings.findViewById(R.id.toolbar);
        assertEquals(settings.getString(R.string.common_settings), toolbar.getTitle().toString());
        // Clicks every ImageButton child of the toolbar, the navigation button among them, and
        // expects the activity to finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void firstInterstitialCheckStartsTheSixHours() {
        SettingsActivity activity = startSettings();
        // The first check reports nothing due yet records a nonzero last time, so later checks
        // count from now; ScreenshotSettings and ScreenshotPrefs are both held to this.
        assertFalse(ScreenshotSettings.needToShowInterstitial(activity));
        assertTrue(ScreenshotSettings.lastInterstitialTime(activity) > 0);
        assertFalse(ScreenshotPrefs.isInterstitialDue(activity));
        assertTrue(ScreenshotPrefs.getLastInterstitialTime(activity) > 0);
    }
}
