package com.quadavik.imageeditorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.common.seekbar.BubbleSeekBar;
import com.cyvelor.hoststubs.MediaStoreTestSupport;
import com.quadavik.imageeditorlib.adapter.EditMenuAdapter;
import com.quadavik.imageeditorlib.adapter.MainMenuAdapter;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import binding.EditImageBinding;

/**
 * Paint, eraser, text, stickers and undo/redo, used as a user does: the editor opened as the app
 * opens it on a white 300x200 image, tools picked from the menus, touches on the edit view.
 * Pixels are read from the edit view (image coordinates: the view shows the image 1:1) or the saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintToolsTest {
    private static final int PAINT = 1, ERASER = 2, TEXT = 3, STICKER = 6;
    private final Context context = RuntimeEnvironment.getApplication();
    private String source;
    private ImageEditActivity activity;
    private EditImageBinding b;

    @Before
    public void setUp() throws Exception {
        MediaStoreTestSupport.register();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        source = new File(context.getFilesDir(), "shot.png").getPath();
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ImageEditActivityAdmob.class)
                .putExtra("extra_image_paths", source).putExtra("extra_is_src_path", true)
                .putExtra("save_image_uri", source).putExtra("extra_is_des_path", true);
        activity = Robolectric.buildActivity(ImageEditActivityAdmob.class, intent).setup().get();
        b = activity.binding;
        idle();
    }

    // ---- what a user does ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the list shown under the image: a main-menu position or a sub-menu id. */
    private void row(int position) {
        RecyclerView list = b.mainMenuList;
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void item(int menuId) {
        row(((EditMenuAdapter) b.mainMenuList.getAdapter()).findPositionById(menuId));
    }

    /** Back until the main menu shows. */
    private void home() {
        while (!(b.mainMenuList.getAdapter() instanceof MainMenuAdapter)) {
            activity.onBackPressed();
        }
    }

    /** A finger on the image from (x0,y0) to (x1,y1) in 5 px steps. */
    private void drag(float x0, float y0, float x1, float y1) {
        float left = b.imageSrc.getLeft(), top = b.imageSrc.getTop();
        int steps = (int) Math.max(1, Math.hypot(x1 - x0, y1 - y0) / 5);
        touch(MotionEvent.ACTION_DOWN, left + x0, top + y0);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, left + x0 + (x1 - x0) * i / steps, top + y0 + (y1 - y0) * i / steps);
            shown(); // the screen redraws between moves, which also places the selection handles
        }
        touch(MotionEvent.ACTION_UP, left + x1, top + y1);
        shown();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, b.imageSrc.getLeft() + x, b.imageSrc.getTop() + y);
        touch(MotionEvent.ACTION_UP, b.imageSrc.getLeft() + x, b.imageSrc.getTop() + y);
        idle();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        b.parentEditView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The edit view as it is on screen. */
    private Bitmap shown() {
        Bitmap bitmap = Bitmap.createBitmap(b.imageSrc.getWidth(), b.imageSrc.getHeight(), Bitmap.Config.ARGB_8888);
        b.imageSrc.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Moves the slider of the open sub-panel whose id is given. */
    private void slide(int sliderId, int value) {
        ((BubbleSeekBar) b.subEditPanel.findViewById(sliderId)).setProgress(value);
    }

    /** In the colour picker dialog now open: "Custom", the hex typed in, "Select". */
    private void pickColor(int color) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        EditText hex = dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hex.requestFocus(); // the field takes typed colours while it has the focus
        hex.setText(String.format("%08X", color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the text dialog now open and presses OK; returns what the field showed first. */
    private String typeText(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        String before = field.getText().toString();
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return before;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int count(Bitmap bitmap, IntPredicate test) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (test.test(bitmap.getPixel(x, y))) n++;
            }
        }
        return n;
    }

    private static int count(Bitmap bitmap, int color) {
        return count(bitmap, c -> c == color);
    }

    /** Image stickers load on a worker thread and show once the main thread has them. */
    /** Waits until the condition holds also after the main looper ran what a loader posted. */
    private void waitFor(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (shown.getAsBoolean()) {
                idle();
                if (shown.getAsBoolean()) return;
            }
            Thread.sleep(20);
        }
    }

    // ---- paint ----

    @Test
    public void brushStrokeIsDrawnInThePickedColourAndSize() {
        row(PAINT); // the brush is the default
        item(R.id.paint_menu_stroke_color);
        pickColor(Color.BLUE);
        item(R.id.paint_menu_stroke_size);
        slide(R.id.brush_size_slider, 10);
        drag(20, 60, 180, 60);

        Bitmap view = shown();
        assertEquals(Color.BLUE, view.getPixel(100, 60));
        assertEquals(Color.BLUE, view.getPixel(100, 64));
        assertEquals(Color.WHITE, view.getPixel(100, 68));
        assertEquals(Color.WHITE, view.getPixel(100, 20));
        assertEquals(Color.WHITE, view.getPixel(195, 60));
    }

    @Test
    public void shapesTakeTheirSettingsAndFillAndStrokeColours() {
        row(PAINT);
        item(R.id.paint_menu_fill_color);
        pickColor(Color.GREEN);
        // a rectangle with square corners, then one rounded by half its short side
        item(R.id.paint_menu_rectanle);
        slide(R.id.brush_size_slider, 0);
        drag(30, 20, 110, 100);
        assertEquals(Color.GREEN, shown().getPixel(106, 24));
        assertEquals(Color.RED, shown().getPixel(110, 60)); // the outline in the stroke colour
        b.undoButton.performClick();
        item(R.id.paint_menu_rectanle);
        slide(R.id.brush_size_slider, 50);
        drag(30, 20, 110, 100);
        assertEquals(Color.WHITE, shown().getPixel(106, 24));
        assertEquals(Color.GREEN, shown().getPixel(70, 60));
        b.undoButton.performClick();

        item(R.id.paint_menu_circle);
        drag(30, 20, 110, 100);
        assertEquals(Color.GREEN, shown().getPixel(70, 60));
        assertEquals(Color.WHITE, shown().getPixel(102, 28));
        b.undoButton.performClick();

        item(R.id.paint_menu_heart);
        drag(30, 20, 110, 100);
        assertEquals(Color.GREEN, shown().getPixel(70, 60));
        assertEquals(Color.WHITE, shown().getPixel(70, 25)); // the dip between the lobes
        b.undoButton.performClick();

        // a triangle leaves the bottom of its circle empty
        item(R.id.paint_menu_polygon);
        slide(R.id.brush_size_slider, 3);
        drag(30, 20, 110, 100);
        assertEquals(Color.WHITE, shown().getPixel(70, 92));
        b.undoButton.performClick();

        // five points: straight down lies between two, at the inner radius
        item(R.id.paint_menu_star);
        slide(R.id.angles_count_slider, 5);
        slide(R.id.innder_radius_slider, 90);
        drag(30, 20, 110, 100);
        assertEquals(Color.GREEN, shown().getPixel(70, 88));
        b.undoButton.performClick();

        // the arrow's height follows its size: the shaft is half of it
        item(R.id.paint_menu_arrow);
        slide(R.id.brush_size_slider, 50);
        drag(20, 60, 180, 60);
        assertEquals(Color.GREEN, shown().getPixel(80, 68));
    }

    @Test
    public void aSelectedShapeMovesTurnsGrowsAndIsDeletedByItsHandles() {
        row(PAINT);
        item(R.id.paint_menu_rectanle);
        slide(R.id.brush_size_slider, 0);
        drag(30, 20, 110, 100); // a square around (70,60): delete handle at (30,20), rotate handle at (110,100)
        drag(70, 60, 110, 60); // its body dragged 40 to the right
        assertEquals(Color.BLUE, shown().getPixel(145, 60));
        assertEquals(Color.WHITE, shown().getPixel(40, 60));
        tap(70, 20);
        assertFalse(b.imageSrc.hasDrawItems());
        assertEquals(Color.WHITE, shown().getPixel(145, 60));

        drag(30, 20, 110, 100);
        // the rotate handle swung an eighth of a turn about the centre: a diamond
        drag(110, 100, 70, 60 + 56.57f);
        assertEquals(Color.WHITE, shown().getPixel(106, 24));
        assertEquals(Color.BLUE, shown().getPixel(120, 60));
        // pulled out to twice its distance from the centre: twice the size
        drag(70, 60 + 56.57f, 70, 60 + 113.14f);
        assertEquals(Color.BLUE, shown().getPixel(70, 5));
        assertEquals(Color.BLUE, shown().getPixel(165, 60));
    }

    @Test
    public void aTapOnTheImageWithNoToolEndsItsGesture() {
        boolean[] longPress = {false};
        b.parentEditView.setOnLongClickListener(v -> longPress[0] = true);
        tap(100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(longPress[0]);
        assertEquals(EditViewGroup.MODE_NONE, b.parentEditView.getPinchMode());
    }

    // ---- eraser ----

    @Test
    public void eraserEntersErasingAllAndForegroundRemovesOnlyThePaint() throws Exception {
        row(PAINT);
        drag(20, 60, 180, 60); // red, 3 px
        home();
        row(ERASER); // "all" without a pick: it cuts the photo
        drag(100, 10, 100, 110);
        assertEquals(0, Color.alpha(shown().getPixel(100, 30)));
        assertEquals(Color.WHITE, shown().getPixel(60, 30));

        item(R.id.eraser_menu_foreground); // rubbing the stroke leaves the photo under it
        drag(150, 40, 150, 80);
        assertEquals(Color.WHITE, shown().getPixel(150, 60));
        assertEquals(Color.RED, shown().getPixel(138, 60));
        item(R.id.eraser_menu_size);
        slide(R.id.brush_size_slider, 30);
        drag(50, 40, 50, 80);
        assertEquals(Color.WHITE, shown().getPixel(38, 60));

        // the paint menu's eraser takes the paint menu's eraser size too
        home();
        row(PAINT);
        drag(20, 150, 180, 150);
        item(R.id.paint_menu_eraser_size);
        slide(R.id.brush_size_slider, 30);
        item(R.id.paint_menu_eraser);
        drag(100, 130, 100, 170);
        assertEquals(Color.WHITE, shown().getPixel(88, 150));
        assertEquals(Color.RED, shown().getPixel(70, 150));

        b.saveButton.performClick(); // PNG: the cut stays transparent
        Bitmap saved = BitmapFactory.decodeFile(source);
        assertEquals(0, Color.alpha(saved.getPixel(100, 30)));
        assertEquals(Color.WHITE, saved.getPixel(150, 60));
    }

    // ---- undo, redo ----

    @Test
    public void undoAndRedoStepThroughTheItemsAndANewItemDropsTheRedoTail() {
        assertFalse(b.undoButton.isEnabled());
        assertFalse(b.redoButton.isEnabled());
        row(PAINT);
        drag(20, 30, 180, 30);
        drag(20, 90, 180, 90);
        assertTrue(b.undoButton.isEnabled());
        assertFalse(b.redoButton.isEnabled());

        b.undoButton.performClick();
        assertEquals(Color.RED, shown().getPixel(100, 30));
        assertEquals(Color.WHITE, shown().getPixel(100, 90));
        assertTrue(b.redoButton.isEnabled());
        b.undoButton.performClick();
        assertEquals(Color.WHITE, shown().getPixel(100, 30));
        assertFalse(b.undoButton.isEnabled());

        b.redoButton.performClick();
        assertEquals(Color.RED, shown().getPixel(100, 30));
        assertEquals(Color.WHITE, shown().getPixel(100, 90));
        assertTrue(b.redoButton.isEnabled());

        drag(100, 10, 100, 110); // a new stroke: the undone one is gone for good
        assertFalse(b.redoButton.isEnabled());
        b.redoButton.performClick();
        assertEquals(Color.WHITE, shown().getPixel(150, 90));
        assertEquals(Color.RED, shown().getPixel(100, 60));
    }

    // ---- text ----

    /** The text tool with a first text typed in at size 40: its box starts at (20, 100). */
    private void addText(String text) {
        row(TEXT);
        item(R.id.text_menu_size);
        slide(R.id.brush_size_slider, 40);
        item(R.id.text_menu_add);
        typeText(text);
    }

    @Test
    public void textIsAddedEditedByATapAndTakesItsColourSizeGlowBackgroundAndShadow() {
        addText("Hi");
        int small = count(shown(), Color.RED);
        assertTrue(small > 50);
        tap(30, 110); // the sticker: the edit dialog shows its text
        assertEquals("Hi", typeText("Hi there"));
        assertTrue(count(shown(), Color.RED) > small * 2);

        item(R.id.text_menu_color);
        pickColor(Color.BLUE);
        assertEquals(0, count(shown(), Color.RED));
        assertTrue(count(shown(), Color.BLUE) > small);
        item(R.id.text_menu_background);
        pickColor(Color.YELLOW);
        assertEquals(Color.YELLOW, shown().getPixel(18, 125));

        item(R.id.text_menu_glow); // colour, size, type 2 = an outline
        b.subEditPanel.findViewById(R.id.color_pane).performClick();
        pickColor(Color.GREEN);
        slide(R.id.slider, 50);
        slide(R.id.brush_size_slider, 2);
        assertTrue(count(shown(), Color.GREEN) > 50);

        item(R.id.text_menu_shadow); // colour, distance, angle: magenta 10 px below
        b.subEditPanel.findViewById(R.id.color_pane).performClick();
        pickColor(Color.MAGENTA);
        slide(R.id.slider, 10);
        slide(R.id.brush_size_slider, 90);
        assertTrue(count(shown(), c -> Color.red(c) > 200 && Color.blue(c) > 100 && Color.green(c) < 200) > 20);
    }

    @Test
    public void theStyleListRestylesTheSelectedText() {
        addText("ab\nabcdef");
        Bitmap plain = shown();
        item(R.id.text_menu_more);
        row(0); // bold
        assertTrue(count(shown(), Color.RED) > count(plain, Color.RED));
        row(0);
        row(1); // underline: a long red run under the first line
        Bitmap underlined = shown();
        boolean run = false;
        for (int y = 100; y < 200 && !run; y++) {
            run = count(Bitmap.createBitmap(underlined, 0, y, 300, 1), Color.RED)
                    > count(Bitmap.createBitmap(plain, 0, y, 300, 1), Color.RED) + 30;
        }
        assertTrue(run);
        row(1);
        row(2); // italic leans the letters
        assertFalse(shown().sameAs(plain));
        row(2);
        assertTrue(shown().sameAs(plain));
        row(4); // right: the short first line moves to the right end
        Bitmap right = shown();
        assertEquals(0, count(Bitmap.createBitmap(right, 20, 105, 40, 20), Color.RED));
        assertTrue(count(Bitmap.createBitmap(plain, 20, 105, 40, 20), Color.RED) > 0);
    }

    // ---- stickers ----

    @Test
    public void stickersComeFromThePresetsAndFromAPickedImageKeptInTheCustomFolder() throws Exception {
        File folder = new File(EditorSettings.getCustomStickersDir(context));
        folder.mkdirs();
        for (int i = 1; i <= 5; i++) { // five stored earlier, named by their time as the editor names them
            new File(folder, "100000000000" + i).createNewFile();
        }
        row(STICKER);
        assertEquals(3 + 5 + 1, b.mainMenuList.getAdapter().getItemCount());
        row(0); // a preset
        waitFor(() -> shown().getPixel(68, 68) != Color.WHITE);
        assertNotEquals(Color.WHITE, shown().getPixel(68, 68));

        row(b.mainMenuList.getAdapter().getItemCount() - 1); // "add": the picker for an image
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = MediaStoreTestSupport.addImage(context, "Pictures/", "m.png", "image/png", 1, png.toByteArray());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> count(shown(), Color.MAGENTA) > 0);
        int one = count(shown(), Color.MAGENTA);
        assertEquals(Color.MAGENTA, shown().getPixel(60, 60)); // on the preset, one grid step on

        // the copy is listed, the oldest of six is gone; tapping it adds it again
        home();
        row(STICKER);
        assertEquals(3 + 5 + 1, b.mainMenuList.getAdapter().getItemCount());
        assertEquals(5, folder.list().length);
        assertFalse(new File(folder, "1000000000001").exists());
        row(3); // the newest first
        waitFor(() -> count(shown(), Color.MAGENTA) > one);
        assertTrue(count(shown(), Color.MAGENTA) > one);
    }

    @Test
    public void aStickerBakedInByABitmapToolIsNoLongerSelected() throws Exception {
        row(STICKER);
        row(0);
        waitFor(() -> shown().getPixel(68, 68) != Color.WHITE);
        home();
        row(9); // rotate by 180, baked in on leaving
        row(1);
        home();
        row(STICKER);
        tap(18, 18); // where the sticker's delete handle was
        assertFalse(b.imageSrc.hasDrawItems());
    }

    // ---- save ----

    @Test
    public void theSavedImageHasEveryItemAsDrawn() throws Exception {
        row(PAINT);
        drag(150, 10, 290, 10);
        item(R.id.paint_menu_circle);
        drag(210, 40, 290, 120);
        home();
        row(ERASER);
        drag(10, 180, 60, 180);
        home();
        addText("T");
        home();
        row(STICKER);
        row(0);
        waitFor(() -> shown().getPixel(68, 68) != Color.WHITE);
        drag(68, 68, 148, 128); // the sticker moved to (100,80)
        home();
        Bitmap asShown = shown();

        row(TEXT); // an empty text waits for its words; it is not saved
        assertTrue(count(shown(), Color.RED) > count(asShown, Color.RED));
        b.saveButton.performClick();
        Bitmap saved = BitmapFactory.decodeFile(source);
        assertTrue(saved.sameAs(asShown));
        assertEquals(Color.RED, saved.getPixel(220, 10));
        assertEquals(Color.BLUE, saved.getPixel(250, 80));
        assertEquals(0, Color.alpha(saved.getPixel(30, 180)));
        assertTrue(count(Bitmap.createBitmap(saved, 20, 100, 40, 40), Color.RED) > 20);
        assertNotEquals(Color.WHITE, saved.getPixel(148, 128));
    }
}
