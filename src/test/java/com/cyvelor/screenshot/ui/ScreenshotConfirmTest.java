/*
 * Robolectric tests for ScreenshotConfirm, the screen that shows a captured image and lets the
 * user crop, mosaic, draw shapes, write text, save, share or delete it. Each test writes a 200x100
 * PNG gradient whose red channel equals the column and whose green channel equals the row, so any
 * pixel read back from the view or a saved file tells which source pixel it came from. Touches are
 * built as MotionEvents and mapped from bitmap to view coordinates through the view's imageRect.
 * Dialogs and tips are driven through their shadows, and saves are awaited by idling the main
 * looper until the activity finishes.
 */
package com.cyvelor.screenshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvelor.hoststubs.MediaStoreTestSupport;
import com.cyvelor.screenshot.FileLocker;
import com.cyvelor.screenshot.FileProviderCache;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.ScreenshotApplication;
import com.cyvelor.screenshot.ScreenshotPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// The manifest names no application class yet; the screen reads the StoreBitmapApp.
@Config(application = ScreenshotApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ScreenshotConfirmTest {
    /**
     * The Config annotation makes this a ScreenshotApplication, so the from-memory test can cast
     * it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Absolute path of the PNG written in setUp; start() passes it as the file_path extra.
     */
    private String filePath;

    /** A 200x100 image whose pixel (x, y) is rgb(x, y, 0). */
    private static Bitmap gradient() {
        // ARGB_8888 keeps 8 bits per channel, so x up to 199 and y up to 99 fit in the red and
        // green bytes without wrapping.
        Bitmap bm = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 100; y++)
                bm.setPixel(x, y, Color.rgb(x, y, 0));
        return bm;
    }

    @Before
    public void setUp() throws Exception {
        // Cleared both before and after each test, so state held by FileProviderCache does not
        // carry over between tests.
        FileProviderCache.clear();
        MediaStoreTestSupport.register();
        File f = new File(context.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless and ignores the quality argument, so decoding gives back the
            // gradient exactly.
            gradient().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        filePath = f.getAbsolutePath();
    }

    @After
    public void tearDown() throws Exception {
        FileProviderCache.clear();
    }

    private ScreenshotConfirm start(Intent intent) {
        ScreenshotConfirm activity = Robolectric.buildActivity(ScreenshotConfirm.class, intent).setup().get();
        // Runs 20 ms of posted main-looper work, so tasks the activity posts while starting have
        // run before the test reads the view.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return activity;
    }

    private ScreenshotConfirm start() {
        return start(new Intent(context, ScreenshotConfirm.class).putExtra("file_path", filePath).putExtra("edit_shot", true));
    }

    /** Draws the image view as the screen does; returns what it shows. */
    private static Bitmap draw(ScreenshotView view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException. Tests call this once before touching, so the view has drawn
        // before any gesture arrives.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; the event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // One move at the midpoint puts a move event between down and up, so receivers see a drag
        // rather than a tap.
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /** View x of bitmap column bx. */
    private static float vx(ScreenshotView v, int bx) {
        // Linear map from bitmap column to view x. With imageRect.left 0 and a width of 400,
        // column 150 maps to 0 + 150 * 400 / 200 = 300. The divisor 200 is the gradient's width,
        // so this holds only for images 200 pixels wide.
        return v.imageRect.left + bx * v.imageRect.width() / 200f;
    }

    /**
     * The same mapping for rows, using the gradient's height of 100; after the image is replaced
     * by one 200 rows tall, the test scales by 200 instead.
     */
    private static float vy(ScreenshotView v, int by) {
        return v.imageRect.top + by * v.imageRect.height() / 100f;
    }

    /** Closes the one-time tip showing now and returns its text. */
    private static String closeTip() {
        // Assumes the tip is the newest dialog and an androidx AlertDialog; the cast fails if some
        // other dialog opened last.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        String text = ((TextView) tip.findViewById(android.R.id.message)).getText().toString();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dismissal and any work the button posted have run before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private static void waitForFinish(ScreenshotConfirm activity) throws InterruptedException {
        // Polls up to 300 times with a 10 ms sleep, about three seconds in all, idling the looper
        // each time so work posted back from another thread can finish the activity; the loop
        // stops as soon as isFinishing is true.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageShowsAndCropSavesTheChosenPart() throws Exception {
        ScreenshotConfirm activity = start();
        ScreenshotView view = activity.findViewById(R.id.screenshot);
        Bitmap shown = draw(view);
        // The view scales the image, so the test reads the view pixel at bitmap (150, 50) and
        // allows a tolerance of 3 for filtering; red should be 150 and green 50.
        int centre = shown.getPixel((int) vx(view, 150), (int) vy(view, 50));
        assertEquals(150, Color.red(centre), 3);
        assertEquals(50, Color.green(centre), 3);

        activity.findViewById(R.id.crop_btn).performClick();
        // Mode 1 is what the crop button sets; the later tests show brush setting 4, shape 2 and
        // text 3.
        assertEquals(1, view.mode);
        assertEquals(activity.getString(R.string.crop_tip), closeTip());
        // The top-left handle dragged to the middle keeps the right half.
        drag(view, view.imageRect.left, view.imageRect.top, vx(view, 100), view.imageRect.top);
        // Saving writes to the path from buildScreenshotPath, and the test waits for the activity
        // to finish before reading that file.
        activity.findViewById(R.id.original_save).performClick();
        waitForFinish(activity);

        String saved = ScreenshotPrefs.buildScreenshotPath(context);
        Bitmap result = BitmapFactory.decodeFile(saved);
        // Dragging the left edge to column 100 keeps columns 100 to 199: a width of 100 (within 2
        // for rounding), the full height of 100, and a first saved pixel with red 100.
        assertEquals(100, result.getWidth(), 2);
        assertEquals(100, result.getHeight());
        assertEquals(100, Color.red(result.getPixel(0, 0)), 2);
        // The toast text is the saved_to string formatted with the same path.
        assertEquals(activity.getString(R.string.saved_to, saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedBitmapShowsWhenFromMemory() {
        ((ScreenshotApplication) context).setStoredBitmap(gradient());
        ScreenshotConfirm activity = start(new Intent(context, ScreenshotConfirm.class).putExtra("from_mem", true));
        ScreenshotView view = activity.findViewById(R.id.screenshot);
        Bitmap shown = draw(view);
        // Bitmap point (20, 30) has green 30 in the gradient, so this proves the stored bitmap is
        // drawn.
        assertEquals(30, Color.green(shown.getPixel((int) vx(view, 20), (int) vy(view, 30))), 3);
    }

    @Test
    public void toolsDrawOnTheImageAndKeepTheirSettings() throws Exception {
        ScreenshotConfirm activity = start();
        ScreenshotView view = activity.findViewById(R.id.screenshot);
        draw(view);

        // Brush: mosaic, tip once.
        activity.findViewById(R.id.brush_btn).performClick();
        assertEquals(4, view.mode);
        assertEquals(activity.getString(R.string.brush_tip), closeTip());
        // Counting the shown dialogs before the second brush press checks that the tip appears
        // once: the second press adds none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.brush_btn).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        drag(view, vx(view, 30), vy(view, 30), vx(view, 60), vy(view, 30));
        Bitmap bm = view.getBitmap();
        // mosaicSize is the cell edge in bitmap pixels. The drag along row 30 from column 30 to 60
        // passes column 36, and rounding 36 and 30 down to a multiple of the cell gives that
        // cell's top-left corner; with a cell of 10 that is (30, 30), and a mosaiced cell has the
        // same colour at its opposite corner (39, 39).
        int cell = view.mosaicSize;
        int x0 = 36 / cell * cell, y0 = 30 / cell * cell;
        assertEquals(bm.getPixel(x0, y0), bm.getPixel(x0 + cell - 1, y0 + cell - 1));

        // Shape: colour ring + width, then a line in that colour.
        activity.findViewById(R.id.shape_btn).performClick();
        // Idles so the colour dialog the shape button posts is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog colorDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView ring = colorDialog.findViewById(R.id.colorPickerView);
        float c = ring.getWidth() / 2f;
        // A tap near the bottom of the ring's centre column picks the colour there; the test
        // expects 0xffff00ff to be stored in the preferences as soon as the finger lifts.
        touch(ring, MotionEvent.ACTION_DOWN, c, ring.getHeight() - 10);
        touch(ring, MotionEvent.ACTION_UP, c, ring.getHeight() - 10);
        assertEquals(0xffff00ff, ScreenshotPrefs.getPenColor(activity));
        SeekBar width = colorDialog.findViewById(R.id.strock_width_seekbar);
        // Dragging the seek bar from its middle to its right end sets the maximum, and the label
        // then reads value/max as 10/10.
        drag(width, width.getWidth() / 2f, width.getHeight() / 2f, width.getWidth(), width.getHeight() / 2f);
        assertEquals(10, ScreenshotPrefs.getPenSize(activity));
        assertEquals("10/10", ((TextView) colorDialog.findViewById(R.id.strock_width_value)).getText().toString());
        colorDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the colour dialog switches the view to shape mode 2 and shows that mode's tip.
        assertEquals(2, view.mode);
        assertEquals(activity.getString(R.string.rect_tip), closeTip());
        drag(view, vx(view, 100), vy(view, 80), vx(view, 180), vy(view, 80));
        // The drag draws along bitmap row 80 from column 100 to 180; the midpoint (140, 80) must
        // hold the picked colour exactly, since it is read from the bitmap rather than the scaled
        // view.
        assertEquals(0xffff00ff, view.getBitmap().getPixel(140, 80));

        // Text: colour, size and the watermark text, written along the drag.
        activity.findViewById(R.id.text_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog textDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView textRing = textDialog.findViewById(R.id.textColorPickerView);
        touch(textRing, MotionEvent.ACTION_DOWN, c, textRing.getHeight() - 10);
        touch(textRing, MotionEvent.ACTION_UP, c, textRing.getHeight() - 10);
        assertEquals(0xffff00ff, ScreenshotPrefs.getTextColor(activity));
        SeekBar size = textDialog.findViewById(R.id.text_size_seekbar);
        // Dragging to the left edge takes the text size to its minimum, which is stored as 1.
        drag(size, size.getWidth() / 2f, size.getHeight() / 2f, 0, size.getHeight() / 2f);
        assertEquals(1, ScreenshotPrefs.getTextSize(activity));
        ((EditText) textDialog.findViewById(R.id.watermark)).setText("Hello");
        textDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, view.mode);
        assertEquals("Hello", ScreenshotPrefs.getTextInput(activity));
        assertEquals(activity.getString(R.string.text_tip), closeTip());
        drag(view, vx(view, 10), vy(view, 60), vx(view, 190), vy(view, 60));
        // Counts pixels in rows 30 to 69 whose blue exceeds 200. The gradient has blue 0
        // everywhere, while the picked colour 0xffff00ff has blue 255, so more than 20 such pixels
        // show the text was drawn along the drag at row 60.
        int written = 0;
        for (int x = 0; x < 200; x++)
            for (int y = 30; y < 70; y++)
                if (Color.blue(view.getBitmap().getPixel(x, y)) > 200)
                    written++;
        assertTrue(written > 20);
    }

    @Test
    public void saveAndShareSendsTheSavedImage() throws Exception {
        ScreenshotConfirm activity = start();
        draw(activity.findViewById(R.id.screenshot));
        activity.findViewById(R.id.save_share).performClick();
        waitForFinish(activity);
        // Sharing starts an ACTION_SEND intent whose stream is a content URI from the app's file
        // provider, pointing at a copy named shot_tmp.png; the saved file at buildScreenshotPath
        // must exist as well.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cyvelor.screenshot.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("Screenshot/shot_tmp.png"));
        assertTrue(new File(ScreenshotPrefs.buildScreenshotPath(context)).exists());
    }

    @Test
    public void deleteRemovesTheFileUnlessLocked() {
        // FileLocker is a single shared instance, so the lock is removed before the second run;
        // with the lock set, delete still finishes the screen but leaves the file in place.
        FileLocker.getInstance().addLockedFile(filePath);
        ScreenshotConfirm locked = start();
        locked.findViewById(R.id.delete_btn).performClick();
        assertTrue(locked.isFinishing());
        assertTrue(new File(filePath).exists());

        FileLocker.getInstance().removeLockedFile(filePath);
        ScreenshotConfirm activity = start();
        activity.findViewById(R.id.delete_btn).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(new File(filePath).exists());
    }

    @Test
    public void colorRingCentreReportsOneReleaseInsideAndNoneOutside() {
        ScreenshotConfirm activity = start();
        activity.findViewById(R.id.shape_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerView ring = ShadowDialog.getLatestDialog().findViewById(R.id.colorPickerView);
        List<Integer> picks = new ArrayList<>();
        // Replaces the dialog's listener with one that records every reported colour.
        ring.setListener((view, color) -> picks.add(color));
        float c = ring.getWidth() / 2f;
        // A tap at the centre reports one colour on release; the drag that follows starts at the
        // centre but ends near the bottom edge, and must report nothing more.
        touch(ring, MotionEvent.ACTION_DOWN, c, c);
        touch(ring, MotionEvent.ACTION_UP, c, c);
        assertEquals(1, picks.size());
        drag(ring, c, c, c, ring.getHeight() - 10);
        assertEquals(1, picks.size());
    }

    @Test
    public void newImageIsLaidOutAndMosaicedAnewAndAClearedViewIgnoresTouches() throws Exception {
        ScreenshotConfirm activity = start();
        ScreenshotView view = activity.findViewById(R.id.screenshot);
        draw(view);
        activity.findViewById(R.id.brush_btn).performClick();
        closeTip();
        // A touch on the old image in brush mode, so the later check shows the mosaic is worked
        // out for the new image rather than left over from the 200x100 one.
        touch(view, MotionEvent.ACTION_DOWN, vx(view, 50), vy(view, 50));
        // The shot is replaced by one twice as tall.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            Bitmap.createScaledBitmap(gradient(), 200, 200, false).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sends the broadcast action and file_path extra the screen listens for; three seconds of
        // looper time let it load the new file.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.cyvelor.screenshot.New_Image_Genereated").putExtra("file_path", filePath));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        draw(view);
        // bitmapRect now covers the whole 200x200 source, and imageRect is laid out square within
        // 1 pixel, matching the new aspect ratio.
        assertEquals(new Rect(0, 0, 200, 200), view.bitmapRect);
        assertEquals(view.imageRect.width(), view.imageRect.height(), 1);

        // The same cell as before is pixelated on the new image.
        touch(view, MotionEvent.ACTION_DOWN, vx(view, 50), view.imageRect.top + 50 * view.imageRect.height() / 200f);
        Bitmap bm = view.getBitmap();
        // x0 serves both axes because the touch is at (50, 50); with a cell of 10 the compared
        // corners are (50, 50) and (59, 59).
        int cell = view.mosaicSize, x0 = 50 / cell * cell;
        assertEquals(bm.getPixel(x0, x0), bm.getPixel(x0 + cell - 1, x0 + cell - 1));

        // Once cleared, getBitmap returns null and a drag must neither bring an image back nor
        // throw.
        view.clearBitmap();
        drag(view, vx(view, 30), vy(view, 30), vx(view, 60), vy(view, 30));
        assertEquals(null, view.getBitmap());
    }
}
