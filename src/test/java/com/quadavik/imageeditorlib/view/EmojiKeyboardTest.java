/*
 * Drives the Admob editor activity under Robolectric as a user would, on a white 300x200 PNG that
 * open() writes to the files dir and passes as both the image to edit and the save target.
 * openSheet() taps the menu row that shows the emoji bottom sheet. The other helpers find the
 * visible page of the sheet's pager, draw tab icons and stickers into bitmaps, and send touch
 * gestures. Each test checks what can be seen: tab switching and highlighting, placing, moving,
 * scaling, undoing and saving a sticker, deleting it, and the recent list. The @Before method
 * clears two statics of RecentEmojis, so recents must come from storage and not from memory.
 */
package com.quadavik.imageeditorlib.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.drawitems.TextStickerItem;
import com.quadavik.imageeditorlib.fragment.BottomSheetEmoji;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;
import com.velnonia.emoji.controller.RecentEmojis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The editor's Emoji tool as a user works it, in the editor as the app opens it, on a white 300x200 image. */
@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardTest {
    /**
     * The ARGB colours of a selected and an unselected tab icon; tabColors reads the first fully
     * opaque pixel on each icon's middle row and compares it with these.
     */
    private static final int ACTIVATED = 0xFFFFA000, NORMAL = 0xFF9E9E9E;
    private final Context context = RuntimeEnvironment.getApplication();
    private String path;

    /** A new process: no recents loaded yet. */
    @Before
    public void newProcess() throws Exception {
        // Both statics are set to null through reflection, so nothing an earlier test left in
        // memory is reused. The last test calls this method again to imitate a restart.
        for (String name : new String[]{"instance", "appContext"}) {
            Field f = RecentEmojis.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so work posted by a click (showing the
        // sheet, saving) has happened before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageEditActivity open() throws Exception {
        File file = new File(context.getFilesDir(), "e.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        path = file.getPath();
        Intent intent = new Intent(context, ImageEditActivityAdmob.class)
                .putExtra("extra_image_paths", path).putExtra("extra_is_src_path", true)
                .putExtra("save_image_uri", path).putExtra("extra_is_des_path", true);
        // setup() takes the activity through create, start, resume and visible, so its views have
        // real sizes that openSheet can re-measure and lay out against.
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivityAdmob.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps Emoji (the last row) in the main menu; returns the sheet's pager. */
    private static ViewPager openSheet(ImageEditActivity activity) {
        RecyclerView list = activity.findViewById(R.id.main_menu_list);
        // Row 10 may be off screen. After scrolling, a measure and layout pass at the list's
        // current size binds its holder; without it findViewHolderForAdapterPosition(10) could
        // return null.
        list.scrollToPosition(10);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        idle();
        // The sheet is looked up by the tag "emoji". The sticker test expects that tag to be gone
        // once an emoji is tapped.
        BottomSheetEmoji sheet = (BottomSheetEmoji) activity.getSupportFragmentManager().findFragmentByTag("emoji");
        assertTrue(sheet.getDialog().isShowing());
        return sheet.getDialog().findViewById(R.id.emoji_viewpager);
    }

    /** The grid of the page on show. */
    private static GridView shownGrid(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the one whose left edge equals the scroll offset fills
            // the pager. For example, page 3 of a 300-wide pager has left 900 when scrollX is 900.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on show");
    }

    private static void tapCell(ViewPager pager, int position) {
        GridView grid = shownGrid(pager);
        // The cell view is passed, and its position is used as both the position and the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static String cellText(ViewPager pager, int position) {
        return ((TextView) shownGrid(pager).getChildAt(position).findViewById(R.id.emoji_icon)).getText().toString();
    }

    private static String emoji(int code) {
        return new String(Character.toChars(code));
    }

    /** The emoji the page on show offers, in order. */
    private static String[] shown(ViewPager pager) {
        // getCount is the adapter's count, but cellText reads child views. Every cell must
        // therefore be laid out as a child, or getChildAt would return null.
        String[] shown = new String[shownGrid(pager).getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = cellText(pager, i);
        }
        return shown;
    }

    /** A finger swipe from right to left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Down at x=280, then ten moves of 20 px that are 10 ms apart, then up at x=80: 200 px
        // leftward in 110 ms, which the first test expects to move the pager from item 3 to item
        // 4.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 280 - i * 20, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 80, y, 0));
        frames(pager);
    }

    /** The frames the display would draw while the pager scrolls (Robolectric's window draws none). */
    private static void frames(View view) {
        Bitmap b = Bitmap.createBitmap(view.getRootView().getWidth(), view.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
        // That is 40 steps of 16 ms, or 640 ms of simulated time. Each step draws the root view,
        // because ViewPager advances its scroll in computeScroll during drawing; with no draws the
        // page would not settle.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            view.getRootView().draw(new Canvas(b));
        }
    }

    /** The fill colour of each of the six tab icons. */
    private static int[] tabColors(ViewPager pager) {
        int[] colors = new int[6];
        for (int i = 0; i < 6; i++) {
            View tab = tab(pager, i);
            Bitmap b = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
            tab.draw(new Canvas(b));
            // Scans the middle row from left to right. Pixels with alpha below 255 (a transparent
            // background or an anti-aliased edge) store 0, so the scan goes on; a tab with no
            // opaque pixel stays 0.
            for (int x = 0; x < b.getWidth() && colors[i] == 0; x++) {
                int c = b.getPixel(x, b.getHeight() / 2);
                colors[i] = Color.alpha(c) == 255 ? c : 0;
            }
        }
        return colors;
    }

    private static View tab(ViewPager pager, int position) {
        // The tabs are the children of the first child of emoji_tabs. Asserting six of them checks
        // the layout before indexing.
        ViewGroup strip = (ViewGroup) ((ViewGroup) pager.getRootView().findViewById(R.id.emoji_tabs)).getChildAt(0);
        assertEquals(6, strip.getChildCount());
        return strip.getChildAt(position);
    }

    private static void touch(View group, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five equal steps between the start and end points, all with the same event time. For
        // example, a drag 60 px left moves 12 px per step.
        for (int i = 1; i <= 5; i++) {
            group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
        }
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Bounds of the non-white pixels of the image with its items, as it would be saved. */
    private static Rect drawn(CustomEditView edit) {
        // Draws only the items onto a fresh white bitmap the size of the image, so the bounds
        // cover only what the items add.
        Bitmap out = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        out.eraseColor(Color.WHITE);
        edit.drawItemsForExport(new Canvas(out));
        return bounds(out);
    }

    private static Rect bounds(Bitmap b) {
        Rect r = new Rect();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) != Color.WHITE) {
                    // Rect.union on an empty rect replaces it, so the first non-white pixel starts
                    // the box. An all-white bitmap leaves (0,0,0,0), which the isEmpty checks rely
                    // on.
                    r.union(new Rect(x, y, x + 1, y + 1));
                }
            }
        }
        return r;
    }

    @Test
    public void sheetOpensWithSixTabsThatSwitchByTapOrSwipeAndLightUp() throws Exception {
        ViewPager pager = openSheet(open());
        // Six pages. Page 0 holds recents, which the last test shows are empty in a new process.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(ACTIVATED, tabColors(pager)[0]);
        assertEquals(NORMAL, tabColors(pager)[1]);

        tab(pager, 3).performClick();
        frames(pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(ACTIVATED, tabColors(pager)[3]);
        assertEquals(NORMAL, tabColors(pager)[0]);
        // The first cell's emoji pins which set each page shows, here and after the swipe below.
        assertEquals(emoji(0x1F4F1), cellText(pager, 0));

        swipeLeft(pager);
        assertEquals(4, pager.getCurrentItem());
        int[] colors = tabColors(pager);
        assertEquals(ACTIVATED, colors[4]);
        assertEquals(NORMAL, colors[3]);
        assertEquals(emoji(0x1F3E0), cellText(pager, 0));
    }

    @Test
    public void tappingAnEmojiPutsAStickerOnTheImageAndClosesTheSheet() throws Exception {
        ImageEditActivity activity = open();
        ViewPager pager = openSheet(activity);
        tab(pager, 1).performClick();
        frames(pager);
        tapCell(pager, 0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("emoji"));

        CustomEditView edit = activity.findViewById(R.id.image_src);
        TextStickerItem item = (TextStickerItem) edit.selectedItem;
        assertEquals(emoji(0x1F600), item.getText());
        Rect placed = drawn(edit);
        assertFalse(placed.isEmpty());

        // the group gets the finger in its own coordinates: the image's plus its offset
        View group = activity.findViewById(R.id.parent_edit_view);
        // The sticker's bounds are in the image view's coordinates, but the touch goes to its
        // parent group. The view's left and top are therefore added.
        float dx = edit.getLeft(), dy = edit.getTop();
        touch(group, dx + placed.centerX(), dy + placed.centerY(), dx + placed.centerX() - 60, dy + placed.centerY() - 40);
        Rect moved = drawn(edit);
        // A drag of (-60,-40) must move the drawn box by the same amount, within 2 px for
        // rounding.
        assertEquals(placed.left - 60, moved.left, 2);
        assertEquals(placed.top - 40, moved.top, 2);

        Rect handle = item.getRotateRect();
        // Dragging the rotate handle 30 px right and down must widen the drawn sticker by more
        // than half.
        touch(group, dx + handle.centerX(), dy + handle.centerY(), dx + handle.centerX() + 30, dy + handle.centerY() + 30);
        Rect scaled = drawn(edit);
        assertTrue(scaled.width() > moved.width() * 3 / 2);

        // A single undo leaves nothing drawn, and a single redo restores the exact scaled bounds,
        // so placing, moving and scaling are undone together.
        activity.findViewById(R.id.undo_button).performClick();
        assertTrue(drawn(edit).isEmpty());
        activity.findViewById(R.id.redo_button).performClick();
        assertEquals(scaled, drawn(edit));

        // Saving writes over the source path. The decoded file must hold the same box, and its
        // centre pixel must be non-white, not just its edges.
        activity.findViewById(R.id.save_button).performClick();
        idle();
        Bitmap file = BitmapFactory.decodeFile(path);
        assertEquals(scaled, bounds(file));
        assertNotEquals(Color.WHITE, file.getPixel(scaled.centerX(), scaled.centerY()));
    }

    @Test
    public void theDeleteHandleTakesTheEmojiOffTheImage() throws Exception {
        ImageEditActivity activity = open();
        ViewPager pager = openSheet(activity);
        swipeLeft(pager);
        // The swipe goes from page 0 to page 1, then the third cell is tapped.
        tapCell(pager, 2);
        CustomEditView edit = activity.findViewById(R.id.image_src);
        assertFalse(drawn(edit).isEmpty());

        Rect handle = ((TextStickerItem) edit.selectedItem).getDeleteRect();
        View group = activity.findViewById(R.id.parent_edit_view);
        touch(group, edit.getLeft() + handle.centerX(), edit.getTop() + handle.centerY(),
                edit.getLeft() + handle.centerX(), edit.getTop() + handle.centerY());
        assertTrue(drawn(edit).isEmpty());
        // After a delete, the undo button is expected to be disabled.
        assertFalse(activity.findViewById(R.id.undo_button).isEnabled());
    }

    @Test
    public void picksComeFirstInTheRecentTabOnceEachAndOutliveARestart() throws Exception {
        ImageEditActivity activity = open();
        ViewPager pager = openSheet(activity);
        // Page 0, the recent tab, starts with no cells.
        assertEquals(0, shownGrid(pager).getCount());
        swipeLeft(pager);
        tapCell(pager, 0);
        pager = openSheet(activity);
        tab(pager, 1).performClick();
        frames(pager);
        tapCell(pager, 1);
        pager = openSheet(activity); // opens on the recent tab
        // Newest pick first: 0x1F601 (cell 1 of page 1), then 0x1F600 (cell 0).
        assertArrayEquals(new String[]{emoji(0x1F601), emoji(0x1F600)}, shown(pager));

        tapCell(pager, 1); // picked again: moves to the front, not doubled
        assertArrayEquals(new String[]{emoji(0x1F600), emoji(0x1F601)}, shown(openSheet(activity)));

        // the list is written as JSON in the background; a restart reads it back
        CountDownLatch saved = new CountDownLatch(1);
        // Queues a countdown on AsyncTask's serial executor and waits up to five seconds. Tasks
        // queued earlier, where the test expects the save to run, finish first.
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(5, TimeUnit.SECONDS));
        String json = context.getSharedPreferences("EmojiProperties", Context.MODE_PRIVATE).getString("RECENTS", "");
        // The JSON is the failure message. It must start with 0x1F600 as the first emojiText and
        // contain 0x1F601 later.
        assertTrue(json, json.startsWith("[{\"emojiText\":\"" + emoji(0x1F600)) && json.indexOf(emoji(0x1F601)) > 0);
        newProcess();
        // With the statics cleared, a new activity must rebuild the same order from shared
        // preferences.
        assertArrayEquals(new String[]{emoji(0x1F600), emoji(0x1F601)}, shown(openSheet(open())));
    }
}
