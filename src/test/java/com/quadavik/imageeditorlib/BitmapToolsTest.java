/*
 * Works the image editor's bitmap tools end to end under Robolectric. Each test writes a generated
 * W x H PNG, opens ImageEditActivityAdmob on it with that path as both source and destination,
 * then taps menu rows, sets sliders and sends touches as a user would. Results are read from the
 * displayed bitmap, from a drawing of the adjustment view, or from the file after save. The
 * helpers share one order: tap a row, lay the views out so new rows and sliders have sizes, act,
 * then idle the main looper, and for mosaic and blur also wait on the AsyncTask pool, before
 * reading pixels. Because the generated colour encodes each pixel's coordinates, every expected
 * colour is computed from the coordinates it should have come from.
 */
package com.quadavik.imageeditorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.common.seekbar.BubbleSeekBar;
import com.quadavik.imageeditorlib.adapter.EditMenuAdapter;
import com.quadavik.imageeditorlib.view.MyCurvesView;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.IntBinaryOperator;

import binding.EditImageBinding;
import editor.model.EditorTypes;

/**
 * The bitmap tools (crop, rotate, adjustment, filters, mosaic, blur) as a user works them, on a
 * 200x120 image made here whose pixel (x, y) is rgb(x, y, 100).
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapToolsTest {
    /**
     * Image size of every generated bitmap, reused in expected sizes and in the crop-box
     * arithmetic.
     */
    private static final int W = 200, H = 120;
    /**
     * Row positions in the top-level menu, used with clickRow; sub-menu rows are mostly reached by
     * id through clickItem instead.
     */
    private static final int CROP = 0, MOSAIC = 4, BLUR = 5, ADJUST = 7, FILTERS = 8, ROTATE = 9;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start and read back after saveButton, since the editor writes over the file it
     * opened.
     */
    private String path;

    /**
     * Red carries x and green carries y; both stay in 0 to 255 because W is 200 and H is 120.
     */
    private static int source(int x, int y) {
        return Color.rgb(x, y, 100);
    }

    private ImageEditActivity start() throws Exception {
        return start(BitmapToolsTest::source);
    }

    /**
     * Fills every pixel from pattern and writes a PNG, which is lossless, so the editor loads
     * exactly these colours.
     */
    private ImageEditActivity start(IntBinaryOperator pattern) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                bitmap.setPixel(x, y, pattern.applyAsInt(x, y));
            }
        }
        path = new File(context.getFilesDir(), "tools.png").getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Source and destination are the same path, so a save overwrites the input file that the
        // tests then decode.
        Intent intent = new Intent(context, ImageEditActivityAdmob.class)
                .putExtra("extra_image_paths", path).putExtra("extra_is_src_path", true)
                .putExtra("save_image_uri", path).putExtra("extra_is_des_path", true);
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivityAdmob.class, intent).setup().get();
        // The idle lets the image load and the first menu appear before any tool is used.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Remeasures the root at its current size and lays it out in place, so views shown by a click
     * get sizes without a frame pass.
     */
    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    private static void clickRow(RecyclerView list, int position) {
        // Scrolling then laying out makes a view holder exist for the row; without the layout
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void clickItem(EditImageBinding binding, int menuId) {
        // Looks a menu id up through the adapter, so the test does not depend on a row's position
        // in a sub-menu.
        clickRow(binding.mainMenuList, ((EditMenuAdapter) binding.mainMenuList.getAdapter()).findPositionById(menuId));
    }

    /** The n-th slider of the open sub-panel, released at value. */
    private static void slide(EditImageBinding binding, int n, int value) {
        // Lays out the panel first so sliders shown by the last click are attached and sized
        // before the walk.
        layout(binding.subEditPanel);
        sliders(binding.subEditPanel, new int[]{n}, value);
        idle();
    }

    /**
     * n is a one-element array so one countdown is shared across the recursion; n[0]-- == 0
     * compares and then decrements, so for n = 2 the first two sliders are skipped and the third
     * is set, and true stops the walk at once.
     */
    private static boolean sliders(View view, int[] n, int value) {
        if (view instanceof BubbleSeekBar && n[0]-- == 0) {
            ((BubbleSeekBar) view).setProgress(value);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (sliders(((ViewGroup) view).getChildAt(i), n, value)) return true;
            }
        }
        return false;
    }

    /** A finger drag over the image, in image pixels (the image fits the screen unscaled). */
    private static void drag(EditImageBinding binding, float x0, float y0, float x1, float y1) {
        // Events go to the parent view at the image view's offset, so image pixel (x0, y0) lands
        // at (left + x0, top + y0).
        View group = binding.parentEditView;
        float left = binding.imageSrc.getLeft(), top = binding.imageSrc.getTop();
        long t = SystemClock.uptimeMillis();
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + x0, top + y0, 0));
        // Ten even steps: the drag from (5, 5) to (55, 35) moves 5 px right and 3 px down each
        // time.
        for (int i = 1; i <= 10; i++) {
            group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    left + x0 + (x1 - x0) * i / 10, top + y0 + (y1 - y0) * i / 10, 0));
        }
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + x1, top + y1, 0));
        idle();
    }

    private static Bitmap shown(ImageEditActivity activity) {
        return activity.binding.imageSrc.getBitmap();
    }

    @Test
    public void cropKeepsTheBoxPartOfTheImage() throws Exception {
        ImageEditActivity activity = start();
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, CROP);
        layout(binding.parentEditView);
        // the top-left handle dragged in by (50, 30), then the box moved back by (10, 10)
        drag(binding, 5, 5, 55, 35);
        drag(binding, 100, 70, 90, 60);
        binding.saveButton.performClick();
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The handle move of (50, 30) shrinks the box from the full 200 x 120 to 150 x 90 at (50,
        // 30); the box move of (-10, -10) puts it at (40, 20), so saved (0, 0) is source(40, 20)
        // and (149, 89) is source(189, 109).
        assertEquals(150, saved.getWidth());
        assertEquals(90, saved.getHeight());
        assertEquals(source(40, 20), saved.getPixel(0, 0));
        assertEquals(source(189, 109), saved.getPixel(149, 89));
    }

    @Test
    public void cropShapesCutTheCornersToTransparency() throws Exception {
        for (int shape = 1; shape <= 4; shape++) { // circle, polygon, star, heart
            ImageEditActivity activity = start();
            clickRow(activity.binding.mainMenuList, CROP);
            clickRow(activity.binding.mainMenuList, shape);
            // The first back may only close a config panel, so a second back is sent while a tool
            // is still open, which commits the shape.
            activity.onBackPressed(); // closes a config panel, or the tool
            if (activity.getCurrentMenuId() != R.id.main_menu_none) activity.onBackPressed();
            Bitmap cut = shown(activity);
            assertEquals(W, cut.getWidth());
            // The cut keeps the full width; its corners become transparent while the centre keeps
            // its source colour.
            assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
            assertEquals(0, Color.alpha(cut.getPixel(W - 2, H - 2)));
            assertEquals(source(100, 70), cut.getPixel(100, 70));
        }
    }

    @Test
    public void aspectRatiosGiveTheLargestCentredBox() throws Exception {
        ImageEditActivity activity = start();
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, CROP);
        layout(binding.parentEditView);
        clickItem(binding, R.id.crop_menu_aspect_ratio);
        // Rows 8 and 1 of the aspect-ratio list are the 16:9 and 1:1 choices matched in ratios.
        int[] rows = {8, 1};
        float[] ratios = {16 / 9f, 1}; // wider than the image, then narrower
        for (int i = 0; i < rows.length; i++) {
            clickRow(binding.mainMenuList, rows[i]);
            float ratio = ratios[i];
            Rect box = binding.cropView.getScaledCropRect(W, H);
            // The image ratio is 200 / 120, about 1.67; 16:9 is wider, so w = 200 and h = (int)
            // 112.5 = 112, giving Rect(0, 4, 200, 116); 1:1 is narrower, so h = 120, w = 120 and
            // the box is Rect(40, 0, 160, 120).
            int w = ratio > W / (float) H ? W : (int) (H * ratio);
            int h = ratio > W / (float) H ? (int) (W / ratio) : H;
            assertEquals("ratio " + ratio, new Rect((W - w) / 2, (H - h) / 2, (W - w) / 2 + w, (H - h) / 2 + h), box);
        }
        activity.onBackPressed(); // back to the crop menu
        activity.onBackPressed(); // commits the 1:1 box
        // Committing the 1:1 box leaves a 120 px wide image whose first pixel is source(40, 0).
        assertEquals(120, shown(activity).getWidth());
        assertEquals(source(40, 0), shown(activity).getPixel(0, 0));
    }

    @Test
    public void rotateTurnsTheImageByQuarterAndFreeAngles() throws Exception {
        ImageEditActivity activity = start();
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, ROTATE);
        clickRow(binding.mainMenuList, 0); // 90
        activity.onBackPressed();
        Bitmap turned = shown(activity);
        // A quarter turn swaps the sides, and source (0, 0) ending at the top-right with (199,
        // 119) at the bottom-left shows it is clockwise.
        assertEquals(H, turned.getWidth());
        assertEquals(W, turned.getHeight());
        assertEquals(source(0, 0), turned.getPixel(H - 1, 0));
        assertEquals(source(199, 119), turned.getPixel(0, W - 1));

        clickRow(binding.mainMenuList, ROTATE);
        clickRow(binding.mainMenuList, 3); // free
        // The slider value 30 is read as 30 degrees; two backs close the free-angle panel and then
        // the tool, committing it.
        slide(binding, 0, 30);
        activity.onBackPressed();
        activity.onBackPressed();
        Bitmap free = shown(activity);
        // The turned image is 120 x 200, so its bounding box is 120 cos 30 + 200 sin 30 = 203.9,
        // rounded to 204, by 120 sin 30 + 200 cos 30 = 233.2, rounded to 233.
        assertEquals(Math.round(H * Math.cos(Math.PI / 6) + W * 0.5), free.getWidth());
        assertEquals(Math.round(H * 0.5 + W * Math.cos(Math.PI / 6)), free.getHeight());
        // The corners of the larger box are transparent while the centre stays opaque.
        assertEquals(0, Color.alpha(free.getPixel(1, 1)));
        assertEquals(255, Color.alpha(free.getPixel(free.getWidth() / 2, free.getHeight() / 2)));
    }

    @Test
    public void rotatePreviewFramesATransparentImageWithoutFillingIt() throws Exception {
        ImageEditActivity activity = start((x, y) -> Color.TRANSPARENT);
        clickRow(activity.binding.mainMenuList, ROTATE);
        View view = activity.binding.rotateImageView;
        layout(view);
        // The preview is drawn into its own bitmap; on a fully transparent image its centre must
        // stay transparent, so nothing is painted behind the image.
        Bitmap preview = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(preview));
        assertEquals(0, Color.alpha(preview.getPixel(view.getWidth() / 2, view.getHeight() / 2)));
    }

    @Test
    public void adjustmentSlidersPreviewAndCommitOneFilterPerKind() throws Exception {
        ImageEditActivity activity = start();
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, ADJUST);
        layout(binding.parentEditView);
        clickItem(binding, R.id.adjustment_menu_brightness);
        slide(binding, 0, 50);
        slide(binding, 0, 20); // replaces the +50, does not add to it
        clickItem(binding, R.id.adjustment_menu_saturation);
        slide(binding, 0, 0); // grey
        // Brightness and saturation give exactly two sub-filters, so moving a slider again
        // replaces its kind's filter.
        assertEquals(2, binding.adjustmentView.getSubFilters().size());
        int p = preview(binding).getPixel(10, 80);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.red(p), Color.blue(p));

        activity.onBackPressed();
        activity.onBackPressed();
        // After the two backs commit, the shown bitmap must match the preview pixel exactly.
        int c = shown(activity).getPixel(10, 80);
        assertEquals(p, c);
        // rgb(30, 100, 120) after +20 has lightness (30 + 120) / 2 = 75
        assertEquals(Color.rgb(75, 75, 75), c);
    }

    @Test
    public void adjustingATransparentImageStartsFromItEachTime() throws Exception {
        ImageEditActivity activity = start((x, y) -> Color.argb(128, x, y, 100));
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, ADJUST);
        layout(binding.parentEditView);
        clickItem(binding, R.id.adjustment_menu_brightness);
        slide(binding, 0, 20);
        // Going to 50 and back to 20 must reproduce the first pixel, so each change starts again
        // from the half-transparent source and not from the last result.
        int once = preview(binding).getPixel(10, 80);
        slide(binding, 0, 50);
        slide(binding, 0, 20);
        assertEquals(once, preview(binding).getPixel(10, 80));
    }

    @Test
    public void aCurvesNodeDraggedOnLeavesNoCopyBehind() throws Exception {
        ImageEditActivity activity = start();
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, ADJUST);
        clickItem(binding, R.id.adjustment_menu_curves);
        layout(binding.subEditPanel);
        MyCurvesView curves = binding.subEditPanel.findViewById(R.id.curves_view);
        // The curve area is a 19-step grid; y counts up from the bottom, so h - k * stepY is grid
        // row k.
        int step = curves.getWidth() / 19, h = curves.getHeight(), stepY = h / 19;
        touch(curves, 5 * step, h - 5 * stepY, 5 * step, h - 9 * stepY); // a node at column 5
        touch(curves, 12 * step, h - 12 * stepY, 5 * step, h - 12 * stepY); // a new one put over it
        touch(curves, 5 * step, h - 12 * stepY, 7 * step, h - 12 * stepY); // and moved on to column 7
        // Three points after these touches shows that moving the node on from column 5 left no
        // second point behind.
        assertEquals(3, curves.getCurvePoints(EditorTypes.ColorChannel.RGB).length);
    }

    @Test
    public void curvesOfAChannelChangeOnlyThatChannel() throws Exception {
        ImageEditActivity activity = start();
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, ADJUST);
        clickItem(binding, R.id.adjustment_menu_curves);
        binding.channelSpinner.performClick();
        // List item 1 of the channel popup picks a single channel; the pixels below show it is
        // red.
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 1, 1);
        idle();
        layout(binding.subEditPanel);
        View curves = binding.subEditPanel.findViewById(R.id.curves_view);
        int step = curves.getWidth() / 19, stepY = curves.getHeight() / 19;
        // column 10 picked at its diagonal point and raised by 4 grid rows; reset undoes it
        touch(curves, 10 * step, curves.getHeight() - 10 * stepY, 10 * step, curves.getHeight() - 14 * stepY);
        // Converts the touch column and row to 0 to 255 levels with integer division, so for a 190
        // px wide view step is 10 and in is 100 * 255 / 190 = 134.
        int in = 10 * step * 255 / curves.getWidth(), out = 14 * stepY * 255 / curves.getHeight();
        // At x = in the source red equals in, so the curve maps it to out while green 50 and blue
        // 100 are unchanged.
        assertEquals(Color.rgb(out, 50, 100), preview(binding).getPixel(in, 50));
        binding.subEditPanel.findViewById(R.id.reset_button).performClick();
        assertEquals(source(in, 50), preview(binding).getPixel(in, 50));
        touch(curves, 10 * step, curves.getHeight() - 10 * stepY, 10 * step, curves.getHeight() - 14 * stepY);
        activity.onBackPressed();
        activity.onBackPressed();
        Bitmap curved = shown(activity);
        assertEquals(Color.rgb(out, 50, 100), curved.getPixel(in, 50));
        // Red 0 at x = 0 still maps to 0, so only the raised point and its neighbourhood move.
        assertEquals(Color.rgb(0, 50, 100), curved.getPixel(0, 50));
    }

    /**
     * Draws the adjustment view into a W x H bitmap so preview pixels are read at image
     * coordinates.
     */
    private static Bitmap preview(EditImageBinding binding) {
        Bitmap preview = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        binding.adjustmentView.draw(new Canvas(preview));
        return preview;
    }

    /**
     * Coordinates are in the view's own space; the single move jumps straight to the end point.
     */
    private static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    @Test
    public void filtersCommitToTheWholeImage() throws Exception {
        ImageEditActivity activity = start();
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, FILTERS);
        clickItem(binding, R.id.filter_menu_invert);
        activity.onBackPressed();
        // Inverting source(10, 80), which is rgb(10, 80, 100), gives rgb(245, 175, 155).
        assertEquals(Color.rgb(255 - 10, 255 - 80, 155), shown(activity).getPixel(10, 80));

        // a light at 25% x, 50% y with a radius of 20% of the long side: 40 px around (50, 60)
        int before = shown(activity).getPixel(50, 60), far = shown(activity).getPixel(150, 60);
        clickRow(binding.mainMenuList, FILTERS);
        clickItem(binding, R.id.filter_menu_lights);
        slide(binding, 0, 25);
        slide(binding, 1, 50);
        slide(binding, 2, 20);
        activity.onBackPressed();
        activity.onBackPressed();
        // The pixel at the light's centre gains 150 in red, capped at 255, while a pixel 100 px
        // away is left as it was.
        assertEquals(Math.min(255, Color.red(before) + 150), Color.red(shown(activity).getPixel(50, 60)));
        assertEquals(far, shown(activity).getPixel(150, 60));
    }

    /** Waits for the editor's background mosaic and blur work and its result. */
    private static void settle() throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, until the pool has no running or
        // queued task, then idles so results posted back to the main thread are applied.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        idle();
    }

    @Test
    public void mosaicBrushPaintsUniformBlocks() throws Exception {
        ImageEditActivity activity = start();
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, MOSAIC);
        layout(binding.parentEditView);
        clickItem(binding, R.id.mosaic_menu_brush_size);
        slide(binding, 0, 60);
        clickItem(binding, R.id.mosaic_menu_radius);
        slide(binding, 0, 10);
        clickItem(binding, R.id.mosaic_menu_brush);
        // The stroke runs along y = 45 from x = 10 to 190 with a 60 px brush and a block setting
        // of 10.
        drag(binding, 10, 45, 190, 45);
        settle();
        binding.saveButton.performClick();
        Bitmap saved = BitmapFactory.decodeFile(path);
        // a 10 px block of the third-size copy covers about 30 x 30 image pixels
        assertEquals(saved.getPixel(35, 35), saved.getPixel(55, 55));
        // These two pixels are 40 px apart on the same row, far enough to fall in different
        // blocks.
        assertNotEquals(saved.getPixel(35, 35), saved.getPixel(75, 35));
        // the 60 px brush reaches 30 px below the stroke
        assertEquals(saved.getPixel(100, 65), saved.getPixel(110, 72));
        // y = 100 is 55 px below the stroke, beyond the brush, so the source colour survives.
        assertEquals(source(100, 100), saved.getPixel(100, 100));
    }

    @Test
    public void blurShapeBlursOnlyInsideIt() throws Exception {
        ImageEditActivity activity = start((x, y) -> x < 100 ? Color.BLACK : Color.WHITE);
        EditImageBinding binding = activity.binding;
        clickRow(binding.mainMenuList, BLUR);
        layout(binding.parentEditView);
        clickItem(binding, R.id.blur_menu_rectangle);
        // Drags out a rectangle from (20, 20) to (180, 100) across the black/white edge at x =
        // 100.
        drag(binding, 20, 20, 180, 100);
        settle();
        binding.saveButton.performClick();
        Bitmap saved = BitmapFactory.decodeFile(path);
        // the black/white edge is soft inside the rectangle and sharp below it
        int left = Color.red(saved.getPixel(95, 60)), right = Color.red(saved.getPixel(105, 60));
        // x = 95 and x = 105 sit on either side of the edge, so inside the rectangle both become
        // greys, darker on the left.
        assertTrue(left > 0 && left < right && right < 255);
        assertEquals(Color.BLACK, saved.getPixel(30, 60));
        // Row 110 lies below the rectangle, so its pixels keep exact black and white.
        assertEquals(Color.BLACK, saved.getPixel(95, 110));
        assertEquals(Color.WHITE, saved.getPixel(105, 110));
    }
}
