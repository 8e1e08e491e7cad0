/*
 * Draws a circular color picker: a ring shaded by a sweep gradient around a filled disc that shows
 * the current color, and turns touches into color choices. init sizes everything from screen
 * density and builds the two paints. onTouchEvent maps the finger's angle around the center to a
 * gradient position, and colorAt turns that position into a color by blending the neighboring
 * stops. The color is stored in indicatorPaint, which onDraw uses for the disc and which is handed
 * to the listener when the finger lifts. Presses that start on the disc are tracked separately
 * through centerPressed and centerActive, which also control the halo onDraw draws.
 */
package com.cyvelor.screenshot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * A color picker that displays a color ring with a circle of the selected color in the middle.
 * The selected color value is detected by touching the ring.
 * The user's performed gesture is signalized to clients via unique callback method.
 */
public class ColorPickerView extends View {

    /**
     * Half the view's width and height. It is also the ring's outer edge, so the ring fits inside
     * the bounds set in onMeasure.
     */
    private int centerX = 100;

    private int centerY = 100;

    /**
     * Radius of the center disc. It is also the hit radius used to decide whether a touch is on
     * the center.
     */
    private int centerRadius = 32;

    private Paint ringPaint;
    /**
     * Its color is the selected color, both drawn and reported.
     */
    private Paint indicatorPaint;
    private int[] gradientColors;
    private OnColorSelectedListener listener;
    private static final float PI = 3.1415925f;
    /**
     * True while a press that began on the disc is in progress. centerActive records whether the
     * finger is still over the disc.
     */
    private boolean centerPressed;
    private boolean centerActive;

    /**
     * Linear blend rounded to the nearest int, e.g. a=0, b=255, p=0.5 gives 0+round(127.5)=128.
     */
    private int interpolate(int a, int b, float p) {
        return a + Math.round(p * (b - a));
    }

    ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorPickerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        float strokeWidth = 32f;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float scale = displayMetrics.density;
        // At density 1 or below the defaults (center 100, radius 32, stroke 32) stay. At density 2
        // they become center 120, radius 32 and stroke 64.
        if (scale > 1.0f) {
            centerX = centerY = (int) (60 * scale);
            centerRadius = (int) (16 * scale);
            strokeWidth = 32 * scale;
        }
        listener = null;
        gradientColors = new int[]{0xff000000, 0xffff0000, 0xffff00ff, 0xff0000ff, 0xffffffff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xff000000};
        // Centered at the origin because onDraw translates the canvas to the view center before
        // drawing.
        SweepGradient shader = new SweepGradient(0, 0, gradientColors, null);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(shader);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(0xffff0000);
        indicatorPaint.setStrokeWidth(5);
    }

    /**
     * Maps p in [0,1] across the stops. With 9 stops, p=0.3125 becomes 2.5, so i=2 and stops 2 and
     * 3 are mixed half and half on each channel. Out-of-range p clamps to the end stops.
     */
    private int colorAt(int[] scale, float p) {
        if (p <= 0.0f) return scale[0];
        if (p >= 1.0f) return scale[scale.length - 1];
        p *= scale.length - 1;
        int i = (int) p;
        p -= i;
        int a = scale[i];
        int b = scale[i + 1];
        return Color.argb(interpolate(Color.alpha(a), Color.alpha(b), p),
                interpolate(Color.red(a), Color.red(b), p),
                interpolate(Color.green(a), Color.green(b), p),
                interpolate(Color.blue(a), Color.blue(b), p));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pulls the stroke's center inward by half its width. With center 120 and stroke 64, r=88,
        // so the outer edge lands on 120.
        float r = centerX - ringPaint.getStrokeWidth() * 0.5f;

        canvas.translate(centerX, centerX);

        canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
        canvas.drawCircle(0, 0, centerRadius, indicatorPaint);

        // Draws a halo one stroke width outside the disc: fully opaque while the finger is over
        // the disc, half transparent once it has slid off. Restoring the color also restores the
        // alpha.
        if (centerPressed) {
            int oldColor = indicatorPaint.getColor();
            indicatorPaint.setStyle(Paint.Style.STROKE);
            if (centerActive)
                indicatorPaint.setAlpha(255);
            else
                indicatorPaint.setAlpha(128);
            canvas.drawCircle(0, 0, centerRadius + indicatorPaint.getStrokeWidth(), indicatorPaint);
            indicatorPaint.setStyle(Paint.Style.FILL);
            indicatorPaint.setColor(oldColor);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size is always fixed at twice the center.
        setMeasuredDimension(centerX * 2, centerY * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        // Distance from the center, compared with the disc radius.
        boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;

        switch (event.getAction()) {
            // A press on the disc breaks here. Any other press falls through to the move case, so
            // the color follows the finger from the first touch.
            case MotionEvent.ACTION_DOWN:
                centerPressed = inCenter;
                if (centerPressed) {
                    centerActive = true;
                    invalidate();
                    break;
                }
            // Any point off the disc picks a color by its angle alone, whether it is on the ring
            // or not.
            case MotionEvent.ACTION_MOVE:
                if (centerPressed) {
                    if (centerActive != inCenter) {
                        centerActive = inCenter;
                        invalidate();
                    }
                } else {
                    // Screen y grows downward, so a point straight above the center gives atan2 =
                    // -PI/2, unit -0.25, then 0.75.
                    float angle = (float) Math.atan2(y, x);
                    // need to turn angle [-PI ... PI] into unit [0....1]
                    float unit = angle / (2 * PI);
                    if (unit < 0) {
                        unit += 1;
                    }
                    indicatorPaint.setColor(colorAt(gradientColors, unit));
                    invalidate();
                }
                break;
            // ACTION_UP calls the listener without a null check, so setListener is expected before
            // any touch ends.
            case MotionEvent.ACTION_UP:

                // A center press reports only if released over the disc. Lifting elsewhere just
                // clears the halo.
                if (centerPressed) {
                    if (inCenter)
                        listener.onColorSelected(this, indicatorPaint.getColor());
                    centerPressed = false;
                    invalidate();
                } else {
                    listener.onColorSelected(this, indicatorPaint.getColor());
                }
                break;
            default:
                break;
        }

        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    /**
     * Assigns the selected color to the circle in the middle of the picker view.
     */
    public void setColor(int color) {
        indicatorPaint.setColor(color);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener {
        public void onColorSelected(View view, int color);
    }
}
