/*
 * Color swatch panel that can be clipped to the shape of a bitmap. setShapeBitmap stores the mask
 * and its full source rectangle. When a mask is set, onDraw paints the normal panel into an
 * offscreen layer and then draws the mask with DST_IN, which keeps panel pixels only where the
 * mask is opaque. The mask's target area is inset by a one-dp border. Without a mask, drawing is
 * left entirely to the base panel.
 */
package com.quadavik.imageeditorlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaredrummler.android.colorpicker.ColorPanelView;

public class CustomColorPanelView extends ColorPanelView {
    Paint antiAliasPaint;
    PorterDuffXfermode xferMode;
    Paint maskPaint;
    private int borderWidth;
    Bitmap shapeBitmap= null;
    Rect destRect= new Rect();
    Rect srcRect= new Rect();

    public CustomColorPanelView(Context context) {
        this(context, null);
    }

    public CustomColorPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Rounds half up but never turns a positive size into zero; 0.3 px rounds to 0 and returns 1,
     * while 2.5 px returns 3.
     */
    static int dpToPx(Context context, float valueInDp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                valueInDp, context.getResources().getDisplayMetrics());
        int rounded_px = (int) (px + 0.5);
        if (rounded_px == 0 && px > 0)
            return 1;
        else
            return rounded_px;
    }

    public CustomColorPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customInit(context);
    }
    void customInit(Context context) {
        xferMode= new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        maskPaint= new Paint();
        maskPaint.setXfermode(xferMode);
        borderWidth= dpToPx(context, 1);
        this.antiAliasPaint = new Paint();
        antiAliasPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != shapeBitmap) {
            // The separate layer keeps DST_IN from erasing whatever is already on the canvas
            // beneath this view; restoreToCount composites the masked result back.
            int sc=canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            destRect.set(0, 0, getWidth(), getHeight());
            // Insets every edge by borderWidth; a 100x100 view with a 3 px border gives the
            // rectangle (3,3,97,97).
            destRect.set(destRect.left + borderWidth, destRect.top + borderWidth, destRect.right - borderWidth, destRect.bottom- borderWidth);
            canvas.drawBitmap(shapeBitmap, srcRect,destRect,maskPaint);
            canvas.restoreToCount(sc);
        }
        else
            super.onDraw(canvas);
    }


    public void setShapeBitmap(Bitmap bitmap) {
        shapeBitmap= bitmap;
        // The whole bitmap is scaled into the inset rectangle, and the bitmap must not be null
        // here.
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setShape(0);
    }
}
