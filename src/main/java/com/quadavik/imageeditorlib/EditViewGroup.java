/*
 * Lays out the editing child views and draws all of them through one shared transform Matrix,
 * clipped to an optional mask rectangle. Single-finger events are first mapped into a child's
 * coordinates and offered to the crop view when it is visible, or else to the image view. Declined
 * drags and all two-finger pinches change the Matrix directly, and a pinch release snaps it back
 * within scale and edge limits. Three ValueAnimator subclasses animate the mask, the matrix and
 * flings. Nearly every operation, including drawing, does nothing until the activity set through
 * setActivity reports that its edit view is ready.
 */
package com.quadavik.imageeditorlib;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quadavik.imageeditorlib.utils.GeometryPool;
import com.quadavik.imageeditorlib.view.CropImageView;
import com.quadavik.imageeditorlib.view.CustomEditView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

// Behavior of edit groups of views.
public class EditViewGroup extends RelativeLayout implements ValueChangeListener {
    /**
     * Ceiling on the product of the image view's width-to-bitmap ratio and the matrix scale,
     * enforced only when animateToBounds snaps the transform.
     */
    private static final float MAX_SCALE = 10.0f;
    public static final int DEFAULT_DURATION = 200;
    /**
     * Per-frame velocity multiplier for flings, so each update moves 90% as far as the one before.
     */
    public static final float FLING_DECAY = 0.9f;
    private static final String TAG = "PhotoEditorView";

    /**
     * Gesture state: DRAG after a single-finger down that no child took, PINCH while two or more
     * pointers are down, NONE once the gesture is released.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_PINCH = 2;

    /**
     * Greater than zero while listeners are being called, which sends list edits to
     * pendingListeners instead of the list being iterated.
     */
    private int notifyDepth;
    private RectAnimator rectAnimator;
    private MatrixAnimator matrixAnimator;
    private FlingAnimator flingAnimator;

    /**
     * Clip rectangle applied after the matrix, so it is in content coordinates; null means
     * children draw unclipped.
     */
    private RectF mask;
    private List<OnTransformListener> transformListeners;
    /**
     * Copy of the listener list that collects adds and removes made during notification, swapped
     * in once notification finishes.
     */
    private List<OnTransformListener> pendingListeners;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Ten density-independent pixels converted to whole pixels, for example 27 at density 2.75.
     */
    int minPinchSpan = 0;
    /**
     * Set when a second pointer lands and cleared on release, so the rest of a multi-touch gesture
     * is never offered to children.
     */
    boolean isMultiTouch = false;

    /**
     * Soft reference, so the activity can be collected, and isActivityReady then returns false.
     */
    SoftReference<ImageEditActivity> activityRef;

    /* cached transient objects used in code */
    float[] rawPoint = new float[2];
    /**
     * Replaced with the array returned by GeometryPool.mapPoints on each mapped touch rather than
     * filled in place.
     */
    float[] mappedPoint = new float[2];
    TouchState touchState = new TouchState();

    private Matrix matrix = new Matrix();
    private Matrix startMatrix = new Matrix();
    private int pinchMode = MODE_NONE;
    /**
     * Last drag position or pinch midpoint; animateToBounds uses it as the pivot for its scale
     * correction.
     */
    private PointF lastTouch = new PointF();
    private PointF mappedFocus = new PointF();
    private PointF pivot = new PointF();
    /**
     * Reciprocal of the finger span when the pinch began, so multiplying by the current span gives
     * the relative zoom; zero until the first pinch.
     */
    private float baseScale = 0;

    /**
     * Fed every event that the children do not consume, after the switch in onTouchEvent has
     * updated pinchMode.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Consumes double taps without changing the transform, since both branches return
            // true.
            if (pinchMode == MODE_DRAG) {
                if (null != matrixAnimator
                        && matrixAnimator.isRunning()) return true;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Starts a fling only once the release has reset pinchMode to NONE and no matrix
            // animation is running, so a fling cannot cut into a bounds snap.
            if (pinchMode == MODE_NONE) {
                if (null == matrixAnimator
                        || matrixAnimator.isRunning() == false) {
                    startFling(velocityX, velocityY);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (null != longClickListener) {
                longClickListener.onLongClick(EditViewGroup.this);
            }
        }

        // Clicks and long presses come only from here and onLongPress, because the overridden
        // listener setters keep the listeners in this class.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (null != clickListener) {
                clickListener.onClick(EditViewGroup.this);
            }

            return true;
        }
    });

    public EditViewGroup(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public EditViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public EditViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EditViewGroup(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initFromAttributes(attrs);
    }

    /**
     * Interpolates the mask linearly, edge by edge, from the start rectangle to the end rectangle;
     * both are copied in the constructor, so later changes to either do not affect it.
     */
    private class RectAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] startRect = new float[4];
        private float[] endRect = new float[4];
        private float[] currentRect = new float[4];

        public RectAnimator(RectF startRectF, RectF endRectF, long duration) {
            setFloatValues(0.0f, 1.0f);
            setDuration(duration);
            addUpdateListener(this);

            startRect[0] = startRectF.left;
            startRect[1] = startRectF.top;
            startRect[2] = startRectF.right;
            startRect[3] = startRectF.bottom;
            endRect[0] = endRectF.left;
            endRect[1] = endRectF.top;
            endRect[2] = endRectF.right;
            endRect[3] = endRectF.bottom;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float factor = (Float) animation.getAnimatedValue();

            for (int i = 0; i < 4; i++) {
                currentRect[i] = startRect[i] + (endRect[i] - startRect[i]) * factor;
            }

            // Creates the mask if resetAll cleared it while the animation was running.
            if (null == mask) {
                mask = new RectF();
            }
            mask.set(currentRect[0], currentRect[1], currentRect[2], currentRect[3]);
            invalidate();
        }
    }

    /**
     * Moves the image by a velocity that decays each frame and runs until the velocity dies or
     * dragImage reports it could not move.
     */
    private class FlingAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] velocity;

        public FlingAnimator(float velX, float velY) {
            setFloatValues(0.0f, 1.0f);
            // A very long duration that never ends the fling in practice; onAnimationUpdate
            // cancels it instead.
            setDuration(1000000L);
            addUpdateListener(this);

            velocity = new float[2];
            velocity[0] = velX;
            velocity[1] = velY;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            boolean alive = dragImage(velocity[0], velocity[1]);
            velocity[0] *= FLING_DECAY;
            velocity[1] *= FLING_DECAY;

            // With velocity (50, 0), the speed after update k is 50 × 0.9^k, which falls below 1
            // at the 38th update, so the fling stops there unless an image edge stops it sooner.
            if (!alive || GeometryPool.distance(0, 0, velocity[0], velocity[1]) < 1) {
                animation.cancel();
            }
        }
    }

    /**
     * Animates the transform by interpolating each of the nine matrix values linearly, then writes
     * the result into the shared matrix and notifies listeners on every frame.
     */
    private class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] startValues = new float[9];
        private float[] endValues = new float[9];
        private float[] currentValues = new float[9];

        public MatrixAnimator(Matrix startValue, Matrix endValue) {
            this(startValue, endValue, DEFAULT_DURATION);
        }

        public MatrixAnimator(Matrix startValue, Matrix endValue, long duration) {
            setFloatValues(0.0f, 1.0f);
            setDuration(duration);
            addUpdateListener(this);

            // getValues copies into the arrays, so callers may recycle or change either matrix
            // right after construction.
            startValue.getValues(startValues);
            endValue.getValues(endValues);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float factor = (Float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * factor;
            }

            matrix.setValues(currentValues);
            notifyTransformListeners();
            invalidate();
        }
    }

    public interface OnTransformListener {
        void onTransformChanged(EditViewGroup updated);
    }

    /**
     * Holds a touch point already mapped into a child view's coordinates, handed to the child's
     * handleTouch or canHandle.
     */
    public static class TouchState {
        float x = 0;
        float y = 0;
        int action = 0;

        public int getAction() {
            return action;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void update(float x, float y, MotionEvent event) {
            this.x = x;
            this.y = y;
            // Keeps getAction() unmasked, so pointer events also carry the pointer index in the
            // upper bits.
            this.action = event.getAction();
        }
    }

    /**
     * Records the baseline for a pinch: the reciprocal of the finger span, the midpoint as a
     * pivot, and a snapshot of the matrix that every later pinch step scales from.
     */
    private void beginPinch(float x0, float y0, float x1, float y1) {
        baseScale = 1 / GeometryPool.distance(x0, y0, x1, y1);
        float[] xy = GeometryPool.midpoint(x0, y0, x1, y1);
        float[] xy0 = GeometryPool.mapPoints(xy, matrix);
        mappedFocus.set(xy0[0], xy0[1]);
        pivot.set(xy[0], xy[1]);

        startMatrix.set(matrix);
    }

    /**
     * Rebuilds the matrix from the pinch-start snapshot on each move, not incrementally, so
     * rounding does not build up over the gesture.
     */
    private void applyPinchScale(float base, float span, PointF focus) {
        if (!isActivityReady()) return;

        float factor = base * span;
        float startScale = GeometryPool.getMatrixValues(startMatrix)[0];

        // avoid really small by adjusting factor to meet minimal scale limit
        if (factor * startScale < 0.8f) {
            // For example, fingers that start 200 px apart and move to 100 px apart give factor
            // 0.5; with a start scale of 1 the product 0.5 is below 0.8, so the factor becomes
            // 0.8.
            factor = 0.8f / startScale;
        }

        Matrix subMatrix = GeometryPool.obtainMatrix();
        subMatrix.setScale(factor, factor, pivot.x, pivot.y);

        float[] xy = {focus.x, focus.y};
        GeometryPool.mapPoints(xy, startMatrix);
        // The zoom is about the pinch-start midpoint, then shifted by xy minus that pivot, where
        // xy is the focus after being passed to GeometryPool.mapPoints with the start matrix.
        subMatrix.postTranslate(xy[0] - pivot.x, xy[1] - pivot.y);

        matrix.set(subMatrix);
        // preConcat applies the start snapshot first and the new scale and shift after it.
        matrix.preConcat(startMatrix);
        GeometryPool.recycleMatrix(subMatrix);

        // notify changes
        notifyTransformListeners();
        invalidate();
    }

    /**
     * Works out a correction that puts the scale back within limits and removes gaps at the
     * viewport edges, then animates the matrix to it over DEFAULT_DURATION; it does nothing if no
     * correction is needed.
     */
    private void animateToBounds() {
        if (!isActivityReady()) return;

        CustomEditView imageView = this.findViewById(R.id.image_src);
        if (imageView == null
                || imageView.getBitmap() == null
                || imageView.getBitmap().isRecycled()) {
            return;
        }

        // init viewport and image size
        int vpW = getWidth();
        int vpH = getHeight();
        final float dstW = imageView.getBitmap().getWidth();
        // Ratio of the view's width to the bitmap's pixel width, for example 1080 / 4000 = 0.27.
        float minScale = imageView.getWidth() * 1f / dstW;
        // init status
        final float[] values = GeometryPool.getMatrixValues(matrix);
        final float curScale = values[Matrix.MSCALE_X];

        boolean isScaleChanged = false;

        // check max scale
        final float maxScale = getMaxScale();
        float safeScale = 1.0F;
        // With minScale 0.27 and curScale 50 the product 13.5 exceeds 10, so safeScale = 10 / 13.5
        // ≈ 0.74.
        if (minScale * curScale > maxScale) {
            safeScale = maxScale / (minScale * curScale);
        }

        // check min scale
        if (curScale * safeScale < 1.0F) {
            // The minimum check runs last and wins: a current scale of 0.8 gives safeScale 1.25,
            // which brings the matrix scale back to 1.
            safeScale = 1.0F / curScale;
        }

        if (safeScale != 1.0F) {
            isScaleChanged = true;
        }

        Matrix imageMatrix = GeometryPool.obtainMatrixCopy(matrix);
        imageMatrix.postScale(safeScale,
                safeScale,
                lastTouch.x,
                lastTouch.y
        );

        // check image boundary
        float imgL;
        float imgT;
        RectF rectF = GeometryPool.obtainRect(
                0,
                0,
                imageView.getWidth(),
                imageView.getHeight()
        );
        rectF.offset(imageView.getLeft(), imageView.getTop());
        imageMatrix.mapRect(rectF);

        // If the image is narrower than the viewport it is centered; otherwise a gap on the left
        // or right is closed. For example, with vpW 1000 and an 800-wide image at left 50, the
        // shift is (1000 − 800) / 2 − 50 = 50.
        imgL = (rectF.width() < vpW ?
                (vpW - rectF.width()) / 2 - rectF.left :
                (rectF.left > 0 ? -rectF.left :
                        (rectF.right < vpW ? vpW - rectF.right : 0)));

        imgT = (rectF.height() < vpH ?
                (vpH - rectF.height()) / 2 - rectF.top :
                (rectF.top > 0 ? -rectF.top :
                        (rectF.bottom < vpH ? vpH - rectF.bottom : 0)));
        if (imgL != 0 || imgT != 0) {
            isScaleChanged = true;
        }

        if (isScaleChanged) {
            // Rebuilt from the live matrix with the same scale as imageMatrix, then moved by the
            // edge correction measured on the scaled rectangle.
            Matrix animTo = GeometryPool.obtainMatrixCopy(matrix);
            animTo.postScale(safeScale,
                    safeScale,
                    lastTouch.x,
                    lastTouch.y
            );

            // adjust translation
            animTo.postTranslate(imgL, imgT);
            // Stops any fling or earlier matrix animation so that only this one writes the matrix.
            cancelAnimations();
            matrixAnimator = new MatrixAnimator(matrix, animTo);
            matrixAnimator.start();
            GeometryPool.recycleMatrix(animTo);
        }

        GeometryPool.recycleRect(rectF);
        GeometryPool.recycleMatrix(imageMatrix);
    }

    /**
     * Translates the matrix by a drag delta, clamped so the image never uncovers a viewport edge
     * on an axis where it is larger than the viewport. Returns whether it moved at all, which is
     * how a fling learns it has hit an edge.
     */
    private boolean dragImage(float dragX, float dragY) {
        if (!isActivityReady()) return false;

        // get image trans bounds
        RectF imgRect = GeometryPool.obtainRect();
        if (!computeImageBounds(imgRect)) {
            // no image to operate on.
            GeometryPool.recycleRect(imgRect);
            return false;
        }

        float vpW = getWidth();
        float vpH = getHeight();
        float imgW = imgRect.width();
        float imgH = imgRect.height();
        float imgL = imgRect.left;
        float imgT = imgRect.top;
        float imgR = imgRect.right;
        float imgB = imgRect.bottom;

        // drag X
        if (imgW < vpW) {
            dragX = 0;
        } else {
            // For example, with imgL −30 and dragX 50 the left edge would land at 20, so the move
            // is cut to 30 to make it flush with 0.
            if (imgL + dragX > 0) {
                if (imgL < 0) {
                    dragX = -imgL;
                } else {
                    dragX = 0;
                }
            } else if (imgR + dragX < vpW) {
                if (imgR > vpW) {
                    dragX = vpW - imgR;
                } else {
                    dragX = 0;
                }
            }
        }

        // drag Y
        if (imgH < vpH) {
            dragY = 0;
        } else {
            if (imgT + dragY > 0) {
                if (imgT < 0) {
                    dragY = -imgT;
                } else {
                    dragY = 0;
                }
            } else if (imgB + dragY < vpH) {
                if (imgB > vpH) {
                    dragY = vpH - imgB;
                } else {
                    dragY = 0;
                }
            }
        }

        GeometryPool.recycleRect(imgRect);

        matrix.postTranslate(dragX, dragY);
        notifyTransformListeners();
        invalidate();

        return dragX != 0 || dragY != 0;
    }

    /**
     * Maps the event into the chosen child's coordinates through mapTouchToView, then asks the
     * crop view when it is visible, or otherwise the image view, whether it takes the touch.
     */
    private boolean sendTouchToChild(MotionEvent event) {
        EditorLog.logVerbose("sendTouchEvent");

        CropImageView cropView = findViewById(R.id.crop_view);
        if (cropView == null || cropView.getVisibility() != View.VISIBLE) {
            CustomEditView editView = findViewById(R.id.image_src);
            mapTouchToView(editView, event);

            return null != editView && editView.handleTouch(touchState);
        } else {
            mapTouchToView(cropView, event);
            return cropView.canHandle(touchState);
        }
    }

    /**
     * Leaves the mask animation alone; only resetAll and animateMask cancel that one.
     */
    private void cancelAnimations() {
        if (null != matrixAnimator) {
            matrixAnimator.cancel();
            matrixAnimator = null;
        }

        if (null != flingAnimator) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Called when a second finger lands, so the image view prunes its brush items and redraws
     * before the pinch takes over.
     */
    private void refreshEditView() {
        CustomEditView imageView = this.findViewById(R.id.image_src);
        if (imageView != null) {
            imageView.pruneBrushItems();
            imageView.postInvalidate();
        }
    }

    /**
     * Calls each listener with this view. The list swap only happens when depth returns to zero; a
     * nested call made from inside a listener prints a warning instead.
     */
    private void notifyTransformListeners() {
        if (transformListeners == null) return;

        notifyDepth++;

        for (OnTransformListener l : transformListeners) {
            l.onTransformChanged(this);
        }

        notifyDepth--;
        // Swapping the list only after the loop ends avoids changing the ArrayList while the
        // for-each is iterating it.
        if (notifyDepth == 0) {
            // merge pending changes if any
            if (pendingListeners != null) {
                transformListeners = pendingListeners;
                pendingListeners = null;
            }
        } else {
            System.out.println("warning, this is not supposed to happen.");
        }
    }

    /**
     * Divides the detector's per-second velocity by 60, so 3000 px/s becomes a first step of 50
     * px.
     */
    private void startFling(float velocityX, float velocityY) {
        if (!isActivityReady()) return;

        cancelAnimations();
        flingAnimator = new FlingAnimator(velocityX / 60, velocityY / 60);
        flingAnimator.start();
    }

    /**
     * Package-level access to private state; matrixOf and maskOf return the live objects, so
     * changes to them show in the next draw, unlike copyImageMatrix and getMask.
     */
    static RectF maskOf(EditViewGroup editViewGroup){
        return editViewGroup.mask;
    }

    static View.OnClickListener clickListenerOf(EditViewGroup editViewGroup){
        return editViewGroup.clickListener;
    }

    static View.OnLongClickListener longClickListenerOf(EditViewGroup editViewGroup){
        return editViewGroup.longClickListener;
    }

    static Matrix matrixOf(EditViewGroup editViewGroup){
        return editViewGroup.matrix;
    }

    static int pinchModeOf(EditViewGroup editViewGroup){
        return editViewGroup.pinchMode;
    }

    static MatrixAnimator matrixAnimatorOf(EditViewGroup editViewGroup){
        return editViewGroup.matrixAnimator;
    }

    static void setMaskOf(EditViewGroup editViewGroup,RectF rectF){
        editViewGroup.mask=rectF;
    }

    static void notifyTransformOf(EditViewGroup editViewGroup){
        editViewGroup.notifyTransformListeners();
    }

    static void startFlingOf(EditViewGroup editViewGroup,float velocityX, float velocityY){
        editViewGroup.startFling(velocityX,velocityY);
    }

    static boolean dragImageOf(EditViewGroup editViewGroup, float dragX, float dragY){
        return editViewGroup.dragImage(dragX,dragY);
    }

    /**
     * Adds getLeft up the parent chain and stops at the view whose parent is the root. For
     * example, a view at 10 inside a parent at 40 that sits directly under the root gives 50.
     */
    public static int getLeftInRoot(View v) {
        if (v.getParent() == v.getRootView()) {
            return v.getLeft();
        } else {
            return v.getLeft() + getLeftInRoot((View) v.getParent());
        }
    }

    @SuppressLint("Recycle")
    private void initFromAttributes(@Nullable AttributeSet attrs) {
        // The attributes are not read; only the density-scaled span is set.
        minPinchSpan = (int) (10 * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the mask to targetRect, animating from the current mask when duration is positive and
     * a mask exists. Otherwise it jumps there at once, so a first call with a null mask never
     * animates.
     */
    public void animateMask(RectF targetRect, long duration) {
        if (targetRect == null) {
            return;
        }

        if (rectAnimator != null) {
            rectAnimator.cancel();
            rectAnimator = null;
        }

        if (duration > 0 && mask != null) {
            rectAnimator = new RectAnimator(mask, targetRect, duration);
            rectAnimator.start();
        } else {
            if (mask == null) {
                mask = new RectF();
            }

            mask.set(targetRect);
            invalidate();
        }
    }

    /**
     * Scales the matrix about the given center straight away, then relies on animateToBounds to
     * animate any out-of-range result back, pivoting on lastTouch rather than on the center.
     */
    @Override
    public void onValuesChanged(float scale, float centerX, float centerY) {
        if (!isActivityReady()) return;

        CustomEditView imageView = this.findViewById(R.id.image_src);
        if (imageView == null
                || imageView.getBitmap() == null
                || imageView.getBitmap().isRecycled()) {
            return;
        }

        matrix.postScale(scale, scale, centerX, centerY);
        animateToBounds();
    }

    @Override
    public void onReset() {
        this.resetAll();
    }

    /**
     * True only when the image bounds can be computed, are not empty and extend past the right
     * edge for a positive direction, or past the left edge for zero or a negative direction.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = GeometryPool.obtainRect();
        boolean bounds = computeImageBounds(r) && !r.isEmpty();
        if (bounds) {
            if (direction > 0) {
                bounds = r.right > getWidth();
            } else {
                bounds = r.left < 0;
            }
        }

        GeometryPool.recycleRect(r);
        return bounds;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        RectF r = GeometryPool.obtainRect();
        boolean bounds = computeImageBounds(r) && !r.isEmpty();
        if (bounds) {
            if (direction > 0) {
                bounds = r.bottom > getHeight();
            } else {
                bounds = r.top < 0;
            }
        }

        GeometryPool.recycleRect(r);
        return bounds;
    }

    /**
     * Draws the children through the shared matrix and the mask clip, restoring the canvas
     * afterward; while the activity is not ready, no child is drawn.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isActivityReady()) {
            Matrix m = GeometryPool.obtainMatrix();
            m.set(matrix);
            canvas.save();
            canvas.concat(m);

            if (mask != null) {
                // Clipping after concat means the mask is in the same coordinates as the
                // untransformed children.
                canvas.clipRect(mask);
            }

            super.dispatchDraw(canvas);
            canvas.restore();
            GeometryPool.recycleMatrix(m);
        }
    }

    // access to child views
    public CustomEditView getActiveEditView() {
        return this.findViewById(R.id.image_src);
    }

    /**
     * Returns a copy, so callers cannot change the live mask; null when no mask is set.
     */
    public RectF getMask() {
        if (mask != null) {
            return new RectF(mask);
        }

        return null;
    }

    /**
     * Protected, so subclasses can change the ceiling that animateToBounds enforces.
     */
    protected float getMaxScale() {
        return MAX_SCALE;
    }

    public int getPinchMode() {
        return pinchMode;
    }

    /**
     * Null is ignored and duplicates are allowed. During notification the first edit copies the
     * current list into pendingListeners, and later edits in the same pass go to that copy.
     */
    public void addTransformListener(OnTransformListener l) {
        if (l == null) return;

        if (notifyDepth == 0) {
            if (transformListeners == null) {
                transformListeners = new ArrayList<>();
            }

            transformListeners.add(l);
        } else {
            if (pendingListeners == null) {
                if (transformListeners != null) {
                    pendingListeners = new ArrayList<>(transformListeners);
                } else {
                    pendingListeners = new ArrayList<>();
                }
            }

            pendingListeners.add(l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        EditorLog.logVerbose("onTouchEvent begin");

        boolean handled = true;
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                EditorLog.logVerbose("onTouchEvent action down");
                // try send touch event to children first
                if (!isMultiTouch && sendTouchToChild(event)) {
                    EditorLog.logVerbose("onTouchEvent action down send");
                    return true;
                } else if (matrixAnimator == null
                        || matrixAnimator.isRunning() == false) {
                    // Entering drag mode is skipped while a matrix animation runs, so a bounds
                    // snap finishes before the finger can move the image.
                    cancelAnimations();
                    pinchMode = MODE_DRAG;
                    lastTouch.set(event.getX(), event.getY());
                }
                break;
            }
            // The child sees only the first extra pointer, to tell it the gesture became
            // multi-touch; its answer is ignored, and pointers 0 and 1 become the pinch baseline.
            case MotionEvent.ACTION_POINTER_DOWN: {
                EditorLog.logVerbose("onTouchEvent pointer down");
                if (!isMultiTouch) {
                    sendTouchToChild(event);
                }

                isMultiTouch = true;

                refreshEditView();
                cancelAnimations();
                pinchMode = MODE_PINCH;
                beginPinch(
                        event.getX(0), event.getY(0),
                        event.getX(1), event.getY(1)
                );
                handled = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // We needs second pointer to zoom the image
                EditorLog.logVerbose("onTouchEvent pointer up");
                // When one of three or more fingers lifts, the pinch is re-based on two remaining
                // pointers; with exactly two down, the pinch mode stays but moves with one finger
                // no longer scale.
                if (pinchMode == MODE_PINCH && event.getPointerCount() > 2) {
                    // Shifting the action right by 8 gives the index of the lifted pointer:
                    // lifting index 0 re-bases on 1 and 2, and lifting index 1 re-bases on 0 and
                    // 2.
                    if (((event.getAction() >> 8)) == 0) {
                        beginPinch(
                                event.getX(1), event.getY(1),
                                event.getX(2), event.getY(2)
                        );
                    } else if (((event.getAction() >> 8)) == 1) {
                        beginPinch(
                                event.getX(0), event.getY(0),
                                event.getX(2), event.getY(2)
                        );
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                EditorLog.logVerbose("onTouchEvent action move");
                // try send touch event to children first
                if (!isMultiTouch && sendTouchToChild(event)) {
                    EditorLog.logVerbose("onTouchEvent action move send");
                    return true;
                } else if (matrixAnimator == null
                        || matrixAnimator.isRunning() == false) {
                    // A drag moves by the distance since the previous event, then stores the new
                    // point as the reference.
                    if (pinchMode == MODE_DRAG) {
                        dragImage(event.getX() - lastTouch.x,
                                event.getY() - lastTouch.y
                        );
                        lastTouch.set(event.getX(), event.getY());
                    } else if (pinchMode == MODE_PINCH && event.getPointerCount() > 1) {
                        float span = GeometryPool.distance(
                                event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1)
                        );
                        float[] midXY = GeometryPool.midpoint(
                                event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1)
                        );
                        // The midpoint is kept so a later bounds snap pivots where the fingers
                        // were.
                        lastTouch.set(midXY[0], midXY[1]);
                        applyPinchScale(baseScale, span, lastTouch);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                EditorLog.logVerbose("onTouchEvent action up");
                // A single-finger gesture the child takes ends there; one it declines ends here,
                // where the gesture detector sees the release.
                if (!isMultiTouch && sendTouchToChild(event)) {
                    EditorLog.logVerbose("onTouchEvent action up send");
                    return true;
                }

                // Only a pinch snaps back on release; a drag already clamps itself in dragImage.
                if (pinchMode == MODE_PINCH) {
                    animateToBounds();
                }

                // There is no break here: control falls into default, so a release ending here
                // returns false.
                pinchMode = MODE_NONE;
                isMultiTouch = false;
            }
            default: {
                handled = false;
                break;
            }
        }

        // Runs after pinchMode has been reset on release, so onFling sees MODE_NONE for a drag
        // that no child took.
        gestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * touchState gets the event point passed through a copy of the group matrix that is first
     * pre-translated by the child's left and top offsets.
     */
    void mapTouchToView(View view, MotionEvent event) {
        float offsetX = view.getLeft();
        float offsetY = view.getTop();

        Matrix matrix = GeometryPool.obtainMatrixCopy(this.matrix);
        matrix.preTranslate(offsetX, offsetY);
        rawPoint[0] = event.getX();
        rawPoint[1] = event.getY();
        mappedPoint = GeometryPool.mapPoints(rawPoint, matrix);
        touchState.update(mappedPoint[0], mappedPoint[1], event);
    }

    /**
     * Computes where the image view lands on screen by centering its size in this group and
     * applying the matrix. It returns false, leaving dest unchanged, when there is no image view,
     * dest is null, or the activity is not ready.
     */
    public boolean computeImageBounds(RectF dest) {
        View imageView = this.findViewById(R.id.image_src);
        if (imageView == null) {
            return false;
        }

        if (dest == null) {
            return false;
        }

        if (!isActivityReady()) return false;

        Matrix m = GeometryPool.obtainMatrix();
        // Integer division truncates: a 1080-wide group and a 1001-wide child give an offset of
        // 39.
        m.postTranslate(
                (this.getWidth() - imageView.getWidth()) / 2,
                (this.getHeight() - imageView.getHeight()) / 2
        );
        m.postConcat(matrix);

        dest.set(0, 0, imageView.getWidth(), imageView.getHeight());
        m.mapRect(dest);
        GeometryPool.recycleMatrix(m);
        return true;
    }

    /**
     * Must be called before the view reacts to touch or draws its children, since isActivityReady
     * gates both on this reference.
     */
    public void setActivity(ImageEditActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        this.longClickListener = l;
    }

    /**
     * Fills dest when given, otherwise allocates a new Matrix, so the caller always gets a copy.
     */
    public Matrix copyImageMatrix(Matrix dest) {
        if (dest == null) {
            dest = new Matrix(matrix);
        } else {
            dest.set(matrix);
        }

        return dest;
    }

    boolean isActivityReady() {
        return activityRef != null
                && activityRef.get() != null
                && activityRef.get().isEditViewReady() == true;
    }

    // helper to animate the image matrix
    public void animateTo(Matrix matrix, long duration) {
        if (matrix == null) {
            return;
        }

        // Clears the gesture mode and stops other animations so that only the requested transform
        // writes the matrix.
        pinchMode = MODE_NONE;
        cancelAnimations();
        if (duration > 0) {
            matrixAnimator = new MatrixAnimator(this.matrix, matrix, duration);
            matrixAnimator.start();
        } else {
            this.matrix.set(matrix);
            notifyTransformListeners();
            invalidate();
        }
    }

    /**
     * Mirrors addTransformListener: it edits the live list when no notification is running, and
     * otherwise edits a copy that replaces the live list when notification ends.
     */
    public void removeTransformListener(OnTransformListener l) {
        if (l == null) return;

        if (notifyDepth == 0) {
            // modify foreground list;
            if (transformListeners != null) {
                transformListeners.remove(l);
            }
        } else {
            // duplicate first if needed
            if (pendingListeners == null && transformListeners != null) {
                pendingListeners = new ArrayList<>(transformListeners);
            }
            if (pendingListeners != null) {
                pendingListeners.remove(l);
            }
        }
    }

    /**
     * Restores the identity transform and notifies listeners before the other state is cleared. It
     * also drops the mask, so children draw unclipped, and stops all three animators.
     */
    public void resetAll() {
        matrix.reset();
        notifyTransformListeners();
        this.mask = null;
        pinchMode = MODE_NONE;
        lastTouch.set(0, 0);
        mappedFocus.set(0, 0);
        pivot.set(0, 0);
        baseScale = 0;

        if (null != rectAnimator) {
            rectAnimator.cancel();
            rectAnimator = null;
        }

        cancelAnimations();
        invalidate();
    }
}
