/*
 * Draws an adjustable crop frame over an image and turns touch gestures into moves and resizes of
 * that frame. canHandle classifies a press as a handle drag, an interior drag or nothing. It then
 * feeds each move delta to resizeCropRect or moveCropRect, which limit the frame, re-fit it to a
 * fixed aspect ratio when one is set, notify the CropCallback with the frame as fractions of the
 * bounds, and invalidate. draw dims the view, erases the chosen crop shape, and paints the border,
 * corner and edge marks and a three-by-three grid. cropRect lives in view pixels inside
 * boundsRect, which onMeasure resets to the full view whenever the measured size changes.
 */
package com.quadavik.imageeditorlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quadavik.imageeditorlib.EditViewGroup;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.ValueChangeListener;
import com.quadavik.imageeditorlib.utils.ShapeDrawUtils;

/**
 * All geometry fields below are in view pixels and are derived from display density in initConfig.
 */
public class CropImageView extends CustomEditViewBase {
    /**
     * Fill from ShapeDrawUtils.createShadowPaint, painted over the whole view before the crop
     * shape is cut out of it.
     */
    private Paint dimPaint;
    /**
     * DST_OUT paint: wherever it fills, it removes the dim layer beneath, so the crop shape shows
     * the image through.
     */
    private Paint clearPaint;
    /**
     * Opaque black fill that drawCropShape uses when it is given a null paint.
     */
    private Paint fillPaint;

    private Paint borderPaint;
    private Paint overlayPaint;
    /**
     * Loaded only while the heart menu is selected; switching to another shape keeps the last
     * loaded drawable.
     */
    Drawable heartDrawable;

    /**
     * Shared by the grid, corner and edge-mark drawing. Each of those sets its own stroke width
     * before drawing, because the previous one leaves its width behind.
     */
    private Paint handlePaint;
    /**
     * Kept even in initConfig, so half of it is a whole pixel when the border is inset.
     */
    int borderWidth;

    float gridStrokeWidth;

    /**
     * Also forced even, so the half-stroke offsets in the corner and edge drawing are exact.
     */
    int handleStrokeWidth;
    /**
     * Arm length of the corner marks, and the half-size of the hit zones on small frames.
     */
    int handleLength;
    /**
     * Half-size of the hit zones once a side is at least three of these long.
     */
    int cornerSize;

    /**
     * Distance from the border to the corner and edge marks, already including borderWidth.
     */
    int handleInset;
    /**
     * Smallest width or height a handle drag may leave: five handle lengths, e.g. 100 px at
     * density 2.
     */
    int minCropSize;
    int handleTouchRadius;

    /**
     * Star inner radius as a fraction of the outer one, read as a percentage from EditorSettings.
     */
    private float starRatio;
    private int starPoints;
    private int polygonSides;

    /**
     * Size seen by the previous onMeasure; a change resets the frame to the full view.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    /**
     * 0 means free resizing; 2 to 9 pick the ratios in getRatio, and any other value gives 1:1.
     */
    private int aspectMode;
    /**
     * Its onReset is called whenever the frame is rebuilt for a ratio, so it must be set before a
     * non-zero ratio is applied or before the view is measured with one.
     */
    ValueChangeListener scaleHandler;

    /**
     * Gesture states: no drag, dragging the whole frame, or dragging a handle.
     */
    private static int MODE_IDLE = 1;
    private static int MODE_MOVE = 2;
    private static int MODE_SCALE = 3;
    private int touchMode = MODE_IDLE;
    /**
     * When true, a press inside the frame does not start a move; handle drags still work.
     */
    boolean ignoreMove = false;
    /**
     * Selects the shape that drawCropShape cuts out; any value that is not polygon, heart, star or
     * circle is drawn as a rectangle.
     */
    int menuId;

    /**
     * Current frame in view pixels.
     */
    private Rect cropRect = new Rect();
    /**
     * Set by handle drags, non-zero ratios and non-rectangle shapes; cleared by setCropRect,
     * resetCropRect and initConfig. Plain moves leave it unchanged.
     */
    private boolean cropDirty = false;
    /**
     * Area the frame may occupy, which is the full view after measuring, and the denominator of
     * the fraction conversions.
     */
    private Rect boundsRect = new Rect();
    /**
     * Scratch rectangle shared by hit testing, drawing, getRatioCropRect and the pre-change
     * snapshot in resize and move; its contents are meaningful only right after it is set.
     */
    private Rect tempRect = new Rect();
    /**
     * Single RectF returned by getRatioCropRect and also overwritten by drawCropShape, so a held
     * reference changes on the next draw or conversion.
     */
    private RectF ratioRect = new RectF();
    /**
     * Handle picked on the last press; NONE makes applyAspectRatio rebuild a centred frame.
     */
    ScaleHandle scaleHandle;
    /**
     * Receives the normalized frame after each drag step; may be null.
     */
    CropCallback callback;

    /**
     * Edge and corner handles. getHandleAt tests the edges first and then the corners, and the
     * first zone that matches wins.
     */
    enum ScaleHandle {
        NONE,
        SCALE_LEFT_TOP,
        SCALE_RIGHT_TOP,
        SCALE_LEFT_BOTTOM,
        SCALE_RIGHT_BOTTOM,
        SCALE_TOP,
        SCALE_LEFT,
        SCALE_RIGHT,
        SCALE_BOTTOM
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from initConfig and setEditMenuId, so the heart drawable is ready once that shape is
     * chosen.
     */
    private void updateHeartShape() {
        // 获取心形Drawable
        if (menuId == R.id.crop_menu_heart) {
            heartDrawable = getContext().getDrawable(R.drawable.edit_crop_shape_heart);
        }
    }

    /**
     * Returns the first zone that contains the point. The zones come from the get*HandleRect
     * helpers and straddle the frame lines, so a press just outside the frame still grabs a
     * handle. Overwrites tempRect.
     */
    private ScaleHandle getHandleAt(int x, int y) {

        // 检查所有方向的手柄
        // 上
        getTopHandleRect(tempRect);
        if (tempRect.contains(x, y)) {
            return ScaleHandle.SCALE_TOP;
        }
        // 下
        getBottomHandleRect(tempRect);
        if (tempRect.contains(x, y)) {
            return ScaleHandle.SCALE_BOTTOM;
        }
        // 左
        getLeftHandleRect(tempRect);
        if (tempRect.contains(x, y)) {
            return ScaleHandle.SCALE_LEFT;
        }
        // 右
        getRightHandleRect(tempRect);
        if (tempRect.contains(x, y)) {
            return ScaleHandle.SCALE_RIGHT;
        }

        // 左上
        getLeftTopHandleRect(tempRect);
        if (tempRect.contains(x, y)) {
            return ScaleHandle.SCALE_LEFT_TOP;
        }
        // 右上
        getRightTopHandleRect(tempRect);
        if (tempRect.contains(x, y)) {
            return ScaleHandle.SCALE_RIGHT_TOP;
        }
        // 左下
        getLeftBottomHandleRect(tempRect);
        if (tempRect.contains(x, y)) {
            return ScaleHandle.SCALE_LEFT_BOTTOM;
        }
        // 右下
        getRightBottomHandleRect(tempRect);
        if (tempRect.contains(x, y)) {
            return ScaleHandle.SCALE_RIGHT_BOTTOM;
        }
        return ScaleHandle.NONE;
    }

    /**
     * Moves only the edges that belong to scaleHandle by the drag delta. For each moved edge it
     * first enforces minCropSize by pushing that edge back from the fixed opposite edge, then
     * clamps it to 0 on the left or top, or to boundsRect on the right or bottom. Example: with
     * minCropSize 100 and frame (100,100,500,400), SCALE_LEFT with deltaX 350 gives left 450 and
     * width 50, so left is reset to 400.
     */
    private void resizeCropRect(int deltaX, int deltaY) {
        // Snapshot of the frame before the change; getRatioCropRect below may overwrite it.
        tempRect.set(cropRect);
        switch (scaleHandle) {
            case SCALE_LEFT_TOP:
                cropRect.left += deltaX;
                cropRect.top += deltaY;
                if (cropRect.width() < minCropSize) {
                    cropRect.left = cropRect.right - minCropSize;
                }
                if (cropRect.height() < minCropSize) {
                    cropRect.top = cropRect.bottom - minCropSize;
                }
                // The bound clamp runs after the minimum-size rule, so at the view edge the bound
                // wins.
                if (cropRect.left < 0) {
                    cropRect.left = 0;
                }
                if (cropRect.top < 0) {
                    cropRect.top = 0;
                }
                break;
            case SCALE_RIGHT_TOP:
                cropRect.right += deltaX;
                cropRect.top += deltaY;
                if (cropRect.width() < minCropSize) {
                    cropRect.right = cropRect.left + minCropSize;
                }
                if (cropRect.height() < minCropSize) {
                    cropRect.top = cropRect.bottom - minCropSize;
                }
                if (cropRect.right > boundsRect.right) {
                    cropRect.right = boundsRect.right;
                }
                if (cropRect.top < 0) {
                    cropRect.top = 0;
                }
                break;
            case SCALE_LEFT_BOTTOM:
                cropRect.left += deltaX;
                cropRect.bottom += deltaY;
                if (cropRect.width() < minCropSize) {
                    cropRect.left = cropRect.right - minCropSize;
                }
                if (cropRect.height() < minCropSize) {
                    cropRect.bottom = cropRect.top + minCropSize;
                }
                if (cropRect.left < 0) {
                    cropRect.left = 0;
                }
                if (cropRect.bottom > boundsRect.bottom) {
                    cropRect.bottom = boundsRect.bottom;
                }
                break;
            case SCALE_RIGHT_BOTTOM:
                cropRect.right += deltaX;
                cropRect.bottom += deltaY;
                if (cropRect.width() < minCropSize) {
                    cropRect.right = cropRect.left + minCropSize;
                }
                if (cropRect.height() < minCropSize) {
                    cropRect.bottom = cropRect.top + minCropSize;
                }
                if (cropRect.right > boundsRect.right) {
                    cropRect.right = boundsRect.right;
                }
                if (cropRect.bottom > boundsRect.bottom) {
                    cropRect.bottom = boundsRect.bottom;
                }
                break;
            case SCALE_LEFT:
                cropRect.left += deltaX;
                if (cropRect.width() < minCropSize) {
                    cropRect.left = cropRect.right - minCropSize;
                }
                if (cropRect.left < 0) {
                    cropRect.left = 0;
                }
                break;
            case SCALE_RIGHT:
                cropRect.right += deltaX;
                if (cropRect.width() < minCropSize) {
                    cropRect.right = cropRect.left + minCropSize;
                }
                if (cropRect.right > boundsRect.right) {
                    cropRect.right = boundsRect.right;
                }
                break;
            case SCALE_TOP:
                cropRect.top += deltaY;
                if (cropRect.height() < minCropSize) {
                    cropRect.top = cropRect.bottom - minCropSize;
                }
                if (cropRect.top < 0) {
                    cropRect.top = 0;
                }
                break;
            case SCALE_BOTTOM:
                cropRect.bottom += deltaY;
                if (cropRect.height() < minCropSize) {
                    cropRect.bottom = cropRect.top + minCropSize;
                }
                if (cropRect.bottom > boundsRect.bottom) {
                    cropRect.bottom = boundsRect.bottom;
                }
                break;
        }
        // Re-fits to the fixed ratio after the free resize, using the same scaleHandle to decide
        // which edges may move.
        if (aspectMode != 0) {
            applyAspectRatio();
        }
        // Listeners get fractions of boundsRect, not pixels.
        if (callback != null) {
            callback.onCropChanged(getRatioCropRect(),getTag());
        }
        invalidate();
    }

    /**
     * Grows or shrinks the rectangle about its centre by the same factor on both axes.
     */
    private static void scaleRect(RectF rect, float scale) {
        scaleRectXY(rect, scale, scale);
    }

    /**
     * Splits the change in size evenly between both sides, keeping the centre. Example: width 100
     * and scaleX 1.2 give extraWidth 10, so left moves out by 10 and right by 10.
     */
    private static void scaleRectXY(RectF rect, float scaleX, float scaleY) {
        float width = rect.width();
        float height = rect.height();
        float extraWidth = (width * scaleX - width) / 2.0f;
        float extraHeight = (height * scaleY - height) / 2.0f;
        rect.left -= extraWidth;
        rect.top -= extraHeight;
        rect.right += extraWidth;
        rect.bottom += extraHeight;
    }

    /**
     * Translates the frame without resizing it, then shifts it back by the overshoot on each side
     * so it stays inside boundsRect. Example: with bounds (0,0,1000,800), frame (900,0,1000,100)
     * moved by +50 in x reaches right 1050, and a delta of -50 brings it back to 900..1000. For a
     * frame larger than the bounds, the right and bottom corrections win because they run last.
     */
    private void moveCropRect(int deltaX, int deltaY) {
        tempRect.set(cropRect);
        offsetRect(cropRect, deltaX, deltaY);

        int delta = boundsRect.left - cropRect.left;
        if (delta > 0) {
            offsetRect(cropRect, delta, 0);
        }
        delta = boundsRect.right - cropRect.right;
        if (delta < 0) {
            offsetRect(cropRect, delta, 0);
        }

        delta = boundsRect.top - cropRect.top;
        if (delta > 0) {
            offsetRect(cropRect, 0, delta);
        }

        delta = boundsRect.bottom - cropRect.bottom;
        if (delta < 0) {
            offsetRect(cropRect, 0, delta);
        }

        if (callback != null) {
            callback.onCropChanged(getRatioCropRect(),getTag());
        }
        invalidate();
    }

    /**
     * Shifts all four edges in place by the deltas, so the size is preserved.
     */
    private final static void offsetRect(Rect rect, int deltaX, int deltaY) {
        rect.left += deltaX;
        rect.right += deltaX;
        rect.top += deltaY;
        rect.bottom += deltaY;
    }

    /**
     * Restores any axis that fell below minCropSize from the tempRect snapshot, then clips every
     * edge to boundsRect. Relies on tempRect still holding the pre-change frame.
     */
    private void clampCropRect() {
        if (cropRect.width() < minCropSize) {
            cropRect.left = tempRect.left;
            cropRect.right = tempRect.right;
        }
        if (cropRect.height() < minCropSize) {
            cropRect.top = tempRect.top;
            cropRect.bottom = tempRect.bottom;
        }
        if (cropRect.left < boundsRect.left) {
            cropRect.left = boundsRect.left;
        }
        if (cropRect.right > boundsRect.right) {
            cropRect.right = boundsRect.right;
        }
        if (cropRect.top < boundsRect.top) {
            cropRect.top = boundsRect.top;
        }
        if (cropRect.bottom > boundsRect.bottom) {
            cropRect.bottom = boundsRect.bottom;
        }
    }

    /**
     * Returns width divided by height for aspectMode. Example: mode 2 gives 1.25, so a frame 400
     * wide would be 320 high.
     */
    private float getRatio() {
        float ratio = 1.0f;
        switch (aspectMode) {
            case 2:
                ratio = 5.f / 4.f;
                break;
            case 3:
                ratio = 4.f / 5.f;
                break;
            case 4:
                ratio = 4.f / 3.f;
                break;
            case 5:
                ratio = 3.f / 4.f;
                break;
            case 6:
                ratio = 3.f / 2.f;
                break;
            case 7:
                ratio = 2.f / 3.f;
                break;
            case 8:
                ratio = 16.f / 9.f;
                break;
            case 9:
                ratio = 9.f / 16.f;
                break;
        }
        return ratio;
    }

    /**
     * For a corner, trims whichever axis is too long and moves only the dragged side. For an edge,
     * keeps the dragged axis, recomputes the other centred on its old middle, and keeps it inside
     * the measured view. For NONE, discards the frame and builds the largest centred frame of that
     * ratio.
     */
    private void applyAspectRatio() {
        float ratio = getRatio();
        boolean needUpdate = false;
        switch (scaleHandle) {
            case SCALE_LEFT_TOP: {
                // A target wider than the current shape means the frame is too tall, so height is
                // cut from the dragged top; otherwise width is cut from the dragged left. Example:
                // ratio 1.25 with a 400x400 frame gives 1.25 > 1.0, so top becomes bottom - 320.
                if (ratio > (float) cropRect.width() / (float) cropRect.height()) {
                    cropRect.top = cropRect.bottom - (int) ((float) cropRect.width() / ratio);
                } else {
                    cropRect.left = cropRect.right - (int) ((float) cropRect.height() * ratio);
                }
                break;
            }
            case SCALE_RIGHT_TOP: {
                if (ratio > (float) cropRect.width() / (float) cropRect.height()) {
                    cropRect.top = cropRect.bottom - (int) ((float) cropRect.width() / ratio);
                } else {
                    cropRect.right = cropRect.left + (int) ((float) cropRect.height() * ratio);
                }
                break;
            }
            case SCALE_LEFT_BOTTOM: {
                if (ratio > (float) cropRect.width() / (float) cropRect.height()) {
                    cropRect.bottom = cropRect.top + (int) ((float) cropRect.width() / ratio);
                } else {
                    cropRect.left = cropRect.right - (int) ((float) cropRect.height() * ratio);
                }
                break;
            }
            case SCALE_RIGHT_BOTTOM: {
                if (ratio > (float) cropRect.width() / (float) cropRect.height()) {
                    cropRect.bottom = cropRect.top + (int) ((float) cropRect.width() / ratio);
                } else {
                    cropRect.right = cropRect.left + (int) ((float) cropRect.height() * ratio);
                }
                break;
            }
            // The width just dragged is kept and height follows as width/ratio. The exact float
            // comparison skips frames that are already at the ratio.
            case SCALE_LEFT:
                if (ratio != (float) cropRect.width() / (float) cropRect.height()) {
                    int height = (int) ((float) cropRect.width() / ratio);
                    // Re-centres vertically by giving half the height change to each side.
                    // Example: a 600x300 frame at top 100 with ratio 1.5 gets height 400 and top
                    // 100 + (300-400)/2 = 50, so bottom is 450.
                    cropRect.top += (cropRect.height() - height) / 2;
                    cropRect.bottom = cropRect.top + height;
                    // Spilling above the view pins the top at 0. If the full height still does not
                    // fit, it is cut to the view height and needUpdate marks that the width must
                    // shrink.
                    if (cropRect.top < 0) {
                        cropRect.top = 0;
                        cropRect.bottom = 0 + height;
                        if (cropRect.bottom > getMeasuredHeight()) {
                            cropRect.bottom = getMeasuredHeight();
                            needUpdate = true;
                        }
                    }
                    // Spilling below pins the bottom to the view and slides the top up; reaching 0
                    // again means the view caps the height.
                    if (cropRect.bottom > getMeasuredHeight()) {
                        cropRect.bottom = getMeasuredHeight();
                        cropRect.top = cropRect.bottom - height;
                        if (cropRect.top < 0) {
                            cropRect.top = 0;
                            needUpdate = true;
                        }
                    }
                    // The height was capped, so the width is recomputed from it, keeping the edge
                    // opposite the dragged one. Example: view height 300, a 600x300 frame at top 0
                    // and ratio 1.5 give height 400, which cannot fit, so bottom becomes 300 and
                    // width becomes 450.
                    if (needUpdate) {
                        int width = (int) ((float) cropRect.height() * ratio);
                        if (scaleHandle == ScaleHandle.SCALE_LEFT) {
                            cropRect.left = cropRect.right - width;
                        } else {
                            cropRect.right = cropRect.left + width;
                        }
                    }
                }
                break;
            // Same as SCALE_LEFT, but when the width must shrink, the left edge is kept and the
            // right edge moves.
            case SCALE_RIGHT:
                if (ratio != (float) cropRect.width() / (float) cropRect.height()) {
                    int height = (int) ((float) cropRect.width() / ratio);
                    cropRect.top += (cropRect.height() - height) / 2;
                    cropRect.bottom = cropRect.top + height;
                    if (cropRect.top < 0) {
                        cropRect.top = 0;
                        cropRect.bottom = 0 + height;
                        if (cropRect.bottom > getMeasuredHeight()) {
                            cropRect.bottom = getMeasuredHeight();
                            needUpdate = true;
                        }
                    }
                    if (cropRect.bottom > getMeasuredHeight()) {
                        cropRect.bottom = getMeasuredHeight();
                        cropRect.top = cropRect.bottom - height;
                        if (cropRect.top < 0) {
                            cropRect.top = 0;
                            needUpdate = true;
                        }
                    }
                    if (needUpdate) {
                        int width = (int) ((float) cropRect.height() * ratio);
                        if (scaleHandle == ScaleHandle.SCALE_LEFT) {
                            cropRect.left = cropRect.right - width;
                        } else {
                            cropRect.right = cropRect.left + width;
                        }
                    }
                }
                break;
            // Mirror of the left and right cases with the axes swapped: the dragged height stays,
            // and width becomes height*ratio, centred horizontally and capped by the measured view
            // width.
            case SCALE_TOP:
                if (ratio != (float) cropRect.width() / (float) cropRect.height()) {
                    int width = (int) ((float) cropRect.height() * ratio);
                    cropRect.left += (cropRect.width() - width) / 2;
                    cropRect.right = cropRect.left + width;
                    if (cropRect.left < 0) {
                        cropRect.left = 0;
                        cropRect.right = 0 + width;
                        if (cropRect.right > getMeasuredWidth()) {
                            cropRect.right = getMeasuredWidth();
                            needUpdate = true;
                        }
                    }
                    if (cropRect.right > getMeasuredWidth()) {
                        cropRect.right = getMeasuredWidth();
                        cropRect.left = cropRect.right - width;
                        if (cropRect.left < 0) {
                            cropRect.left = 0;
                            needUpdate = true;
                        }
                    }
                    if (needUpdate) {
                        int height = (int) ((float) cropRect.width() / ratio);
                        if (scaleHandle == ScaleHandle.SCALE_TOP) {
                            cropRect.top = cropRect.bottom - height;
                        } else {
                            cropRect.bottom = cropRect.top + height;
                        }
                    }
                }
                break;
            // Same as SCALE_TOP, but when the height must shrink, the top edge is kept and the
            // bottom moves.
            case SCALE_BOTTOM:
                if (ratio != (float) cropRect.width() / (float) cropRect.height()) {
                    int width = (int) ((float) cropRect.height() * ratio);
                    cropRect.left += (cropRect.width() - width) / 2;
                    cropRect.right = cropRect.left + width;
                    if (cropRect.left < 0) {
                        cropRect.left = 0;
                        cropRect.right = 0 + width;
                        if (cropRect.right > getMeasuredWidth()) {
                            cropRect.right = getMeasuredWidth();
                            needUpdate = true;
                        }
                    }
                    if (cropRect.right > getMeasuredWidth()) {
                        cropRect.right = getMeasuredWidth();
                        cropRect.left = cropRect.right - width;
                        if (cropRect.left < 0) {
                            cropRect.left = 0;
                            needUpdate = true;
                        }
                    }
                    if (needUpdate) {
                        int height = (int) ((float) cropRect.width() / ratio);
                        if (scaleHandle == ScaleHandle.SCALE_TOP) {
                            cropRect.top = cropRect.bottom - height;
                        } else {
                            cropRect.bottom = cropRect.top + height;
                        }
                    }
                }
                break;
            // Rebuilds the frame from the whole measured view. Example: for a 1080x1920 view and
            // ratio 1.0, 1.0 > 0.5625, so height is 1080, top is (1920-1080)/2 = 420 and bottom is
            // 1500.
            case NONE:
                cropRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                // Only prints a diagnostic; the code continues with the empty frame.
                if (cropRect.width() == 0) {
                    System.out.println("err");
                }
                if (ratio > (float) cropRect.width() / (float) cropRect.height()) {
                    int height = (int) ((float) (cropRect.width()) / ratio);
                    cropRect.top = (cropRect.height() - height) / 2;
                    cropRect.bottom = cropRect.top + height;
                } else {
                    int width = (int) ((float) (cropRect.height()) * ratio);
                    cropRect.left = (cropRect.width() - width) / 2;
                    cropRect.right = cropRect.left + width;
                }
                break;
        }
    }

    /**
     * Makes both the limits and the frame equal to bounds, so the frame starts uncropped, and
     * clears the dirty flag.
     */
    private void setCropRect(Rect bounds) {
        cropDirty = false;
        boundsRect.set(bounds);
        cropRect.set(bounds);
        if (cropRect.width() == 0) {
            System.out.println("err");
        }
        invalidate();
    }

    /**
     * Hit zone for the top-right corner: a square twice the handle size, centred on the corner.
     * The size is handleLength when that side is shorter than three corner sizes and cornerSize
     * otherwise, so small frames keep room between zones. Example: at density 2, width 120 < 150,
     * so x spans right-20 to right+20.
     */
    void getRightTopHandleRect(Rect outRect) {
        int handleSize = cropRect.width() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.left = cropRect.right - handleSize;
        outRect.right = outRect.left + 2 * handleSize;

        handleSize = cropRect.height() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.top = cropRect.top - handleSize;
        outRect.bottom = outRect.top + 2 * handleSize;
    }

    /**
     * Spans the top edge between the two corner zones and reaches the same distance above and
     * below it.
     */
    void getTopHandleRect(Rect outRect) {
        int handleSize = cropRect.width() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.left = cropRect.left + handleSize;
        outRect.right = cropRect.right - handleSize;
        handleSize = cropRect.height() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.top = cropRect.top - handleSize;
        outRect.bottom = outRect.top + 2 * handleSize;
    }

    public boolean isCropDirty() {
        return cropDirty;
    }

    /**
     * Returns to a full-view rectangle using the laid-out size. boundsRect, aspectMode and the
     * touch state are left as they are, and no redraw is requested.
     */
    public void resetCropRect() {
        menuId = R.id.crop_menu_rectangle;
        cropDirty = false;
        cropRect.set(0, 0, getWidth(), getHeight());
    }

    /**
     * Drops any drag in progress, so later moves are ignored until the next press.
     */
    public void resetTouchMode() {
        touchMode = MODE_IDLE;
    }

    /**
     * Copies the shape settings from EditorSettings; a stored inner radius of 40 becomes 0.4.
     * initConfig reads them once, so later changes to the settings need another call.
     */
    public void loadShapeSettings() {
        starRatio = EditorSettings.getStarInnerRadius_crop(getContext()) / 100.f;
        starPoints = EditorSettings.getStarAngleCount_crop(getContext());
        polygonSides = EditorSettings.getPolygonAngleCount_crop(getContext());
    }

    /**
     * Returns whether this view consumes the event. A press claims the gesture only on a handle
     * or, unless ignoreMove is set, inside the frame. Moves then apply the change since the
     * previous event, and up or cancel report whether a drag was in progress.
     */
    @Override
    public boolean canHandle(EditViewGroup.TouchState ts) //检测有没有处理手势
    {
        boolean result = false;
        switch (ts.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Handle zones are tested before the interior, so a press near an edge resizes
                // rather than moves.
                scaleHandle = getHandleAt((int) ts.getX(), (int) ts.getY());
                if (scaleHandle != ScaleHandle.NONE) {
                    touchMode = MODE_SCALE;
                    cropDirty = true;
                    result = true;
                } else if (!ignoreMove && cropRect.contains((int) ts.getX(), (int) ts.getY())) {
                    touchMode = MODE_MOVE;
                    result = true;
                } else {
                    touchMode = MODE_IDLE;
                }
                // The anchor is set on every press, even one that is not claimed.
                anchorX = ts.getX();
                anchorY = ts.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_SCALE) {
                    // Deltas are truncated to whole pixels while the anchor advances to the exact
                    // position, so sub-pixel motion between events does not accumulate.
                    resizeCropRect((int) (ts.getX() - anchorX), (int) (ts.getY() - anchorY));
                    anchorX = ts.getX();
                    anchorY = ts.getY();
                    return true;
                } else if (touchMode == MODE_MOVE) {
                    moveCropRect((int) (ts.getX() - anchorX), (int) (ts.getY() - anchorY));
                    anchorX = ts.getX();
                    anchorY = ts.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (touchMode != MODE_IDLE) {
                    result = true;
                }
                touchMode = MODE_IDLE;
                break;
            }
            // Other actions, such as extra pointers, are reported as handled without changing
            // state.
            default:
                return true;
        }
        return result;
    }

    /**
     * Receives the frame as fractions of boundsRect plus the view's tag; the RectF is the shared
     * ratioRect.
     */
    public interface CropCallback {
        void onCropChanged(RectF rect, Object tag);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Skips the overlay while the view has no size.
        if (measuredWidth <= 0 || measuredHeight <= 0) {
            return;
        }

        // The dim and the erase happen in an offscreen layer, so DST_OUT removes only the dim fill
        // and not what super.draw already put on the canvas; restoreToCount composites the result.
        int count = canvas.saveLayer(0, 0, measuredWidth, measuredHeight,
                null,
                Canvas.ALL_SAVE_FLAG);
        // 半透明
        canvas.drawRect(0, 0, measuredWidth, measuredHeight, dimPaint);

        // 擦除掉裁切的区域
        drawCropShape(canvas, cropRect, clearPaint , handlePaint);

        // 边框
        tempRect.set(cropRect);
        // Insets the border by half its width so the centred stroke lies inside cropRect;
        // borderWidth is even, so both halves match.
        tempRect.left += borderWidth / 2;
        tempRect.right -= borderWidth / 2;
        tempRect.top += borderWidth / 2;
        tempRect.bottom -= borderWidth / 2;
        canvas.drawRect(tempRect, borderPaint);

        // 四角上的 4 个点
        drawTopLeftCorner(canvas, tempRect);
        drawBottomLeftCorner(canvas, tempRect);
        drawTopRightCorner(canvas, tempRect);
        drawBottomRightCorner(canvas, tempRect);

        // 边上的 4 个点
        drawEdgeMidHandles(canvas, tempRect);

        // 网格
        drawGridLines(canvas);
        canvas.restoreToCount(count);
    }

    public int getAspectRatio() {
        return aspectMode;
    }

    public int getMenuId() {
        return menuId;
    }

    public final RectF getRatioCropRect() {
        tempRect.set(cropRect);
        float l = (float) tempRect.left / (float) boundsRect.width();
        float t = (float) tempRect.top / (float) boundsRect.height();
        float r = (float) tempRect.right / (float) boundsRect.width();
        float b = (float) tempRect.bottom / (float) boundsRect.height();
        ratioRect.set(l, t, r, b);
        return ratioRect;
    }


    /**
     * Derives every size from display density and forces several to even values so that halving
     * them is exact. Example at density 3: borderWidth 6, grid stroke 3, handle stroke 6,
     * handleLength 30, cornerSize 75, handleInset 9+6 = 15, minCropSize 150.
     */
    @Override
    protected void initConfig(Context context) {
        super.initConfig(context);

        cropDirty = false;
        ignoreMove = false;
        menuId = R.id.crop_menu_rectangle;
        updateHeartShape();
        // 笔刷的宽度
        float density = context.getResources().getDisplayMetrics().density;
        // Odd results are bumped up: density 1.5 gives 3, which is stored as 4.
        borderWidth = (int) (density * 2);
        if (borderWidth <= 0) {
            borderWidth = 4;
        }
        if (borderWidth % 2 != 0) {
            borderWidth += 1;
        }

        gridStrokeWidth = context.getResources().getDisplayMetrics().density * 1.0f;
        if (gridStrokeWidth < 1.0f) {
            gridStrokeWidth = 2;
        }

        handleStrokeWidth = (int) (context.getResources().getDisplayMetrics().density * 2);
        if (handleStrokeWidth < 2.0f) {
            handleStrokeWidth = 4;
        }

        if (handleStrokeWidth % 2 != 0) {
            handleStrokeWidth += 1;
        }

        // 角上的笔刷宽度
        handleLength = (int) (context.getResources().getDisplayMetrics().density * 10);
        if (handleLength <= 0) {
            handleLength = 20;
        }
        if (handleLength % 2 != 0) {
            handleLength += 1;
        }
        cornerSize = (int) (context.getResources().getDisplayMetrics().density * 25);
        if (cornerSize <= 0) {
            cornerSize = 50;
        }

        handleInset = (int) (context.getResources().getDisplayMetrics().density * 3);
        if (handleInset <= 2) {
            handleInset = 4;
        }
        // Places the corner and edge marks past the border stroke.
        handleInset += borderWidth;
        minCropSize = handleLength * 5;

        handleTouchRadius = (int) (context.getResources().getDisplayMetrics().density * 4);
        if (handleTouchRadius <= 0) {
            handleTouchRadius = 8;
        }

        scaleHandle = ScaleHandle.NONE;
        //半透明阴影
        dimPaint = ShapeDrawUtils.createShadowPaint(context);

        // Erases destination alpha where it draws, which only has the intended effect inside the
        // layer opened in draw.
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setAntiAlias(true);
        clearPaint.setDither(true);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint();
        fillPaint.setColor(Color.BLACK);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        // 边框
        borderPaint = new Paint();
        borderPaint.setColor(0x80ffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        overlayPaint = new Paint();
        overlayPaint.setColor(0xd0ffffff);
        overlayPaint.setStyle(Paint.Style.FILL);

        // 网格
        handlePaint = new Paint();
        handlePaint.setColor(0x80ffffff);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(gridStrokeWidth);
        // Starts in free resizing.
        aspectMode = 0;

        loadShapeSettings();
    }

    /**
     * Draws an L of two translucent strokes. The horizontal stroke is offset by half a stroke so
     * its outer edge sits at the inset. The vertical stroke starts half a stroke further in and is
     * one stroke shorter, so the strokes meet without overlapping and both arms span handleLength.
     * Example: with stroke 4, the horizontal arm lies at y = bottom - inset - 2.
     */
    void drawBottomLeftCorner(Canvas canvas, Rect tempRect) {
        float startX = tempRect.left + handleInset;
        float startY = tempRect.bottom - handleInset - handleStrokeWidth / 2;
        float endX = startX + handleLength;
        handlePaint.setStrokeWidth(handleStrokeWidth);
        canvas.drawLine(startX, startY, endX, startY, handlePaint);
        startX += handleStrokeWidth / 2;
        startY -= handleStrokeWidth / 2;
        canvas.drawLine(startX, startY, startX, startY - handleLength + handleStrokeWidth, handlePaint);
    }

    /**
     * Top-left version of the same L, with the vertical arm running down.
     */
    void drawTopLeftCorner(Canvas canvas, Rect tempRect) {
        float startX = (tempRect.left + handleInset);
        float startY = (tempRect.top + handleInset + handleStrokeWidth / 2);
        float endX = (startX + handleLength);
        handlePaint.setStrokeWidth(handleStrokeWidth);
        canvas.drawLine(startX, startY, endX, startY, handlePaint);
        startX += handleStrokeWidth / 2;
        startY += handleStrokeWidth / 2;
        canvas.drawLine(startX, startY, startX, startY + handleLength - handleStrokeWidth, handlePaint);
    }

    /**
     * Splits the area inside the border into thirds, measured from cropRect rather than the inset
     * rectangle. Example: width 600 and borderWidth 4 give lineGap (600-8)/3 = 197, so the
     * vertical lines sit at left+201 and left+398.
     */
    void drawGridLines(Canvas canvas) {
        // 九宫格
        handlePaint.setStrokeWidth(gridStrokeWidth);
        int lineGap = (cropRect.width() - borderWidth * 2) / 3;
        int rowGap = (cropRect.height() - borderWidth * 2) / 3;
        canvas.drawLine(cropRect.left + borderWidth + lineGap,
                cropRect.top + borderWidth,
                cropRect.left + borderWidth + lineGap,
                cropRect.bottom - borderWidth,
                handlePaint);

        canvas.drawLine(cropRect.left + borderWidth + lineGap * 2,
                cropRect.top + borderWidth,
                cropRect.left + borderWidth + lineGap * 2,
                cropRect.bottom - borderWidth,
                handlePaint);

        canvas.drawLine(cropRect.left + borderWidth,
                cropRect.top + borderWidth + rowGap,
                cropRect.right - borderWidth,
                cropRect.top + borderWidth + rowGap,
                handlePaint);
        canvas.drawLine(cropRect.left + borderWidth,
                cropRect.top + borderWidth + rowGap * 2,
                cropRect.right - borderWidth,
                cropRect.top + borderWidth + rowGap * 2,
                handlePaint);
    }

    /**
     * Top-right L: the horizontal arm runs left from the inset corner and the vertical arm runs
     * down.
     */
    void drawTopRightCorner(Canvas canvas, Rect tempRect) {
        float startX = tempRect.right - handleInset;
        float startY = tempRect.top + handleInset + handleStrokeWidth / 2;
        float endX = startX - handleLength;
        handlePaint.setStrokeWidth(handleStrokeWidth);
        canvas.drawLine(startX, startY, endX, startY, handlePaint);
        startX -= handleStrokeWidth / 2;
        startY += handleStrokeWidth / 2;
        canvas.drawLine(startX, startY, startX, startY + handleLength - handleStrokeWidth, handlePaint);
    }

    /**
     * Bottom-right L: the horizontal arm runs left and the vertical arm runs up.
     */
    void drawBottomRightCorner(Canvas canvas, Rect tempRect) {
        float startX = tempRect.right - handleInset;
        float startY = tempRect.bottom - handleInset - handleStrokeWidth / 2;
        float endX = startX - handleLength;
        handlePaint.setStrokeWidth(handleStrokeWidth);
        canvas.drawLine(startX, startY, endX, startY, handlePaint);
        startX -= handleStrokeWidth / 2;
        startY -= handleStrokeWidth / 2;
        canvas.drawLine(startX, startY, startX, startY - handleLength + handleStrokeWidth, handlePaint);
    }

    /**
     * Fills rect with paint in the selected shape. Polygon and star also receive paintBorder,
     * heart uses ShapeDrawUtils.drawHeart, circle draws an oval, and any other id draws a plain
     * rectangle. Does nothing before measuring, and overwrites ratioRect.
     */
    public void drawCropShape(Canvas canvas, Rect rect, Paint paint, Paint paintBorder) {
        if (paint == null) {
            paint = this.fillPaint;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        ratioRect.set(rect);
        if (menuId == R.id.crop_menu_polygon) {
            ShapeDrawUtils.drawPolygonWithCircle(canvas, ratioRect, paint, polygonSides, paintBorder);
        } else if (menuId == R.id.crop_menu_heart) {
            ShapeDrawUtils.drawHeart(canvas, ratioRect, paint);
        } else if (menuId == R.id.crop_menu_star) {
            ShapeDrawUtils.drawStarBurst(canvas, ratioRect, paint, starPoints, starRatio, paintBorder);
        } else if (menuId == R.id.crop_menu_circle) {
            canvas.drawOval(ratioRect, paint);
        } else {
            canvas.drawRect(ratioRect, paint);
        }
    }

    /**
     * Resets the frame only when the measured size is non-zero and differs from the last pass, so
     * repeated layout passes keep the user's frame. With a fixed ratio the frame is rebuilt
     * centred, which needs scaleHandler to be set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int ww = getMeasuredWidth();
        int hh = getMeasuredHeight();
        if (ww != 0 && hh != 0 && (lastWidth != ww || lastHeight != hh)) {
            tempRect.set(0, 0, ww, hh);
            setCropRect(tempRect);
            if (aspectMode != 0) {
                scaleHandler.onReset();
                scaleHandle = ScaleHandle.NONE;
                applyAspectRatio();
            }
        }
        // Stored even when a dimension is 0, so the next non-zero size counts as a change.
        lastWidth = getMeasuredWidth();
        lastHeight = getMeasuredHeight();
    }

    /**
     * Draws a bar 2*handleLength long, centred on each edge and inset by handleInset plus half a
     * stroke, so the stroke's outer edge sits at the inset.
     */
    void drawEdgeMidHandles(Canvas canvas, Rect tempRect) {
        handlePaint.setStrokeWidth(handleStrokeWidth);
        // Integer division happens before widening to float; the result is exact because
        // handleStrokeWidth is kept even.
        float gapHalf = handleStrokeWidth / 2;
        // left
        float startX = tempRect.left + handleInset + gapHalf;
        float startY = tempRect.centerY() - handleLength;
        float endY = startY + handleLength * 2;
        canvas.drawLine(startX, startY, startX, endY, handlePaint);
        // top
        startX = tempRect.centerX() - handleLength;
        startY = tempRect.top + handleInset + gapHalf;
        float endX = startX + handleLength * 2;
        canvas.drawLine(startX, startY, endX, startY, handlePaint);
        // right
        startX = tempRect.right - handleInset - gapHalf;
        startY = tempRect.centerY() - handleLength;
        endY = startY + handleLength * 2;
        canvas.drawLine(startX, startY, startX, endY, handlePaint);
        // bottom
        startX = tempRect.centerX() - handleLength;
        startY = tempRect.bottom - handleInset - gapHalf;
        endX = startX + handleLength * 2;
        canvas.drawLine(startX, startY, endX, startY, handlePaint);
    }

    /**
     * Bottom edge zone, mirroring getTopHandleRect.
     */
    void getBottomHandleRect(Rect outRect) {
        int handleWidth = cropRect.width() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.left = cropRect.left + handleWidth;
        outRect.right = cropRect.right - handleWidth;
        int handleHeight = cropRect.height() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.top = cropRect.bottom - handleHeight;
        outRect.bottom = outRect.top + 2 * handleHeight;
    }

    /**
     * Maps the frame into a source image of srcWidth by srcHeight with integer math. Height is
     * scaled from the new width, so the result keeps the aspect of the on-screen frame. Example:
     * bounds 1000x800, frame (100,200,600,600) and source 2000x1600 give left 200, top 400, width
     * 1000 and height 800. A zero-width frame or bounds throws ArithmeticException.
     */
    public final Rect getScaledCropRect(int srcWidth, int srcHeight) {
        Rect result = new Rect();
        result.left = (cropRect.left * srcWidth / boundsRect.width());
        result.top = (cropRect.top * srcHeight / boundsRect.height());
        int newWidth = (cropRect.width() * srcWidth / boundsRect.width());
        int newHeight = (cropRect.height() * newWidth / cropRect.width());
        result.right = result.left + newWidth;
        result.bottom = result.top + newHeight;
        return result;
    }

    /**
     * Square of handleLength inside the bottom-left corner, inset by handleInset.
     */
    void getBottomLeftCornerRect(Rect outRect) {
        int handleLen = handleLength;
        outRect.left = cropRect.left + handleInset;
        outRect.right = outRect.left + handleLen;
        outRect.bottom = cropRect.bottom - handleInset;
        outRect.top = outRect.bottom - handleLen;
    }

    /**
     * Stores the mode. A non-zero mode resets scaleHandler and rebuilds the largest centred frame
     * of that ratio, replacing the current frame; mode 0 leaves the frame as it is. No redraw or
     * callback happens here.
     */
    public void setAspectRatio(int ratio) {
        aspectMode = ratio;
        if (ratio != 0) {
            scaleHandler.onReset();
            scaleHandle = ScaleHandle.NONE;
            cropDirty = true;
            applyAspectRatio();
        }
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    /**
     * Inverse of getRatioCropRect: multiplies the fractions by the bounds size and truncates.
     * Falls back to the measured size while the bounds are still empty. Example: bounds 1000x800
     * and (0.1,0.25,0.6,0.75) give (100,200,600,600). No redraw is requested.
     */
    public void setCropRatioRect(RectF rect) {
        if (boundsRect.width() == 0 || boundsRect.height() == 0) {
            boundsRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        // Only the width and height of this copy are used before the frame is overwritten.
        cropRect.set(boundsRect);
        if (cropRect.width() < 10) {
            System.out.println("err");
        }
        float w = cropRect.width();
        float h = cropRect.height();
        cropRect.set((int) (rect.left * w), (int) (rect.top * h),
                (int) (rect.right * w), (int) (rect.bottom * h));
        if (cropRect.width() < 10) {
            System.out.println("err");
        }
    }

    /**
     * Any shape other than rectangle marks the crop dirty, and choosing rectangle again does not
     * clear it. postInvalidate allows calls from threads other than the UI thread.
     */
    public void setEditMenuId(int menuId) {
        this.menuId = menuId;
        if (menuId != R.id.crop_menu_rectangle) {
            cropDirty = true;
        }
        updateHeartShape();
        postInvalidate();
    }

    public void setIgnoreMove(boolean ignore) {
        ignoreMove = ignore;
    }

    public void setScaleHandler(ValueChangeListener scaleHandler) {
        this.scaleHandler = scaleHandler;
    }

    /**
     * Bottom-left corner zone, centred on that corner like the other corner zones.
     */
    void getLeftBottomHandleRect(Rect outRect) {
        int hSize = cropRect.width() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.left = cropRect.left - hSize;
        outRect.right = outRect.left + 2 * hSize;

        int vSize = cropRect.height() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.top = cropRect.bottom - vSize;
        outRect.bottom = outRect.top + 2 * vSize;
    }

    /**
     * Left edge zone, between the top-left and bottom-left corner zones.
     */
    void getLeftHandleRect(Rect outRect) {
        int hSize = cropRect.width() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.left = cropRect.left - hSize;
        outRect.right = outRect.left + 2 * hSize;

        int vSize = cropRect.height() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.top = cropRect.top + vSize;
        outRect.bottom = cropRect.bottom - vSize;
    }

    /**
     * Top-left corner zone, sized from width and height separately.
     */
    void getLeftTopHandleRect(Rect outRect) {
        int hSize = cropRect.width() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.left = cropRect.left - hSize;
        outRect.right = outRect.left + 2 * hSize;

        int vSize = cropRect.height() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.top = cropRect.top - vSize;
        outRect.bottom = outRect.top + 2 * vSize;
    }

    /**
     * Square of handleLength inside the bottom-right corner, inset by handleInset.
     */
    void getBottomRightCornerRect(Rect outRect) {
        int handleLen = handleLength;
        outRect.right = cropRect.right - handleInset;
        outRect.left = outRect.right - handleLen;
        outRect.bottom = cropRect.bottom - handleInset;
        outRect.top = outRect.bottom - handleLen;
    }

    /**
     * Bottom-right corner zone, centred on that corner.
     */
    void getRightBottomHandleRect(Rect outRect) {
        int hSize = cropRect.width() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.left = cropRect.right - hSize;
        outRect.right = outRect.left + 2 * hSize;

        int vSize = cropRect.height() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.top = cropRect.bottom - vSize;
        outRect.bottom = outRect.top + 2 * vSize;
    }

    /**
     * Right edge zone, between the two right-hand corner zones.
     */
    void getRightHandleRect(Rect outRect) {
        int hSize = cropRect.width() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.left = cropRect.right - hSize;
        outRect.right = outRect.left + 2 * hSize;

        int vSize = cropRect.height() < 3 * cornerSize ? handleLength : cornerSize;
        outRect.top = cropRect.top + vSize;
        outRect.bottom = cropRect.bottom - vSize;
    }

    /**
     * Square of handleLength inside the top-right corner, inset by handleInset.
     */
    void getTopRightCornerRect(Rect outRect) {
        int handleLen = handleLength;
        outRect.right = cropRect.right - handleInset;
        outRect.left = outRect.right - handleLen;
        outRect.top = cropRect.top + handleInset;
        outRect.bottom = outRect.top + handleLen;
    }
}
