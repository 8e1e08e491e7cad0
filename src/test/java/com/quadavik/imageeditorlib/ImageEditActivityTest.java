/*
 * Robolectric tests that start the editor the way the app launches it and check what it shows,
 * saves and shares. Each test makes a small image as a file, a MediaStore entry or an in-memory
 * bitmap and starts the Admob subclass with launch extras. It then taps menu rows, sends touches
 * or presses dialog buttons, and checks the shown bitmap, the written file or media row, the
 * started intents and whether the activity is finishing. The test setup records every image-saved
 * local broadcast in a list that the save tests read. After each start or click the main looper is
 * drained so that posted work finishes before any assertion.
 */
package com.quadavik.imageeditorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cyvelor.hoststubs.MediaStoreTestSupport;
import com.cyvelor.screenshot.FileProviderCache;
import com.google.android.gms.ads.AdView;
import com.quadavik.imageeditorlib.adapter.MainMenuAdapter;
import com.quadavik.imageeditorlib.adapter.PaintMenuAdapter;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import binding.EditImageBinding;

/** The editor as the app starts it (ImageEditActivityAdmob), on a white 60x40 image made here. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {
    /**
     * The Robolectric application; opensTheStoredBitmapOnce casts it to StoreBitmapApp, so that
     * test needs the application to be of that type.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setUp, in arrival order; the save tests read index 0 as
     * the first save of the test.
     */
    private final List<Intent> saved = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FileProviderCache.clear();
        // Registered before any test adds a media entry with addImage or queries one through the
        // content resolver.
        MediaStoreTestSupport.register();
        // Listens only for ACTION_IMAGE_SAVED; the recorded intents carry the save_image_uri extra
        // that the save tests compare with the path or parse as a media URI.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                saved.add(intent);
            }
        }, new IntentFilter(ImageEditActivity.ACTION_IMAGE_SAVED));
    }

    @After
    public void tearDown() throws Exception {
        // Cleared after each test as well as before, so share URIs from one test are not left in
        // the cache for the next.
        FileProviderCache.clear();
    }

    /**
     * A 60x40 ARGB_8888 bitmap of one colour; tests sample (30,20), its centre, and read width 40
     * to detect a quarter turn.
     */
    private static Bitmap image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Overwrites any file of that name in the app files folder; PNG is lossless, so every decoded
     * pixel is exactly white.
     */
    private String imageFile(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image(Color.WHITE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Uses the same path as source and save target, so a save with desPath true overwrites the
     * opened file; with desPath false the save test expects a new media entry under
     * default_save_path instead.
     */
    private Intent pathIntent(String path, boolean desPath) {
        return new Intent(context, ImageEditActivityAdmob.class)
                .putExtra("extra_image_paths", path).putExtra("extra_is_src_path", true)
                .putExtra("save_image_uri", path).putExtra("extra_is_des_path", desPath)
                .putExtra("default_save_path", "DCIM/Screenshot/")
                .putExtra("EXTRA_ADMOB_ID", "ca-app-pub-0000000000000000/0000000000");
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the idle afterwards
     * runs what loading posted, so the bitmap is in imageSrc before the caller checks it.
     */
    private static ImageEditActivity start(Intent intent) {
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivityAdmob.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls to the row, then measures and lays out the list at its current size so the
     * RecyclerView binds a holder at that position; otherwise findViewHolderForAdapterPosition can
     * return null for a row that was never laid out.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A red brush stroke across the middle row of the image, as a finger draws it. */
    private static void paintStroke(EditImageBinding binding) {
        clickRow(binding.mainMenuList, 1); // Paint: the brush is the default
        View group = binding.parentEditView;
        // imageSrc is 40 high, so top + 20 is the image's middle row; x runs from left + 5 to left
        // + 55, which puts pixel (30,20) under the stroke while (30,5) stays white.
        float left = binding.imageSrc.getLeft(), top = binding.imageSrc.getTop() + 20;
        // One timestamp serves as both down time and event time for every event of the gesture.
        long t = SystemClock.uptimeMillis();
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 5, top, 0));
        for (int x = 10; x <= 55; x += 5) {
            group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, left + x, top, 0));
        }
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + 55, top, 0));
        idle();
    }

    /** Presses a button of the dialog shown last. */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs what the button click posted, such as a save or finish, before the caller checks
        // the outcome.
        idle();
    }

    @Test
    public void opensFromFilePathAndFromContentUri() throws Exception {
        ImageEditActivity fromPath = start(pathIntent(imageFile("a.png"), true));
        // The file path form: extra_is_src_path true makes the extra be read as a file path.
        assertTrue(fromPath.isEditViewReady());
        Bitmap shown = fromPath.binding.imageSrc.getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(Color.WHITE, shown.getPixel(30, 20));
        // The editor must hold a bitmap it can draw on, not the immutable one decoded from the
        // file.
        assertTrue(shown.isMutable());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The second start passes a content URI string with extra_is_src_path false and none of
        // the save extras.
        Uri uri = MediaStoreTestSupport.addImage(context, "DCIM/Screenshot/", "b.png", "image/png", 1, png.toByteArray());
        Intent intent = new Intent(context, ImageEditActivityAdmob.class)
                .putExtra("extra_image_paths", uri.toString()).putExtra("extra_is_src_path", false);
        ImageEditActivity fromUri = start(intent);
        assertEquals(Color.BLUE, fromUri.binding.imageSrc.getBitmap().getPixel(10, 10));
    }

    @Test
    public void aPhotoTurnedByItsExifOpensUpright() throws Exception {
        File file = new File(context.getFilesDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image(Color.WHITE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Orientation tag 6 (rotate 90): the stored 60x40 pixels show upright as 40x60, so the
        // width read back is 40.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(40, start(pathIntent(file.getPath(), true)).binding.imageSrc.getBitmap().getWidth());
    }

    @Test
    public void aDirectJpgWriteGoesToTheAskedFolder() {
        // Format 1 is the setting the test name calls jpg; the returned path must lie inside the
        // folder passed in, after a separating slash.
        ImageEditorLibSettings.setImageFormat(context, 1);
        assertTrue(ImageEditorLibSettings.getSavingFilePath("/sdcard/Pictures", context, true).startsWith("/sdcard/Pictures/"));
    }

    @Test
    public void opensTheStoredBitmapOnce() {
        StoreBitmapApp app = (StoreBitmapApp) context;
        app.setStoredBitmap(image(Color.GREEN));
        // With load_from_mem the image comes from the application rather than a path; extra_id 7
        // is also copied into the later update broadcast.
        Intent intent = new Intent(context, ImageEditActivityAdmob.class).putExtra("load_from_mem", true).putExtra("extra_id", 7L);
        ImageEditActivity activity = start(intent);
        Bitmap shown = activity.binding.imageSrc.getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(5, 5));
        // The editor takes the stored bitmap and clears it in the application, which is why the
        // later broadcast finds nothing.
        assertNull(app.getStoredBitmap());

        // the update broadcast that follows the start finds nothing left to take: the image stays
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ImageEditActivity.ACTION_NEW_IMAGE_UPDATE).putExtras(intent));
        idle();
        assertSame(shown, activity.binding.imageSrc.getBitmap());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingImageEndsWithAMessage() {
        // A path whose file was never written: loading fails, a toast shows, and the activity
        // finishes.
        ImageEditActivity activity = start(pathIntent(new File(context.getFilesDir(), "none.png").getPath(), true));
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.editor_load_failed), ShadowToast.getTextOfLatestToast());

        // load_from_mem with no bitmap stored must end the same way.
        Intent empty = new Intent(context, ImageEditActivityAdmob.class).putExtra("load_from_mem", true);
        assertTrue(start(empty).isFinishing());
    }

    @Test
    public void toolsOpenTheirSubMenuAndBackReturnsToTheMainMenu() throws Exception {
        ImageEditActivity activity = start(pathIntent(imageFile("a.png"), true));
        EditImageBinding binding = activity.binding;
        assertTrue(binding.bannerContainer.getChildAt(0) instanceof AdView);
        assertTrue(binding.mainMenuList.getAdapter() instanceof MainMenuAdapter);
        // Eleven main-menu rows; the tests use position 0 for crop, 1 for paint and 9 for rotate.
        assertEquals(11, binding.mainMenuList.getAdapter().getItemCount());

        clickRow(binding.mainMenuList, 1);
        assertEquals(R.id.main_menu_paint, activity.getCurrentMenuId());
        assertTrue(binding.mainMenuList.getAdapter() instanceof PaintMenuAdapter);

        // back closes an open sub-panel first, then the tool
        PaintMenuAdapter paint = (PaintMenuAdapter) binding.mainMenuList.getAdapter();
        clickRow(binding.mainMenuList, paint.findPositionById(R.id.paint_menu_stroke_size));
        assertEquals(View.VISIBLE, binding.subEditPanel.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, binding.subEditPanel.getVisibility());
        assertEquals(R.id.main_menu_paint, activity.getCurrentMenuId());
        activity.onBackPressed();
        assertEquals(R.id.main_menu_none, activity.getCurrentMenuId());
        assertTrue(binding.mainMenuList.getAdapter() instanceof MainMenuAdapter);

        // the crop tool shows its box over the image, and leaving hides it
        clickRow(binding.mainMenuList, 0);
        assertEquals(View.VISIBLE, binding.cropView.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, binding.cropView.getVisibility());
    }

    @Test
    public void saveWritesTheEditsToTheGivenPathAsSetInSettings() throws Exception {
        String path = imageFile("shot.png");
        ImageEditActivity activity = start(pathIntent(path, true));
        // paintStroke leaves the paint tool open; the save is expected to include the stroke
        // anyway.
        paintStroke(activity.binding);
        activity.binding.saveButton.performClick();
        idle();

        assertTrue(activity.isFinishing());
        // With extra_is_des_path true the broadcast reports the same path that was passed in.
        assertEquals(path, saved.get(0).getStringExtra("save_image_uri"));
        Bitmap file = BitmapFactory.decodeFile(path);
        assertEquals(60, file.getWidth());
        // (30,20) lies under the red stroke and (30,5) above it, so only the stroke changed.
        assertEquals(Color.RED, file.getPixel(30, 20));
        assertEquals(Color.WHITE, file.getPixel(30, 5));

        // Format 1 switches the save to JPEG; the file must then start with the JPEG
        // start-of-image marker 0xFF 0xD8.
        EditorSettings.setSaveImageFormat(context, 1);
        ImageEditActivity jpg = start(pathIntent(path, true));
        jpg.binding.saveButton.performClick();
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void saveWithoutADestinationPathMakesANewMediaEntry() throws Exception {
        // desPath false: the save goes to a new MediaStore entry, not to the source file.
        ImageEditActivity activity = start(pathIntent(imageFile("a.png"), false));
        activity.binding.saveButton.performClick();
        idle();

        Uri uri = Uri.parse(saved.get(0).getStringExtra("save_image_uri"));
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("DCIM/Screenshot/", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            // IS_PENDING 0 means the entry was published once the write finished.
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // No edits were made, so the saved copy is still white at the centre.
            assertEquals(Color.WHITE, BitmapFactory.decodeStream(in).getPixel(30, 20));
        }
    }

    @Test
    public void shareSendsTheEditedImageThroughTheFileProvider() throws Exception {
        ImageEditActivity activity = start(pathIntent(imageFile("a.png"), true));
        paintStroke(activity.binding);
        // Share uses the edited bitmap without saving or closing the editor.
        activity.binding.shareButton.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from the file provider under this authority, and reading it back
        // gives the painted pixel.
        assertEquals("com.cyvelor.screenshot", uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(30, 20));
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeAsksSaveDiscardOrCancelOnlyWhenThereAreChanges() throws Exception {
        String path = imageFile("a.png");
        ImageEditActivity untouched = start(pathIntent(path, true));
        // With no edits, close finishes at once and shows no dialog.
        untouched.binding.closeButton.performClick();
        assertTrue(untouched.isFinishing());

        ImageEditActivity activity = start(pathIntent(path, true));
        paintStroke(activity.binding);
        // Back first leaves the open tool; only the second back reaches the unsaved-changes
        // prompt.
        activity.onBackPressed(); // leaves the paint tool
        activity.onBackPressed(); // then asks
        // Neutral cancels the prompt and the editor stays open.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        activity.binding.closeButton.performClick();
        // Negative discards the edits: the activity finishes and no save broadcast arrives.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(saved.isEmpty());

        // a rotation still open in its tool counts as a change too; Save writes it
        ImageEditActivity rotated = start(pathIntent(path, true));
        // Row 9 opens rotate and its row 0 turns 90 degrees; the turn stays pending in the tool
        // until close.
        clickRow(rotated.binding.mainMenuList, 9);
        clickRow(rotated.binding.mainMenuList, 0); // 90 degrees
        rotated.binding.closeButton.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(rotated.isFinishing());
        // Positive saves, so the 60x40 file is rewritten turned, 40 wide.
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
    }
}
