/*
 * Models an arrow annotation as an unrotated box, mHelpBoxRect, that pivots about the middle of
 * its left edge, plus a rotation angle in degrees and two handle squares for delete and rotate. A
 * drag builds the box through setPoints, and rotateTo, rotateToPoint and moveBy adjust it later.
 * draw renders the arrow and, when asked, the selection frame and both handles. setPaints must run
 * before draw, because draw and drawArrowShape use fillPaint and borderPaint without a null check.
 * The view is held by soft reference, so draw and layoutBox do nothing once it is gone or before
 * attachView.
 */
package com.quadavik.imageeditorlib.drawitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.quadavik.imageeditorlib.DrawableCache;
import com.quadavik.imageeditorlib.EditorDimens;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.utils.DimensionUtils;
import com.quadavik.imageeditorlib.utils.RectTransformUtils;
import com.quadavik.imageeditorlib.utils.ShapeDrawUtils;
import com.quadavik.imageeditorlib.view.CustomEditView;

import java.lang.ref.SoftReference;

public class ArrowPaintItem extends DrawItem {


    public static final Creator<ArrowPaintItem> CREATOR = new Creator<ArrowPaintItem>() {
        public ArrowPaintItem createFromParcel(Parcel in) {
            return new ArrowPaintItem(in);
        }

        public ArrowPaintItem[] newArray(int size) {
            return new ArrowPaintItem[size];
        }
    };
    int strokeColor;
    int fillColor;
    int strokeWidth;
    Paint fillPaint;
    Paint borderPaint;
    /**
     * The unrotated arrow box: its width is the arrow length, and the middle of its left edge is
     * the pivot for drawing, hit testing and handle placement.
     */
    private RectF mHelpBoxRect = new RectF();
    /**
     * Square of corner-handle size; only its position changes, in draw and setPoints, and
     * getDeleteRect hands out this same object.
     */
    private Rect mDeleteDstRect = new Rect();
    private Rect mRotateDstRect = new Rect();
    /**
     * Degrees about the pivot, passed straight to Canvas.rotate, so positive values turn clockwise
     * on screen.
     */
    public float mRotateAngle = 0.0f;
    /**
     * Scratch point that hitTest reuses on each call.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * Pixel height of the box; it stays 0 until layoutBox finds a live view, and setPoints uses it
     * as given.
     */
    int boxHeight;

    /**
     * Reads fields in the order writeToParcel writes them. The handles are rebuilt from the
     * current handle size rather than read back. viewRef stays null here, so draw returns at once
     * until attachView is called.
     */
    ArrowPaintItem(Parcel in) {
        super(in);
        this.strokeColor = in.readInt();
        this.fillColor = in.readInt();
        this.strokeWidth = in.readInt();
        this.mHelpBoxRect = new RectF();
        this.mHelpBoxRect.left = in.readFloat();
        this.mHelpBoxRect.top = in.readFloat();
        this.mHelpBoxRect.right = in.readFloat();
        this.mHelpBoxRect.bottom = in.readFloat();
        this.mDeleteDstRect = new Rect();
        this.mRotateDstRect = new Rect();
        this.mRotateAngle = in.readFloat();
        this.boxHeight = in.readInt();
        int handleSize = EditorDimens.getInstance().getCornerHandleSize();
        this.mDeleteDstRect.set(0, 0, handleSize, handleSize);
        this.mRotateDstRect.set(0, 0, handleSize, handleSize);
    }

    /**
     * toolId and the settings must be loaded before layoutBox, which then gives the empty box its
     * height centred on y=0 (for example, boxHeight 48 gives top -24 and bottom 24).
     */
    public ArrowPaintItem(CustomEditView view, float baseWidth, float baseHeight) {
        super(baseWidth, baseHeight, view);
        toolId = R.id.main_menu_paint;
        loadColors(view.getContext());
        loadStrokeWidth(view.getContext());
        int handleSize = EditorDimens.getInstance().getCornerHandleSize();
        mDeleteDstRect.set(0, 0, handleSize, handleSize);
        mRotateDstRect.set(0, 0, handleSize, handleSize);
        layoutBox();
    }

    /* (non-Javadoc)
     * @see com.quadavik.imageeditorlib.drawitems.DrawItem#draw(android.graphics.Canvas, boolean, boolean)
     */
    @Override
    public void draw(Canvas canvas, boolean drawSelection, boolean forExport) {
        // The context is needed only for the drawable cache, but without it nothing at all is
        // drawn, not even the arrow.
        Context context = null;
        if(viewRef != null) {
            CustomEditView view = viewRef.get();
            if(view != null) {
                context = view.getContext();
            }
        }

        if(context == null) {
            return;
        }


        // The arrow is drawn on every call, whatever forExport is; only the frame and handles
        // depend on drawSelection.
        drawArrowShape(canvas, mRotateAngle, fillPaint);
        if (!drawSelection) {
            return;
        }
        fillPaint.setStyle(Paint.Style.STROKE);
        // Half the handle size centres each handle on the box's middle line. With 40px handles,
        // the delete square sits just left of the box and the rotate square just right of it, both
        // 20px above centerY.
        int width = mDeleteDstRect.width() >> 1;
        mDeleteDstRect.offsetTo((int) (mHelpBoxRect.left - mDeleteDstRect.width()), (int) (mHelpBoxRect.centerY() - width));
        mRotateDstRect.offsetTo((int) mHelpBoxRect.right, (int) (mHelpBoxRect.centerY() - width));
        // Moves both handles about the same pivot and angle that the canvas rotation below uses
        // for the frame.
        RectTransformUtils.rotateRect(mRotateDstRect, mHelpBoxRect.left, mHelpBoxRect.centerY(), mRotateAngle);
        RectTransformUtils.rotateRect(mDeleteDstRect, mHelpBoxRect.left, mHelpBoxRect.centerY(), mRotateAngle);
        // save/restore keeps the rotation on the frame alone; the handle drawables are drawn
        // afterwards in unrotated canvas space at their already rotated positions.
        canvas.save();
        canvas.rotate(mRotateAngle, mHelpBoxRect.left, mHelpBoxRect.centerY());
        canvas.drawRect(mHelpBoxRect, borderPaint);
        canvas.restore();

        Drawable deleteDrawable = DrawableCache.getInstance(context).getDrawable(R.drawable.ic_edit_delete);
        Drawable rotateDrawable = DrawableCache.getInstance(context).getDrawable(R.drawable.edit_rotate);
        deleteDrawable.setBounds(mDeleteDstRect);
        deleteDrawable.draw(canvas);
        rotateDrawable.setBounds(mRotateDstRect);
        rotateDrawable.draw(canvas);
    }

    /* (non-Javadoc)
     * @see com.quadavik.imageeditorlib.drawitems.DrawItem#setPaints(android.graphics.Paint, android.graphics.Paint)
     */
    @Override
    public void setPaints(Paint fillPaint, Paint borderPaint) {
        this.fillPaint = fillPaint;
        this.borderPaint = borderPaint;
    }

    public void loadColors(Context context) {
        strokeColor = EditorSettings.getStrokeColor(context);
        fillColor = EditorSettings.getFillColor(context);
    }

    /**
     * Shifts only the box; the handles follow on the next draw, which places them again from the
     * box.
     */
    public void moveBy(float newX, float newY) {
        mHelpBoxRect.offset(newX, newY);
    }

    public void layoutBox() {
        Context context = null;
        if(viewRef != null) {
            CustomEditView view = viewRef.get();
            if(view != null) {
                context = view.getContext();
            }
        }

        if(context == null) {
            return;
        }

        // Takes the arrow-size setting in dp as pixels and keeps the box's vertical centre.
        // Example: top 100, bottom 130, boxHeight 50 gives offset 10, so top becomes 90 and bottom
        // 140, and the centre stays at 115.
        boxHeight = DimensionUtils.dpToPx(EditorSettings.getArrowSize(context));
        float offset = (boxHeight - mHelpBoxRect.height()) / 2.0f;
        mHelpBoxRect.top -= offset;
        mHelpBoxRect.bottom = mHelpBoxRect.top + boxHeight;
    }

    /* (non-Javadoc)
     * @see com.quadavik.imageeditorlib.drawitems.DrawItem#loadStrokeWidth(android.content.Context)
     */
    @Override
    public void loadStrokeWidth(Context context) {
        int width = EditorSettings.getStrokeSize(context);
        // Converts the dp setting to pixels and truncates: 4 at density 2.5 gives 10.
        strokeWidth = (int) (width * context.getResources().getDisplayMetrics().density);
    }

    public boolean hitTest(float x, float y) {
        // The touch point is truncated to int, then turned back by -mRotateAngle about the pivot
        // so a plain contains test on the unrotated box works.
        mPoint.set((int) x, (int) y);
        RectTransformUtils.rotatePoint(mPoint, mHelpBoxRect.left, mHelpBoxRect.centerY(), -mRotateAngle);
        return mHelpBoxRect.contains(mPoint.x, mPoint.y);
    }

    /**
     * Draws the arrow shape rotated by the given angle.
     */
    public void drawArrowShape(Canvas canvas, float rotateAngle, Paint paint) {
        // Fills and then strokes the same shape with one Paint, which is left in STROKE style with
        // strokeColor and strokeWidth afterwards.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.save();
        canvas.rotate(rotateAngle, mHelpBoxRect.left, mHelpBoxRect.centerY());
        ShapeDrawUtils.drawArrow(canvas, mHelpBoxRect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        ShapeDrawUtils.drawArrow(canvas, mHelpBoxRect, paint);
        canvas.restore();
    }

    public Rect getDeleteRect() {
        return mDeleteDstRect;
    }

    public RectF getHelpBoxRect() {
        return mHelpBoxRect;
    }

    public Rect getRotateRect() {
        return mRotateDstRect;
    }

    /**
     * Lays the box along the drag: the left edge sits at the down point, and the length is the
     * drag distance minus half a handle, so the rotate handle ends at the finger. Example: down
     * (100,200), current (130,240) and 40px handles give a distance of 50, so right = 100 + 50 -
     * 20 = 130.
     */
    public void setPoints(float downX, float downY, float currentX, float currentY) {
        float deltaX = currentX - downX;
        float deltaY = currentY - downY;
        float w = mDeleteDstRect.width() / 2.0f;
        float hypotenuseLength = (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        mHelpBoxRect.set(downX, downY - (boxHeight / 2.0f), (downX + hypotenuseLength) - w, downY + (boxHeight / 2.0f));
        mDeleteDstRect.offsetTo((int) mHelpBoxRect.left - mDeleteDstRect.width(), (int) (mHelpBoxRect.centerY() - w));
        mRotateDstRect.offsetTo((int) mHelpBoxRect.right, (int) (mHelpBoxRect.centerY() - w));

        // acos alone gives 0 to 180 degrees, so the sign of deltaY picks the half-turn. With ratio
        // 0.6, deltaY 40 gives 53.13 degrees, and deltaY -40 gives 360 - 53.13 = 306.87.
        float ratio = deltaX / hypotenuseLength;
        if (deltaY > 0.0f) {
            mRotateAngle = (float) Math.toDegrees(Math.acos(ratio));
        } else {
            mRotateAngle = 360.0f - ((float) Math.toDegrees(Math.acos(ratio)));
        }
    }

    /**
     * Uses the current rotate-handle centre as the reference point, so x and y act as a
     * displacement of that handle.
     */
    public void rotateToPoint(float x, float y) {
        rotateTo(x, y, mRotateDstRect.centerX(), mRotateDstRect.centerY());
    }

    /**
     * Compares the pivot-to-handle vector before and after adding (x, y): the new length sets the
     * box's right edge, the dot product gives the angle between them, and the cross product's sign
     * gives the direction. Example: pivot (0,0), handle (100,0), move (0,100) gives newRadius
     * 141.4 and cos 0.707, so the angle turns by +45 degrees.
     */
    public void rotateTo(float x, float y, float rotateX, float rotateY) {
        float left = mHelpBoxRect.left;
        float top = mHelpBoxRect.centerY();
        float handleX = rotateX - left;
        float handleY = rotateY - top;
        float x2 = (rotateX + x) - left;
        float y2 = (rotateY + y) - top;
        float deleteRadius = mDeleteDstRect.width() / 2.0f;
        float rotateRadius = (float) Math.sqrt((handleX * handleX) + (handleY * handleY));
        float newRadius = (float) Math.sqrt((x2 * x2) + (y2 * y2));
        // Ignore moves that would make the arrow shorter than the minimum length
        if (newRadius - deleteRadius < EditorDimens.getInstance().getEdgeHandleSize()) {
            return;
        }
        mHelpBoxRect.right = (mHelpBoxRect.left + newRadius) - deleteRadius;
        float dot = (handleX * x2) + (handleY * y2);
        double cos = dot / (rotateRadius * newRadius);
        // Float rounding can push cos just past ±1, where acos returns NaN. Those moves keep the
        // new length but leave the angle as it was.
        if (!(cos > 1.0d) && !(cos < -1.0d)) {
            float delta = ((handleX * y2) - (x2 * handleY) > 0.0f ? 1 : -1) * (float) Math.toDegrees(Math.acos(cos));
            this.mRotateAngle += delta;
        }
    }

    // Parcelable methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then this class's fields in the order the Parcel constructor reads
        // them; the handle rects are not written.
        super.writeToParcel(dest, flags);
        dest.writeInt(strokeColor);
        dest.writeInt(fillColor);
        dest.writeInt(strokeWidth);
        dest.writeFloat(mHelpBoxRect.left);
        dest.writeFloat(mHelpBoxRect.top);
        dest.writeFloat(mHelpBoxRect.right);
        dest.writeFloat(mHelpBoxRect.bottom);
        dest.writeFloat(mRotateAngle);
        dest.writeInt(boxHeight);
    }

}
