/*
 * Exercises the saved-images gallery against real files in the save folder. image writes small
 * PNGs with chosen modification times, start opens the activity and waits for its load to fill the
 * grid, and the tests drive taps, long presses, the toolbar menu and the bottom button bar.
 * Loading, sharing and exporting finish off the main thread, so waitUntil alternates looper runs
 * with short real sleeps. The grid is ordered newest first, so each child index follows from the
 * minutes a test gave its files. FileProviderCache is cleared around each test because share URIs
 * come from FileProvider.
 */
package com.cyvelor.screenshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cyvelor.hoststubs.MediaStoreTestSupport;
import com.cyvelor.screenshot.FileLocker;
import com.cyvelor.screenshot.FileProviderCache;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.ScreenshotSettings;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder the activity lists, taken from ScreenshotSettings.saveDir in setUp.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Cleared before anything shares, so FileProvider roots are rebuilt for this test's data
        // dir.
        FileProviderCache.clear();
        MediaStoreTestSupport.register();
        dir = new File(ScreenshotSettings.saveDir(context));
        // mkdirs returns false when the folder already exists, which isDirectory covers; either
        // way the folder must exist afterwards.
        assertTrue(dir.mkdirs() || dir.isDirectory());
    }

    @After
    public void tearDown() throws Exception {
        FileProviderCache.clear();
    }

    /** Writes a small PNG named name, modified at minute minutes. */
    private String image(String name, int minute) throws Exception {
        File f = new File(dir, name);
        // A tiny opaque image keeps each write fast; its pixels are never checked.
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Times step by whole minutes from a fixed base, so minute 3 (base + 180000 ms) sorts
        // before minute 1 (base + 60000 ms) in newest-first order. If setLastModified fails, the
        // test fails here.
        assertTrue(f.setLastModified(1_700_000_000_000L + minute * 60_000L));
        return f.getAbsolutePath();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a main looper run plus a 10 ms sleep, about three seconds in all. A
        // last run and an assert follow, so a condition that never holds fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private ImageViewActivity start(int expectedCount) throws InterruptedException {
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(context, ImageViewActivity.class)).setup().get();
        // Waits for the adapter count and, unless the folder is empty, for laid-out grid children,
        // since tests click those children next.
        waitUntil(() -> activity.mImagesAdapter.getItemCount() == expectedCount
                && (expectedCount == 0 || grid(activity).getChildCount() > 0));
        return activity;
    }

    private static RecyclerView grid(ImageViewActivity activity) {
        return activity.findViewById(R.id.images_gird);
    }

    private static List<String> paths(ImageViewActivity activity) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < activity.mImagesAdapter.getItemCount(); i++)
            paths.add(activity.mImagesAdapter.getPath(i));
        return paths;
    }

    /** Clicks the bottom-bar button with this title. */
    private static void clickBottomButton(ImageViewActivity activity, int titleRes) {
        // One second of looper time lets the bar lay out the buttons for the current selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView bar = activity.findViewById(R.id.bottom_buttons_list);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView title = bar.getChildAt(i).findViewById(R.id.gallery_button_title);
            // Buttons are matched by their shown title rather than their position, because the
            // button set changes with the selection; no match throws.
            if (title.getText().toString().equals(activity.getString(titleRes))) {
                bar.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + activity.getString(titleRes));
    }

    private static List<String> bottomTitles(ImageViewActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView bar = activity.findViewById(R.id.bottom_buttons_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++)
            titles.add(((TextView) bar.getChildAt(i).findViewById(R.id.gallery_button_title)).getText().toString());
        // Read after one second of layout, in bar order.
        return titles;
    }

    /** Opens the toolbar's overflow as a user does and lists the visible items. */
    private static List<String> menu(ImageViewActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Hiding first makes showOverflowMenu open afresh, so the menu is prepared again and its
        // visible items reflect the current mode.
        toolbar.hideOverflowMenu();
        toolbar.showOverflowMenu();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < toolbar.getMenu().size(); i++)
            if (toolbar.getMenu().getItem(i).isVisible())
                titles.add(toolbar.getMenu().getItem(i).getTitle().toString());
        return titles;
    }

    @Test
    public void gridListsFolderImagesNewestFirstWithoutLockedOnes() throws Exception {
        // Five files are written but three appear: the locked one is left out while FileLocker
        // holds it, the .txt is no image, and newest.JPG shows that an upper-case extension is
        // accepted.
        String old = image("old.png", 1);
        String newest = image("newest.JPG", 3);
        String middle = image("middle.png", 2);
        FileLocker.getInstance().addLockedFile(image("saving.png", 4));
        assertTrue(new File(dir, "notes.txt").createNewFile());

        ImageViewActivity activity = start(3);
        assertEquals(List.of(newest, middle, old), paths(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_no_images).getVisibility());
        assertEquals(activity.getString(R.string.saved_files), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void emptyFolderShowsNoImagesText() throws Exception {
        ImageViewActivity activity = start(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_images).getVisibility());
    }

    @Test
    public void comparatorOrdersManyFilesWithEqualTimesNewestFirst() throws Exception {
        // Equal times used to compare as 1 both ways, which may break the sort of 32 or more rows.
        for (int i = 0; i < 40; i++)
            image("shot" + i + ".png", i % 3);
        // Minutes i % 3 give only three distinct times across 40 files, so most comparisons are
        // ties; the check only needs each time to be no later than the one before.
        ImageViewActivity activity = start(40);
        List<String> paths = paths(activity);
        for (int i = 1; i < paths.size(); i++)
            assertTrue(new File(paths.get(i - 1)).lastModified() >= new File(paths.get(i)).lastModified());
    }

    @Test
    public void tapOpensTheImageInTheEditor() throws Exception {
        String path = image("a.png", 1);
        ImageViewActivity activity = start(1);
        // Outside multi-select a tap opens the editor, naming the same path as source and
        // destination.
        grid(activity).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivityAdmob.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("extra_image_paths"));
        assertEquals(path, intent.getStringExtra("save_image_uri"));
        assertTrue(intent.getBooleanExtra("extra_is_src_path", false));
        assertTrue(intent.getBooleanExtra("extra_is_des_path", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, intent.getFlags());
    }

    @Test
    public void longPressSelectsAndMenuAndBackDriveTheMode() throws Exception {
        image("a.png", 1);
        image("b.png", 2);
        ImageViewActivity activity = start(2);
        // Before any selection the overflow offers only Multi-select.
        assertEquals(List.of("Multi-select"), menu(activity));
        RecyclerView grid = grid(activity);
        // A long press enters multi-select with that item checked, shows check marks on the other
        // items and brings the bottom buttons out.
        assertTrue(grid.getChildAt(0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mImagesAdapter.isMultiCheckMode());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.check_image).getVisibility());
        assertEquals(List.of(activity.mImagesAdapter.getPath(0)), activity.mImagesAdapter.getSelectedImages());
        assertTrue(activity.mButtonsOut);
        assertEquals(List.of("Select all", "Unselect all", "Exit multi-select"), menu(activity));

        // A tap now toggles instead of opening the editor.
        grid.getChildAt(1).performClick();
        // Tapping the second of two items checks it, so all are checked and Select all leaves the
        // menu.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.mImagesAdapter.allChecked());
        assertEquals(List.of("Unselect all", "Exit multi-select"), menu(activity));

        // Unselect all keeps the mode on but pulls the bottom buttons in once nothing is checked.
        shadowOf(activity).clickMenuItem(R.id.menu_unselect_all);
        assertTrue(activity.mImagesAdapter.noneChecked());
        assertFalse(activity.mButtonsOut);
        assertEquals(List.of("Select all", "Exit multi-select"), menu(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        assertTrue(activity.mImagesAdapter.allChecked());

        // Back in multi-select leaves the mode and clears the checks instead of closing the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.mImagesAdapter.isMultiCheckMode());
        assertTrue(activity.mImagesAdapter.noneChecked());
        assertFalse(activity.isFinishing());

        // The menu also enters and leaves the mode directly.
        shadowOf(activity).clickMenuItem(R.id.menu_multi_selection);
        assertTrue(activity.mImagesAdapter.isMultiCheckMode());
        shadowOf(activity).clickMenuItem(R.id.menu_exit_multi_selection);
        assertFalse(activity.mImagesAdapter.isMultiCheckMode());
    }

    @Test
    public void bottomBarOffersEditOnlyForOneImage() throws Exception {
        image("a.png", 1);
        image("b.png", 2);
        ImageViewActivity activity = start(2);
        // With one item checked, Edit is offered; checking the second removes it. Unchecking item
        // 0 then leaves only item 1, so Edit opens path(1).
        grid(activity).getChildAt(0).performLongClick();
        assertEquals(List.of("Delete", "Share", "Export", "Edit"), bottomTitles(activity));
        grid(activity).getChildAt(1).performClick();
        assertEquals(List.of("Delete", "Share", "Export"), bottomTitles(activity));

        grid(activity).getChildAt(0).performClick();
        clickBottomButton(activity, R.string.bottom_button_edit);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.mImagesAdapter.getPath(1), intent.getStringExtra("extra_image_paths"));
    }

    @Test
    public void deleteAsksThenDeletesTheCheckedFiles() throws Exception {
        String a = image("a.png", 1);
        String b = image("b.png", 2);
        String c = image("c.png", 3);
        ImageViewActivity activity = start(3);
        // Newest first, child 0 is c (minute 3) and child 2 is a (minute 1); checking both leaves
        // b, the middle one, untouched.
        grid(activity).getChildAt(0).performLongClick();
        grid(activity).getChildAt(2).performClick();
        clickBottomButton(activity, R.string.button_delete);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.getView().getContentLayout().findViewById(com.afollestad.materialdialogs.R.id.md_text_message);
        // The confirmation message counts the checked items.
        assertEquals("Delete 2 image(s)?", message.getText().toString());
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(c).exists());
        assertFalse(new File(a).exists());
        assertTrue(new File(b).exists());
        // After deleting, the grid reloads without the deleted files and multi-select ends.
        assertEquals(List.of(b), paths(activity));
        assertFalse(activity.mImagesAdapter.isMultiCheckMode());
    }

    @Test
    public void shareOffersTheAppsThatTakeTheImages() throws Exception {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.mail";
        app.activityInfo.name = "com.example.mail.Send";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.nonLocalizedLabel = "Mail";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
        String path = image("a.png", 1);
        ImageViewActivity activity = start(1);
        grid(activity).getChildAt(0).performLongClick();
        clickBottomButton(activity, R.string.common_share);
        // The app list dialog appears asynchronously, so it is awaited; a second of looper time
        // then lays out its rows.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        RecyclerView apps = DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        apps.getChildAt(0).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
        // The stream is a content URI under the app's own authority; its path, minus the /files/
        // prefix, resolves back to the shared file in filesDir.
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cyvelor.screenshot", uri.getAuthority());
        assertEquals(path, new File(context.getFilesDir(), uri.getPath().replaceFirst("^/files/", "")).getAbsolutePath());
    }

    private int exportedRows() {
        // Counts media store rows under DCIM/easyscreenshot/, the export destination.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                null, MediaStore.Images.Media.RELATIVE_PATH + "=?", new String[]{"DCIM/easyscreenshot/"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void exportCopiesIntoMediaStoreAndCancelStopsIt() throws Exception {
        image("a.png", 1);
        image("b.png", 2);
        ImageViewActivity activity = start(2);
        // Enters multi-select and checks both images through the menu before exporting.
        shadowOf(activity).clickMenuItem(R.id.menu_multi_selection);
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        clickBottomButton(activity, R.string.bottom_button_export);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes when the export ends; two rows then exist and the selection
        // is cleared.
        waitUntil(() -> !progress.isShowing());
        assertEquals(2, exportedRows());
        assertTrue(activity.mImagesAdapter.noneChecked());

        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        clickBottomButton(activity, R.string.bottom_button_export);
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The second export of the same two images is cancelled at once. After 1.5 s of real time,
        // fewer than 4 rows in all means it did not finish, and the selection must still be
        // intact.
        second.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exportedRows() < 4);
        assertTrue(activity.mImagesAdapter.allChecked());
    }

    @Test
    public void closingDuringExportClosesItsProgress() throws Exception {
        image("a.png", 1);
        org.robolectric.android.controller.ActivityController<ImageViewActivity> controller =
                Robolectric.buildActivity(ImageViewActivity.class, new Intent(context, ImageViewActivity.class)).setup();
        ImageViewActivity activity = controller.get();
        waitUntil(() -> grid(activity).getChildCount() == 1);
        grid(activity).getChildAt(0).performLongClick();
        clickBottomButton(activity, R.string.bottom_button_export);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Destroying the activity while the export runs must dismiss its progress dialog.
        controller.destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void imageSavedBroadcastReloadsTheGrid() throws Exception {
        image("a.png", 1);
        ImageViewActivity activity = start(1);
        // The edited file, at minute 5, is newer than a.png, so after the IMAGE_SAVED broadcast it
        // must head the reloaded list.
        String edited = image("edited.png", 5);
        Intent saved = new Intent("com.quadavik.imageeditorlib.IMAGE_SAVED").putExtra("save_image_uri", edited);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(saved);
        waitUntil(() -> activity.mImagesAdapter.getItemCount() == 2);
        assertEquals(edited, activity.mImagesAdapter.getPath(0));
    }
}
