/*
 * Shows the attached edit view's bitmap with its items drawn over it, passed through a chain of
 * photo filter sub-filters and stretched to this view's size. Each setter looks up its kind of
 * sub-filter by tag, updates it or appends a new one, then re-renders from the source and posts a
 * redraw. Adjustments are therefore reapplied to a fresh copy rather than stacked on the last
 * output. setCustomEditView must be called first, and nothing renders until the view has a nonzero
 * size; draw renders lazily when no output bitmap exists.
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

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.lang.ref.SoftReference;
import java.util.List;

public class AdjustImageView extends View {
    Filter filter;
    /**
     * Rendered output, reused between renders while its size matches the view, and recycled by
     * releaseBitmap or when the size changes.
     */
    private Bitmap filteredBitmap;
    /**
     * Scratch rects shared by draw and applyFilter; both overwrite them before use.
     */
    private Rect srcRect;
    private RectF dstRect;
    /**
     * Soft reference, so the edit view may be collected under memory pressure, after which
     * applyFilter renders nothing.
     */
    SoftReference<CustomEditView> editViewRef;

    public AdjustImageView(Context context) {
        super(context);
        initFields(context);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields(context);
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFields(context);
    }

    private void initFields(Context context) {
        filteredBitmap = null;
        srcRect = new Rect();
        dstRect = new RectF();
        filter = new Filter();
    }

    /**
     * Drops the output bitmap and every sub-filter, so all adjustments are lost; the next draw
     * re-renders with no sub-filters.
     */
    public void releaseBitmap() {
        if (filteredBitmap!=null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
        }
        filteredBitmap = null;

        if (filter!=null) {
            filter.clearSubFilters();
        }
    }

    /**
     * Only the RGB bytes are used, each scaled to 0..1, and alpha is ignored. For 0xFF336699 the
     * channels are 0.2, 0.4 and 0.6.
     */
    public void setOverlayColor(int intensity, int color) {
        float colorR = (color >> 16 & 0xff) / 255.0f;
        float colorG = (color >> 8 & 0xff) / 255.0f;
        float colorB = (color & 0xff) / 255.0f;

        ColorOverlaySubFilter cf = null;

        // The lookup key is the class's toString, so an existing overlay is reused only if it
        // carries that tag; otherwise another one is appended.
        SubFilter sf = (filter.getSubFilterByTag(ColorOverlaySubFilter.class.toString()));
        if (sf != null && sf instanceof ColorOverlaySubFilter) {
            cf = (ColorOverlaySubFilter) sf;
            cf.setParam(intensity, colorR, colorG, colorB);
        } else {
            cf = new ColorOverlaySubFilter(intensity, colorR, colorG, colorB);
            filter.addSubFilter(cf);
        }
        applyFilter();
        postInvalidate();
    }

    public void setToneCurve(Point[] rgbKnots, Point[] rKnots, Point[] gKnots, Point[] bKnots) {
        ToneCurveSubFilter tcf = null;

        SubFilter sf = (filter.getSubFilterByTag(ToneCurveSubFilter.class.toString()));
        if (sf != null && sf instanceof ToneCurveSubFilter) {
            tcf = (ToneCurveSubFilter) sf;
            tcf.setParam(rgbKnots, rKnots, gKnots, bKnots);
        } else {
            tcf = new ToneCurveSubFilter(rgbKnots, rKnots, gKnots, bKnots);
            filter.addSubFilter(tcf);
        }
        applyFilter();
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Renders lazily when there is no usable output, for example after releaseBitmap; the
        // second check covers applyFilter returning early.
        if (filteredBitmap==null || filteredBitmap.isRecycled()) {
            applyFilter();
        }
        if (filteredBitmap==null || filteredBitmap.isRecycled()) {
            return;
        }
        srcRect.set(0,0, filteredBitmap.getWidth(), filteredBitmap.getHeight());
        dstRect.set(0,0, getWidth(), getHeight());
        // The output is stretched to the full view bounds with no paint.
        canvas.drawBitmap(filteredBitmap, srcRect, dstRect, null);

    }
    public void applyFilter() {
        // Before layout the size is zero and Bitmap.createBitmap rejects zero sizes, so rendering
        // waits until the view is measured.
        if (getWidth() <= 0 || getHeight() <=0) {
            return;
        }
        // render the edit view's bitmap and items, then run the filter over it
        if (editViewRef==null) {
            return;
        }
        CustomEditView editView = editViewRef.get();
        if (editView == null) {
            return;
        }
        Bitmap source = editView.getBitmap();
        if (source!=null && !source.isRecycled()) {
            // A size change, such as after a new layout pass, forces a new bitmap at the current
            // view size.
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (filteredBitmap.getWidth() != getWidth() || filteredBitmap.getHeight() != getHeight())) {
                filteredBitmap.recycle();
                filteredBitmap = null;
            }
            if (filteredBitmap == null || filteredBitmap.isRecycled()) {
                filteredBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            // A reused bitmap still holds the last output, which shows through transparent pixels.
            filteredBitmap.eraseColor(Color.TRANSPARENT);
            Canvas filterCanvas = new Canvas(filteredBitmap);
            srcRect.set(0, 0, source.getWidth(), source.getHeight());
            dstRect.set(0, 0, filteredBitmap.getWidth(), filteredBitmap.getHeight());
            // The source is scaled to fill the whole bitmap, ignoring its aspect ratio, and the
            // edit view's items are then drawn over it in the same coordinates, so the filter
            // affects both.
            filterCanvas.drawBitmap(source, srcRect, dstRect, null);
            editView.drawItemsForExport(filterCanvas);
            // The filter's return value becomes the output, so draw shows whatever processFilter
            // hands back.
            filteredBitmap = filter.processFilter(filteredBitmap);
        }
    }

    public Filter getFilter() {
        return filter;
    }

    public List<SubFilter> getSubFilters() {
        if (filter==null) return null;
        return filter.getSubFilters();
    }

    public void setBrightness(int brightness) {
        BrightnessSubFilter bsf = null;

        SubFilter sf = (filter.getSubFilterByTag(BrightnessSubFilter.class.toString()));
        if (sf != null && sf instanceof BrightnessSubFilter) {
            bsf = (BrightnessSubFilter) sf;
            bsf.setBrightness(brightness);
        } else {
            bsf = new BrightnessSubFilter(brightness);
            filter.addSubFilter(bsf);
        }
        applyFilter();
        postInvalidate();
    }

    public void setContrast(float contrast) {
        ContrastSubFilter csf = null;

        SubFilter sf = (filter.getSubFilterByTag(ContrastSubFilter.class.toString()));
        if (sf != null && sf instanceof ContrastSubFilter) {
            csf = (ContrastSubFilter) sf;
            csf.setContrast(contrast);
        } else {
            csf = new ContrastSubFilter(contrast);
            filter.addSubFilter(csf);
        }
        applyFilter();
        postInvalidate();
    }

    /**
     * Attaching an edit view starts over: the old output and all sub-filters are discarded before
     * the redraw is posted.
     */
    public void setCustomEditView(CustomEditView editView) {
        this.editViewRef = new SoftReference<>(editView);
        releaseBitmap();
        if (getSubFilters()!=null) {
            getSubFilters().clear();
        }
        this.filter.getSubFilters().clear();
        this.postInvalidate();
    }

    public void setSaturation(float saturationLevel) {
        SaturationSubFilter ssf = null;

        SubFilter sf = (filter.getSubFilterByTag(SaturationSubFilter.class.toString()));
        if (sf != null && sf instanceof SaturationSubFilter) {
            ssf = (SaturationSubFilter) sf;
            ssf.setLevel(saturationLevel);
        } else {
            ssf = new SaturationSubFilter(saturationLevel);
            filter.addSubFilter(ssf);
        }
        applyFilter();
        postInvalidate();
    }

    public void setVignette(int vignetteLevel) {
        VignetteSubFilter vsf = null;

        SubFilter sf = (filter.getSubFilterByTag(VignetteSubFilter.class.toString()));
        if (sf != null && sf instanceof VignetteSubFilter) {
            vsf = (VignetteSubFilter) sf;
            vsf.setAlpha(vignetteLevel);
        } else {
            // Unlike the other sub-filters, the vignette needs the context when it is created;
            // later calls only change its alpha.
            vsf = new VignetteSubFilter(getContext(), vignetteLevel);
            filter.addSubFilter(vsf);
        }
        applyFilter();
        postInvalidate();
    }
}
