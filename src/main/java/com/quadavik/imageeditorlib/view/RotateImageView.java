/*
 * Previews the CustomEditView's image rotated by rotateAngle, shrunk just enough that the rotated
 * picture fits inside this view. buildRotatingBitmap caches a copy of the source, reduced to fit
 * the view with its aspect ratio kept, and lets the edit view draw on it. draw centres that copy,
 * measures its rotated bounding box with computeRotatedBounds, and derives scale from the box. It
 * then scales and rotates the canvas about the view centre. Changing the angle only redraws, while
 * setCustomEditView and reset discard the cache.
 */
package com.quadavik.imageeditorlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadavik.imageeditorlib.utils.ShapeDrawUtils;

import java.lang.ref.SoftReference;

public class RotateImageView extends View{

    /**
     * Working rectangle: first the cached bitmap's bounds, then the view's bounds, during each
     * draw.
     */
    private RectF viewRect; // 保存View的坐标与宽高

    Paint borderPaint = new Paint();

    private Bitmap rotatedBitmap;
    /**
     * Last fit factor computed in draw; reset sets it back to 1.
     */
    private float scale;
    private int rotateAngle;

    /**
     * After buildRotatingBitmap this holds the cached bitmap's full bounds, and draw relies on
     * that as its source rectangle.
     */
    private Rect srcRect;
    private RectF dstRect;

    SoftReference<CustomEditView> editViewRef;

    private Matrix matrix = new Matrix();
    private RectF rotatedRect = new RectF();

    /**
     * Rotates the fitted destination rectangle about the view centre and keeps only the size of
     * its bounding box, moved to the origin, since draw needs just its proportions.
     */
    private void computeRotatedBounds() {
        rotatedRect.set(dstRect);

        matrix.reset();
        int cx = (getWidth() >> 1);
        int cy = (getHeight() >> 1);
        matrix.postRotate(rotateAngle, cx, cy);
        matrix.mapRect(rotatedRect);
        System.out.println("旋转之后-->" + rotatedRect.left + "    " + rotatedRect.top + "    " + rotatedRect.right + "   " + rotatedRect.bottom);
        float w = rotatedRect.width();
        float h = rotatedRect.height();
        rotatedRect.set(0, 0, w, h);
    }

    public RotateImageView(Context context){
        super(context);

        init(context);
    }

    public RotateImageView(Context context, AttributeSet attrs){
        super(context, attrs);

        init(context);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context){
        rotatedBitmap = null;

        srcRect = new Rect();
        dstRect = new RectF();
        viewRect = new RectF();
        borderPaint = ShapeDrawUtils.createBlackStrokePaint();
    }

    /**
     * Frees the cached bitmap and clears the angle and scale, so the next draw rebuilds from the
     * edit view.
     */
    public void reset(){
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
        }
        rotatedBitmap = null;

        rotateAngle = 0;
        scale = 1f;
    }

    public void setRotateAngle(int angle){
        rotateAngle = angle;
        // The cache holds the unrotated image, so a new angle needs only a redraw.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);

        if (rotatedBitmap == null || rotatedBitmap.isRecycled()){
            buildRotatingBitmap();
        }

        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            dstRect.set(0, 0, getWidth(), getHeight());
            viewRect.set(srcRect);
            matrix.reset();
            // Fits the cached bitmap into the view, centred with its aspect ratio kept, and maps
            // srcRect through that fit to get the on-screen rectangle in dstRect.
            matrix.setRectToRect(viewRect, dstRect, Matrix.ScaleToFit.CENTER);
            dstRect.set(srcRect);
            matrix.mapRect(dstRect);

            viewRect.set(0, 0, getWidth(), getHeight());

            computeRotatedBounds();//这个方法求出旋转后的图片的长宽;

            matrix.reset();
            matrix.setRectToRect(rotatedRect, viewRect, Matrix.ScaleToFit.CENTER);

            float[] values = new float[9];
            matrix.getValues(values);
            // Both axes of a CENTER fit use the smaller factor. Example: a 1000x500 image in a
            // 1000x800 view turned 90° has a 500x1000 box, so scale is min(2, 0.8) = 0.8.
            scale = values[Matrix.MSCALE_X];

            if (values[Matrix.MSCALE_Y] < values[Matrix.MSCALE_X]) {
                scale = values[Matrix.MSCALE_Y];
            }

            canvas.save();
            // Scaling before rotating, both about the view centre, keeps the rotated image
            // centred.
            canvas.scale(scale, scale, viewRect.centerX(), viewRect.centerY());//先转换到与容器相同中心;
            canvas.rotate(rotateAngle, viewRect.centerX(), viewRect.centerY());
            canvas.drawRect(dstRect, borderPaint);
            canvas.drawBitmap(rotatedBitmap, srcRect, dstRect, null);
            canvas.restore();
        }
    }

    public synchronized int getRotateAngle() {
        return rotateAngle;
    }

    public void buildRotatingBitmap(){
        // Needs a laid-out view and a live edit view with a usable bitmap; otherwise no cache is
        // built and draw draws nothing.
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

        int bmpW = getWidth();
        int bmpH = getHeight();

        float w = getWidth(); // 容器的宽高
        float h = getHeight();
        float imageW = srcBitmap.getWidth(); // 图片的宽高
        float imageH = srcBitmap.getHeight();
        // 先缩放适应视图的尺寸, 再进行旋转
        if (w < imageW || h < imageH){ // 图片已经超过容器的宽高, 先将图片的比例还原到了视图上显示
            // Fits the larger image to the view: a 2000x1000 image in a 1000x800 view becomes
            // 1000x500. An image that already fits keeps its own size.
            if (w / h > imageW/imageH) { // 视图的宽高 > 图片的宽高
                bmpW = srcBitmap.getWidth() * bmpH / srcBitmap.getHeight();
            } else {
                bmpH = srcBitmap.getHeight() * bmpW / srcBitmap.getWidth();
            }
        } else {
            // 图片还没有达到试图的宽高
            bmpW = srcBitmap.getWidth();
            bmpH = srcBitmap.getHeight();
        }

        // Extreme proportions can truncate a side to 0: a 1x5000 image in a 100x100 view gives
        // width 100/5000 = 0, and then no bitmap is made.
        if (bmpW == 0 || bmpH == 0){
            return;
        }

        rotatedBitmap = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedBitmap);
        srcRect.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        dstRect.set(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
        canvas.drawBitmap(srcBitmap, srcRect, dstRect, null);

        // The edit view draws onto the copy after the base image, so its output rotates with it.
        editView.drawItemsForExport(canvas);

        srcRect.set(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
    }

    public synchronized float getScale() {
        return scale;
    }
    public void setCustomEditView(CustomEditView editView) {
        this.editViewRef = new SoftReference<CustomEditView>(editView);

        reset();
        postInvalidate();
    }
}
