package com.cyvelor.savedimagesadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cyvelor.hoststubs.MediaStoreTestSupport;
import com.cyvelor.savedimages.AppPreferences;
import com.cyvelor.savedimages.BaseFragment;
import com.cyvelor.savedimages.R;
import com.google.android.gms.ads.AdView;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlibadmob.AdmobBannerStore;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesActivityAdmobTest {
    private static final String DIR = "DCIM/Screenshot/";
    private Application app;
    private ActivityController<SavedFilesActivityAdmob> controller;
    private SavedFilesActivityAdmob activity;
    private Uri red, blue;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreTestSupport.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // lifecycle 2.3's AndroidViewModelFactory keeps the first test's Application in a static.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // As ScreenshotApplication configures the module at start.
        AppPreferences.setBannerId(app, "ca-app-pub-0000000000000000/0000000000");
        AppPreferences.setOnlyImages(app, true);
        AppPreferences.setEmbeddedImageEditor(app, true);
        AppPreferences.setSavedFilesDir(app, DIR);
        AdmobBannerStore.saveBannerId(app, "ca-app-pub-0000000000000000/0000000000");
        red = MediaStoreTestSupport.addImage(app, DIR, "red.png", "image/png", 1000, png(Color.RED));
        blue = MediaStoreTestSupport.addImage(app, DIR, "blue.png", "image/png", 2000, png(Color.BLUE));
        MediaStoreTestSupport.addImage(app, "Pictures/Other/", "green.png", "image/png", 3000, png(Color.GREEN));
        ContentValues video = new ContentValues();
        video.put(MediaStore.MediaColumns.RELATIVE_PATH, DIR);
        video.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void open() {
        controller = Robolectric.buildActivity(SavedFilesActivityAdmob.class,
                new Intent(app, SavedFilesActivityAdmob.class)).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.saved_list);
    }

    private View tile(int position) {
        idle();
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private long id(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Titles of the bottom bar's buttons, or none while the bar is off screen. */
    private List<String> bottomButtons() {
        idle();
        RecyclerView bar = activity.findViewById(R.id.bottom_buttons_list);
        List<String> titles = new ArrayList<>();
        if (bar.getTop() >= ((View) bar.getParent()).getHeight())
            return titles;
        for (int i = 0; i < bar.getChildCount(); i++)
            titles.add(((TextView) bar.getChildAt(i).findViewById(R.id.gallery_button_title)).getText().toString());
        return titles;
    }

    private void pressButton(String title) {
        idle();
        RecyclerView bar = activity.findViewById(R.id.bottom_buttons_list);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            if (((TextView) button.findViewById(R.id.gallery_button_title)).getText().toString().equals(title))
                button.performClick();
        }
        idle();
    }

    private void answerDelete(WhichButton button) {
        pressButton("Delete");
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), button).performClick();
    }

    private Menu menu() {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private List<Integer> visibleMenuItems() {
        List<Integer> ids = new ArrayList<>();
        Menu menu = menu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    /** Opens the toolbar's overflow menu and checks that the item reads light on a dark popup. */
    private static void assertLightTextOnDarkPopup(Toolbar toolbar, String item) {
        assertTrue(toolbar.showOverflowMenu());
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1);
        TextView text = findText(popup, item);
        Bitmap pixels = Bitmap.createBitmap(popup.getWidth(), popup.getHeight(), Bitmap.Config.ARGB_8888);
        popup.draw(new Canvas(pixels));
        int background = pixels.getPixel(popup.getWidth() / 2, 4);
        assertTrue(luminance(text.getCurrentTextColor()) > 0.5f);
        assertTrue(luminance(background) < 0.3f);
        toolbar.hideOverflowMenu();
    }

    private static float luminance(int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private List<String> selectedKeys() {
        idle();
        return ((BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("hidden_files_fragment")).getSelectedPaths();
    }

    private void selectBoth() {
        tile(0).performLongClick();
        tile(1).performClick();
    }

    @Test
    public void listsImagesOfTheFolderNewestFirstWithThumbnails() throws Exception {
        open();
        RecyclerView.Adapter<?> adapter = grid().getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals(id(blue), adapter.getItemId(0));
        assertEquals(id(red), adapter.getItemId(1));
        Drawable thumbnail = null;
        for (int i = 0; i < 500 && !(thumbnail instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            idle();
            thumbnail = ((android.widget.ImageView) tile(0).findViewById(R.id.img_child_item)).getDrawable();
        }
        assertEquals(Color.BLUE, ((BitmapDrawable) thumbnail).getBitmap().getPixel(0, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void withNoImagesTheGridIsEmpty() {
        app.getContentResolver().delete(MediaStore.Files.getContentUri("external"), null, null);
        open();
        assertEquals(0, grid().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void tapOpensTheImageInTheAdEditor() {
        open();
        tile(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivityAdmob.class.getName(), intent.getComponent().getClassName());
        assertEquals(MediaStore.Files.getContentUri("external", id(red)).toString(), intent.getStringExtra("extra_image_paths"));
        assertFalse(intent.getBooleanExtra("extra_is_src_path", true));
        assertFalse(intent.getBooleanExtra("extra_is_des_path", true));
        assertEquals(DIR, intent.getStringExtra("default_save_path"));
    }

    @Test
    public void longPressSelectsTapTogglesAndTheMenuFollows() {
        open();
        assertEquals(List.of(R.id.menu_multi_selection), visibleMenuItems());
        assertEquals(List.of(), bottomButtons());

        tile(0).performLongClick();
        assertEquals(List.of(String.valueOf(id(blue))), selectedKeys());
        assertEquals(List.of("Edit", "Open", "Delete", "Share"), bottomButtons());
        assertEquals(List.of(R.id.menu_exit_multi_selection, R.id.menu_select_all, R.id.menu_unselect_all), visibleMenuItems());
        assertLightTextOnDarkPopup(activity.findViewById(R.id.toolbar), activity.getString(R.string.saved_menu_select_all));
        tile(1).performClick();
        assertEquals(List.of("Delete", "Share"), bottomButtons());
        assertEquals(List.of(R.id.menu_exit_multi_selection, R.id.menu_unselect_all), visibleMenuItems());
        tile(0).performClick();
        assertEquals(List.of("Edit", "Open", "Delete", "Share"), bottomButtons());

        menu().performIdentifierAction(R.id.menu_unselect_all, 0);
        assertEquals(List.of(), bottomButtons());
        assertEquals(List.of(R.id.menu_exit_multi_selection, R.id.menu_select_all), visibleMenuItems());
        menu().performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals(List.of("Delete", "Share"), bottomButtons());
        menu().performIdentifierAction(R.id.menu_exit_multi_selection, 0);
        assertEquals(List.of(), bottomButtons());
        assertEquals(List.of(R.id.menu_multi_selection), visibleMenuItems());
        assertEquals(View.INVISIBLE, tile(0).findViewById(R.id.img_checkbox).getVisibility());
    }

    @Test
    public void menuMultiSelectionShowsCheckboxesWithoutAnySelection() {
        open();
        menu().performIdentifierAction(R.id.menu_multi_selection, 0);
        idle();
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.img_checkbox).getVisibility());
        assertEquals(List.of(), bottomButtons());
        tile(1).findViewById(R.id.img_checkbox).performClick();
        assertEquals(List.of("Edit", "Open", "Delete", "Share"), bottomButtons());
        assertEquals(View.VISIBLE, tile(1).findViewById(R.id.selected_mask).getVisibility());
    }

    @Test
    public void aVideoOffersNoEditButton() {
        AppPreferences.setOnlyImages(app, false);
        open();
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.img_play).getVisibility());
        tile(0).performLongClick();
        assertEquals(List.of("Open", "Delete", "Share"), bottomButtons());
    }

    @Test
    public void deleteAsksThenRemovesTheRowsFromStoreAndGrid() {
        open();
        selectBoth();
        answerDelete(WhichButton.POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        idle();
        assertFalse(progress.isShowing());
        try (Cursor left = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "relative_path=? AND media_type=1", new String[]{DIR}, null)) {
            assertEquals(0, left.getCount());
        }
        assertEquals(1, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(0, grid().getAdapter().getItemCount());
        assertEquals(List.of(), bottomButtons());
    }

    @Test
    public void closingTheScreenWhileDeletingClosesTheProgress() {
        open();
        tile(0).performLongClick();
        answerDelete(WhichButton.POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void deleteCancelledKeepsTheImages() {
        open();
        tile(0).performLongClick();
        answerDelete(WhichButton.NEGATIVE);
        idle();
        assertEquals(2, grid().getAdapter().getItemCount());
    }

    @Test
    public void shareListsTheAppsThatTakeTheImagesAndSendsThem() throws Exception {
        ComponentName receiver = new ComponentName("com.example.share", "com.example.share.Receive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(receiver, filter);
        open();
        selectBoth();
        pressButton("Share");
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView apps = DialogListExtKt.getRecyclerView(chooser);
        assertEquals(1, apps.getAdapter().getItemCount());
        idle();
        apps.getChildAt(0).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(receiver, sent.getComponent());
        assertEquals("image/png", sent.getType());
        assertEquals(List.of(MediaStore.Files.getContentUri("external", id(blue)), MediaStore.Files.getContentUri("external", id(red))),
                sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareWithNoAppShowsNoChooser() {
        open();
        tile(0).performLongClick();
        pressButton("Share");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openOffersAViewerChooserForTheImage() {
        open();
        tile(0).performLongClick();
        pressButton("Open");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(MediaStore.Files.getContentUri("external", id(blue)), view.getData());
        assertEquals("image/png", view.getType());
    }

    @Test
    public void editButtonOpensTheEditorOnTheSelectedImage() {
        open();
        tile(1).performLongClick();
        pressButton("Edit");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MediaStore.Files.getContentUri("external", id(red)).toString(), intent.getStringExtra("extra_image_paths"));
        assertEquals(DIR, intent.getStringExtra("default_save_path"));
    }

    @Test
    public void backLeavesMultiSelectFirstThenTheScreen() {
        open();
        tile(0).performLongClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(List.of(), bottomButtons());
        assertEquals(List.of(R.id.menu_multi_selection), visibleMenuItems());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerSlotHoldsTheAdView() {
        open();
        android.view.ViewGroup banner = activity.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(banner.getMinimumHeight() > 0); // sized for the banner before any ad comes
    }

    @Test
    public void belowAndroidQTheListIsTheFolderAndSelectionHoldsPaths() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            File dir = new File(app.getExternalFilesDir(null), "easyscreenshots");
            dir.mkdirs();
            File older = new File(dir, "a.png"), newer = new File(dir, "b.jpg");
            Files.write(older.toPath(), png(Color.RED));
            Files.write(newer.toPath(), png(Color.BLUE));
            older.setLastModified(1000_000);
            newer.setLastModified(2000_000);
            AppPreferences.setSavedFilesDir(app, dir.getPath());
            open();
            assertEquals(2, grid().getAdapter().getItemCount());
            tile(0).performLongClick();
            assertEquals(List.of(newer.getPath()), selectedKeys());
            pressButton("Delete");
            DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
            idle();
            assertFalse(newer.exists());
            assertTrue(older.exists());
            assertEquals(1, grid().getAdapter().getItemCount());
            assertEquals(List.of(), bottomButtons());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
