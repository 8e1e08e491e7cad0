/*
 * Shows a filtered preview of the image held by a CustomEditView. renderFilteredBitmap paints that
 * view's bitmap, scaled to this view's size, into a cached bitmap. It then lets the edit view draw
 * on the same canvas and runs the filter chosen by filterMenuId over the result. draw renders the
 * cache on demand whenever it is empty, so setCustomEditView must be called before anything
 * appears. clearBitmap and setCustomEditView drop both the cache and the chosen filter.
 */
package com.quadavik.imageeditorlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.R;

import net.alhazmy13.imagefilter.ImageFilter;
import net.alhazmy13.imagefilter.ImageFilter.Filter;

import java.lang.ref.SoftReference;

public class FilterImageView extends View {

    /**
     * Held softly, so it can be cleared under memory pressure; rendering then quietly produces
     * nothing.
     */
    SoftReference<CustomEditView> editViewRef;

    private Bitmap bitmap;
    /**
     * -1 means no filter; any id that matches no branch in applyFilter also leaves the image
     * unfiltered.
     */
    private int filterMenuId = -1;
    /**
     * Reused by draw and renderFilteredBitmap so neither allocates rectangles per call.
     */
    private Rect srcRect;
    private RectF dstRect;

    public FilterImageView(Context context) {
        super(context);

        init(context);
    }

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    interface FilterCallback {
        void onFilterReady(Bitmap filterBmp);
    }

    private void init(Context context) {
        bitmap = null;
        srcRect = new Rect();
        dstRect = new RectF();
    }

    /**
     * Chooses the filter by comparing filterMenuId with the menu ids and turns the percentage
     * settings from EditorSettings into pixel or level parameters. A null or recycled bitmap, -1
     * or an unknown id does nothing.
     */
    public void applyFilter(Bitmap filterBmp) {
        if (filterBmp == null || filterBmp.isRecycled())
            return;
        if (filterMenuId == R.id.filter_menu_gray) {
            ImageFilter.applyFilter(filterBmp, Filter.GRAY);
        } else if (filterMenuId == R.id.filter_menu_gotham) {
            ImageFilter.applyFilter(filterBmp, Filter.GOTHAM);
        } else if (filterMenuId == R.id.filter_menu_hdr) {
            ImageFilter.applyFilter(filterBmp, Filter.HDR);
        } else if (filterMenuId == R.id.filter_menu_invert) {
            ImageFilter.applyFilter(filterBmp, Filter.INVERT);
        } else if (filterMenuId == R.id.filter_menu_lights) {
            int bw = filterBmp.getWidth();
            int bh = filterBmp.getHeight();
            int base = bw > bh ? bw : bh;
            // light position and radius are stored as percentages of the bitmap size
            int lightX = EditorSettings.getLightX(getContext()) * bw / 100;
            int lightY = EditorSettings.getLightY(getContext()) * bh / 100;
            // The radius scales with the longer side: for an 800x600 bitmap, settings of 50, 50
            // and 20 give a light at (400, 300) with radius 160.
            int lightRadius = EditorSettings.getLightRadius(getContext()) * base / 100;
            ImageFilter.applyFilter(filterBmp, Filter.LIGHT, lightX, lightY, lightRadius);
        } else if (filterMenuId == R.id.filter_menu_neon) {
            float thresholdPercent = EditorSettings.getNeonThreshold(getContext());
            float min = 0;
            float max = 300;
            // Maps 0–100 onto 0–300, so a setting of 50 gives a threshold of 150.
            float threshold = min + (max-min) * thresholdPercent / 100.0f;
            int color = EditorSettings.getNeonColor(getContext());
            ImageFilter.applyFilter(filterBmp, Filter.NEON, Color.red(color), Color.green(color), Color.blue(color), threshold);
        } else if (filterMenuId == R.id.filter_menu_oil_painting) {
            int valuePercent = EditorSettings.getOilPaintingRadius(getContext());
            int min = 0;
            int max = 10;
            // Maps 0–100 onto 0–10 and truncates, so 50 gives radius 5 and 15 gives 1.
            int radius = (int)(min + (max - min) * valuePercent /100.0f);
            int bw = filterBmp.getWidth();
            int bh = filterBmp.getHeight();
            int base = bw > bh ? bw : bh;
            int waveSize = base * valuePercent / 1000;
            ImageFilter.applyFilter(filterBmp, Filter.OIL, radius);
        } else if (filterMenuId == R.id.filter_menu_old_photo) {
            ImageFilter.applyFilter(filterBmp, Filter.OLD);
        } else if (filterMenuId == R.id.filter_menu_pixelate) {
            int bw = filterBmp.getWidth();
            int bh = filterBmp.getHeight();
            int base = bw > bh ? bw : bh;
            // Block size is a percentage of the longer side: 1000 px at 2 gives 20 px. Anything
            // that truncates to 0 is raised to 1 so a block is never empty.
            int blockSize = (int) (base * EditorSettings.getPixelateSize(getContext()) / 100.0f);
            if (blockSize <= 0) {
                blockSize = 1;
            }
            ImageFilter.applyFilter(filterBmp, Filter.PIXELATE, blockSize);
        } else if (filterMenuId == R.id.filter_menu_reliefs) {
            int valuePercent = EditorSettings.getReliefThreshold(getContext());
            int min = 20;
            int max = 180;
            // Integer arithmetic: 50 gives 20 + 160*50/100 = 100, and the result stays within
            // 20–180 for settings 0–100.
            int radius = (int)(min + (max - min) * valuePercent /100);
            ImageFilter.applyFilter(filterBmp, Filter.RELIEF, radius);
        } else if (filterMenuId == R.id.filter_menu_sketches) {
            int valuePercent = EditorSettings.getSketchThreshold(getContext());
            int min = 1;
            int max = 20;
            // Integer arithmetic: 50 gives 1 + 19*50/100 = 1 + 9 = 10.
            int level = (int)(min + (max-min) * valuePercent/100);
            ImageFilter.applyFilter(filterBmp, Filter.SKETCH, level);
        } else if (filterMenuId == R.id.filter_menu_old_tv) {
            ImageFilter.applyFilter(filterBmp, Filter.TV);
        } else if (filterMenuId == R.id.filter_menu_motion_blur) {
            int bw = filterBmp.getWidth();
            int bh = filterBmp.getHeight();
            int base = bw > bh ? bw : bh;
            // Blur length is a percentage of the longer side: 1000 px at 5 gives 50 px, and
            // negative settings are clamped to 0.
            int blurLength = (int) (base * EditorSettings.getMotionBlurX(getContext()) / 100.0f);
            if (blurLength < 0) {
                blurLength = 0;
            }
            // The second amount is 0, so only the horizontal blur setting has an effect.
            ImageFilter.applyFilter(filterBmp, Filter.MOTION_BLUR, blurLength, 0);
        }
    }

    public void processFilter(Bitmap src, FilterCallback callback){

    }

    public boolean hasFilter() {
        return filterMenuId != -1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Rebuilds lazily, for example after clearBitmap or when an earlier render was skipped
        // because the view had no size yet.
        if (bitmap == null || bitmap.isRecycled()) {
            renderFilteredBitmap();
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            // The cache was made at the view's size, so this is 1:1 unless the view has been
            // resized since the last render.
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    /**
     * Also resets the filter to none, so callers must call setFilterMenuId again to restore a
     * filter.
     */
    public void clearBitmap() {
        filterMenuId = -1;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        bitmap = null;
    }

    public void renderFilteredBitmap() {
        // Needs a laid-out view and a live edit view with a usable bitmap. Otherwise the old cache
        // is kept and draw retries on a later frame.
        if (getWidth() <= 0 || getHeight() <= 0 || editViewRef == null){
            return;
        }

        CustomEditView editView = editViewRef.get();
        if (editView == null){
            return;
        }

        Bitmap srcBitmap = editView.getBitmap();
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return;
        }

        // Frees the previous result before allocating its replacement.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        srcRect.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        dstRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The source is stretched to the full view rectangle, ignoring its aspect ratio.
        canvas.drawBitmap(srcBitmap, srcRect, dstRect, null);

        // The edit view draws onto the same canvas after the base image, so whatever it paints is
        // filtered along with it.
        editView.drawItemsForExport(canvas);

        applyFilter(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getFilterMenuId() {
        return filterMenuId;
    }

    public void setCustomEditView(CustomEditView editView) {
        this.editViewRef = new SoftReference<CustomEditView>(editView);
        // Clearing makes the next draw render from the new edit view's bitmap.
        clearBitmap();

        postInvalidate();
    }

    public void setFilterMenuId(int menuId) {
        filterMenuId = menuId;
        // Renders at once when the view has a size. Otherwise it returns early, and the invalidate
        // below lets draw build the result later.
        renderFilteredBitmap();

        postInvalidate();
    }
}
