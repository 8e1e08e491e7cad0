/*
 * Draws one editable shape (polygon, heart, star, circle or rectangle) and its selection handles,
 * either as a filled and stroked paint item or as a white mask for the mosaic and blur tools. The
 * shape is kept in mHelpBoxRect unscaled and unrotated; mScale and mRotateAngle are applied only
 * when drawing and hit-testing. draw places the delete and rotate handles on each call, and scale
 * reads the rotate handle's position from that last draw to turn a drag into a scale and a
 * rotation. setPaints must supply the paints before draw, and state round-trips through a Parcel
 * in a fixed field order.
 */
package com.quadavik.imageeditorlib.drawitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import editor.model.EditorTypes;

import com.quadavik.imageeditorlib.DrawableCache;
import com.quadavik.imageeditorlib.EditorDimens;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.utils.RectTransformUtils;
import com.quadavik.imageeditorlib.utils.ShapeDrawUtils;
import com.quadavik.imageeditorlib.view.CustomEditView;

import java.lang.ref.SoftReference;

public class ShapePaintItem extends DrawItem {
    /**
     * Shared paints from setPaints; draw and drawShape change their style and colour on every
     * call, so they hold no lasting settings of this item.
     */
    Paint fillPaint, outlinePaint;

    /**
     * The shape's box in canvas coordinates before mScale and mRotateAngle; moveBy, scale, hitTest
     * and drawShape all work from it.
     */
    private RectF mHelpBoxRect = new RectF();
    /**
     * Handle rectangles are sized once to the corner handle size; draw moves them to the box
     * corners, so their positions are only current after a draw.
     */
    private Rect mDeleteDstRect = new Rect();
    private Rect mRotateDstRect = new Rect();
    public float mRotateAngle = 0;
    public float mScale = 1;

    /**
     * Scratch point reused by every hitTest call.
     */
    private Point mPoint = new Point(0, 0);
    int strokeColor, fillColor;
    int strokeWidth;

    /**
     * Shape settings copied from EditorSettings by layoutBox or read from a Parcel; the inner
     * radius is held as a fraction, not a percentage.
     */
    private float mStarInnerRadius;
    private int mStarAnglesCount;
    private int mPolygonAnglesCount;
    private int mRectangleCornerRadius;

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass part.
     * Handle rectangles are not parcelled and are rebuilt at the current corner handle size, and
     * layoutBox is not called, so the shape settings come from the parcel.
     */
    ShapePaintItem(Parcel source) {
        super(source);
        strokeColor = source.readInt();
        fillColor = source.readInt();
        strokeWidth = source.readInt();
        mHelpBoxRect = new RectF();
        mHelpBoxRect.left = source.readFloat();
        mHelpBoxRect.top = source.readFloat();
        mHelpBoxRect.right = source.readFloat();
        mHelpBoxRect.bottom = source.readFloat();
        mDeleteDstRect = new Rect();
        mRotateDstRect = new Rect();
        mRotateAngle = source.readFloat();
        mScale = source.readFloat();
        mStarInnerRadius = source.readFloat();
        mStarAnglesCount = source.readInt();
        mPolygonAnglesCount = source.readInt();
        mRectangleCornerRadius = source.readInt();
        int cornerHandleSize = EditorDimens.getInstance().getCornerHandleSize();
        mDeleteDstRect.set(0, 0,
                cornerHandleSize, cornerHandleSize);
        mRotateDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
    }

    public ShapePaintItem(CustomEditView parent, int toolId, EditorTypes.ShapeTool tool, float baseScaleX, float baseScaleY) {
        super(baseScaleX, baseScaleY, parent);

        // Colours and stroke width come from the EditorSettings in force when the item is created.
        loadColors(parent.getContext());
        loadStrokeWidth(parent.getContext());

        int cornerHandleSize = EditorDimens.getInstance().getCornerHandleSize();
        mDeleteDstRect.set(0, 0,
                cornerHandleSize, cornerHandleSize);

        mRotateDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);


        this.tool = tool;
        this.toolId = toolId;
        // Runs after toolId is assigned because it picks which tool's settings to load from
        // toolId.
        layoutBox();
    }

    @Override
    public void draw(Canvas canvas, boolean drawHelpers, boolean previewMode) {
        View v;

        // Nothing is drawn when the owning view was never set or is gone.
        if (viewRef != null)
            v = viewRef.get();
        else
            return;

        if (v == null) {
            return;
        }

        Context context = v.getContext();

        // Mosaic and blur shapes are drawn as a plain white mask.
        if (toolId == R.id.main_menu_mosaic || toolId == R.id.main_menu_blur) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
        } else {
            // Other tools fill with the saved fill colour; drawShape then switches this same paint
            // to a stroke in strokeColor, which is why style and colour are set again on each
            // call.
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setStrokeWidth(strokeWidth);
            fillPaint.setColor(fillColor);
        }

        drawShape(canvas, mScale, mRotateAngle, fillPaint, drawHelpers, previewMode);

        if (!drawHelpers) {
            return;
        }


        fillPaint.setStyle(Paint.Style.STROKE);


        RectF box = new RectF();
        box.set(mHelpBoxRect);
        RectTransformUtils.scaleRectF(box, mScale);

        // Handles are centred on the box corners. Example: handle size 48 gives halfHandle 24, so
        // a box with left 100 and top 50 puts the delete rect at (76, 26) to (124, 74).
        int halfHandle = (mDeleteDstRect.width() >> 1);

        mDeleteDstRect.offsetTo(
                (int) (box.left - halfHandle), (int) (box.top - halfHandle));
        mRotateDstRect.offsetTo(
                (int) (box.right - halfHandle),
                (int) (box.bottom - halfHandle));

        // Rotating both handle rects about the box centre keeps them on the visual corners of the
        // rotated shape; getDeleteRect and getRotateRect expose these positions.
        RectTransformUtils.rotateRect(mDeleteDstRect, box.centerX(),
                box.centerY(), mRotateAngle);
        RectTransformUtils.rotateRect(mRotateDstRect, box.centerX(), box.centerY(), mRotateAngle);

        // Paint-tool rectangles get no rounded outline around the box; every other shape does,
        // rotated with the shape.
        if (!(tool == EditorTypes.ShapeTool.RECTANGLE && toolId == R.id.main_menu_paint)) {
            canvas.save();
            canvas.rotate(mRotateAngle, box.centerX(), box.centerY());
            canvas.drawRoundRect(box, 10, 10, outlinePaint);
            canvas.restore();
        }


        // Icons are drawn last so they sit above the shape and its outline.
        Drawable deleteDrawable = DrawableCache.getInstance(context).getDrawable(R.drawable.ic_edit_delete);
        Drawable rotateDrawable = DrawableCache.getInstance(context).getDrawable(R.drawable.edit_rotate);

        deleteDrawable.setBounds(mDeleteDstRect);
        deleteDrawable.draw(canvas);
        rotateDrawable.setBounds(mRotateDstRect);
        rotateDrawable.draw(canvas);
    }

    @Override
    public void setPaints(Paint fillPaint, Paint outlinePaint) {
        this.fillPaint = fillPaint;
        this.outlinePaint = outlinePaint;
    }

    @Override
    public void loadColors(Context context) {
        this.strokeColor = EditorSettings.getStrokeColor(context);
        this.fillColor = EditorSettings.getFillColor(context);
    }

    @Override
    public void moveBy(float dx, float dy) {
        // Only the box moves; the handle rects follow on the next draw.
        mHelpBoxRect.offset(dx, dy);
    }

    @Override
    public void layoutBox() {
        View v;

        if (viewRef != null)
            v = viewRef.get();
        else
            return;

        if (v == null) {
            return;
        }

        Context context = v.getContext();

        if (toolId == R.id.main_menu_paint) {
            mStarInnerRadius = EditorSettings.getStarInnerRadius_paint(context) / 100f;
            mStarAnglesCount = EditorSettings.getStarAngleCount_paint(context);
            mPolygonAnglesCount = EditorSettings.getPolygonAngleCount_paint(context);
            mRectangleCornerRadius = EditorSettings.getRectangleCornerRadius_paint(context);
        } else if (toolId == R.id.main_menu_mosaic) {
            mStarInnerRadius = EditorSettings.getStarInnerRadius_mosaic(context) / 100f;
            mStarAnglesCount = EditorSettings.getStarAngleCount_mosaic(context);
            mPolygonAnglesCount = EditorSettings.getPolygonAngleCount_mosaic(context);
            mRectangleCornerRadius = EditorSettings.getRectangleCornerRadius_mosaic(context);
        } else if (toolId == R.id.main_menu_blur) {
            mStarInnerRadius = EditorSettings.getStarInnerRadius_blur(context) / 100f;
            mStarAnglesCount = EditorSettings.getStarAngleCount_blur(context);
            mPolygonAnglesCount = EditorSettings.getPolygonAngleCount_blur(context);
            mRectangleCornerRadius = EditorSettings.getRectangleCornerRadius_blur(context);
        }
    }

    // Scales by the rotate handle's change in distance from the box center
    // and rotates by the angle the handle swept around it.
    @Override
    public void scale(float dx, float dy) {
        float midx = mHelpBoxRect.centerX();
        float midy = mHelpBoxRect.centerY();
        // The rotate handle position from the last draw is the start point of the drag.
        float x = mRotateDstRect.centerX();
        float y = mRotateDstRect.centerY();
        float a = x - midx;
        float b = y - midy;
        float originalLength = (float) Math.sqrt(a * a + b * b);

        a = x + dx - midx;
        b = y + dy - midy;

        float currentLength = (float) Math.sqrt(a * a + b * b);

        // Example: a handle 100 px right of the centre dragged by dx 50, dy 0 gives lengths 100
        // and 150, so scale is 1.5.
        float scale = currentLength / originalLength;

        // Shrinking stops once the scaled diagonal would be under the edge handle size; the factor
        // is not applied. Growing is always allowed.
        if (EditorDimens.getInstance().getDiagonal(mHelpBoxRect) * mScale * scale < EditorDimens.getInstance().getEdgeHandleSize() && scale < 1) {
            return;
        }
        // The scale is applied before the rotation checks, so an early return below still keeps
        // it.
        mScale *= scale;

        // Cosine of the swept angle, from the dot product of the old and new handle vectors over
        // their lengths.
        double cosb = ((x - midx) * (x + dx - midx) + (y - midy) * (y + dy - midy))
                / (originalLength * currentLength);


        // Float rounding can push the cosine just outside [-1, 1], where Math.acos returns NaN;
        // that step then adds no rotation.
        if (cosb > 1 || cosb < -1) {
            return;
        }

        float angle = (float) Math.toDegrees(Math.acos(cosb));
        // acos gives only the size of the angle; the sign of the cross product gives its
        // direction. Example: vector (100, 0) moved to (100, 100) gives cosb 0.7071, angle 45 and
        // cross 10000, so mRotateAngle grows by 45, which canvas.rotate turns clockwise on screen.
        float cross = (x - midx) * (y + dy - midy) - (y - midy)
                * (x + dx - midx);
        int flag = cross > 0 ? 1 : -1;

        angle = flag * angle;

        mRotateAngle += angle;
    }

    @Override
    public void loadStrokeWidth(Context context) {
        // Converts the saved size from dp to pixels, truncating: 4 dp at density 2.625 is 10.5,
        // stored as 10.
        int strokeSize = EditorSettings.getStrokeSize(context);
        float density = context.getResources().getDisplayMetrics().density;
        this.strokeWidth = (int) (strokeSize * density);
    }

    public boolean hitTest(float x, float y) {
        // Touch point is truncated to whole pixels, then rotated by the negative angle so it can
        // be tested against the unrotated box, scaled as it is drawn.
        mPoint.set((int) x, (int) y);
        RectTransformUtils.rotatePoint(mPoint, mHelpBoxRect.centerX(),
                mHelpBoxRect.centerY(), -mRotateAngle);
        // The box is copied so that scaling leaves mHelpBoxRect unchanged.
        RectF box = new RectF(mHelpBoxRect);
        RectTransformUtils.scaleRectF(box, mScale);
        return box.contains(mPoint.x, mPoint.y);
    }

    /**
     * Each shape has three modes. With helpers in preview mode, only the outline is drawn with
     * outlinePaint. The paint tool draws a fill pass and then a stroke pass in strokeColor on the
     * same paint. Mosaic and blur draw the fill only. Any other toolId outside preview draws
     * nothing.
     */
    public void drawShape(Canvas canvas, float scale, float angle, Paint paint, boolean drawHelpers, boolean previewMode) {
        RectF box = new RectF();
        box.set(mHelpBoxRect);
        // The scaled box serves only as the pivot of the canvas scale and rotate.
        RectTransformUtils.scaleRectF(box, scale);

        canvas.save();
        canvas.scale(scale, scale, box.centerX(), box.centerY());
        canvas.rotate(angle, box.centerX(), box.centerY());

        // Reset to the unscaled box because the canvas transform already applies the scale.
        box.set(mHelpBoxRect);

        if (tool == EditorTypes.ShapeTool.POLYGON) {
            if (drawHelpers && previewMode) {
                ShapeDrawUtils.drawPolygonWithCircle(canvas, box, outlinePaint, mPolygonAnglesCount, null);
            } else if (toolId == R.id.main_menu_paint) {
                ShapeDrawUtils.drawPolygonWithCircle(canvas, box, paint, mPolygonAnglesCount, null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                // box is reset so the stroke pass again starts from the unscaled box.
                box.set(mHelpBoxRect);
                ShapeDrawUtils.drawPolygonWithCircle(canvas, box, paint, mPolygonAnglesCount, (drawHelpers) ? outlinePaint : null);
            } else if (toolId == R.id.main_menu_mosaic || toolId == R.id.main_menu_blur) {
                ShapeDrawUtils.drawPolygonWithCircle(canvas, box, paint, mPolygonAnglesCount, (drawHelpers) ? outlinePaint : null);
            }

        } else if (tool == EditorTypes.ShapeTool.HEART) {
            if (drawHelpers && previewMode) {
                ShapeDrawUtils.drawHeart(canvas, box, outlinePaint);
            } else if (toolId == R.id.main_menu_paint) {
                ShapeDrawUtils.drawHeart(canvas, box, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                box.set(mHelpBoxRect);
                ShapeDrawUtils.drawHeart(canvas, box, paint);
            } else if (toolId == R.id.main_menu_mosaic || toolId == R.id.main_menu_blur) {
                ShapeDrawUtils.drawHeart(canvas, box, paint);
            }

        } else if (tool == EditorTypes.ShapeTool.STAR) {
            if (drawHelpers && previewMode) {
                ShapeDrawUtils.drawStarBurst(canvas, box, outlinePaint, mStarAnglesCount, mStarInnerRadius, null);
            } else if (toolId == R.id.main_menu_paint) {
                ShapeDrawUtils.drawStarBurst(canvas, box, paint, mStarAnglesCount, mStarInnerRadius, null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                box.set(mHelpBoxRect);
                ShapeDrawUtils.drawStarBurst(canvas, box, paint, mStarAnglesCount, mStarInnerRadius, (drawHelpers) ? outlinePaint : null);
            } else if (toolId == R.id.main_menu_mosaic || toolId == R.id.main_menu_blur) {
                ShapeDrawUtils.drawStarBurst(canvas, box, paint, mStarAnglesCount, mStarInnerRadius, (drawHelpers) ? outlinePaint : null);
            }

        } else if (tool == EditorTypes.ShapeTool.CIRCLE) {
            if (drawHelpers && previewMode) {
                // Circles and rectangles draw straight from mHelpBoxRect, so no box reset is
                // needed between their passes.
                canvas.drawOval(mHelpBoxRect, outlinePaint);
            } else if (toolId == R.id.main_menu_paint) {
                canvas.drawOval(mHelpBoxRect, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                canvas.drawOval(mHelpBoxRect, paint);
            } else if (toolId == R.id.main_menu_mosaic || toolId == R.id.main_menu_blur) {
                canvas.drawOval(mHelpBoxRect, paint);
            }

        } else if (tool == EditorTypes.ShapeTool.RECTANGLE) {
            // Corner radius is a percentage of the shorter side.
            int radius = (int) (((mHelpBoxRect.width() > mHelpBoxRect.height()) ? mHelpBoxRect.height() : mHelpBoxRect.width()) * mRectangleCornerRadius / 100);
            // Example: a 200 x 100 box with a setting of 20 gets radius 100 * 20 / 100 = 20; the
            // int cast truncates any fraction.
            if (drawHelpers && previewMode) {
                canvas.drawRoundRect(mHelpBoxRect, radius, radius, outlinePaint);
            } else if (toolId == R.id.main_menu_paint) {
                canvas.drawRoundRect(mHelpBoxRect, radius, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                canvas.drawRoundRect(mHelpBoxRect, radius, radius, paint);
            } else if (toolId == R.id.main_menu_mosaic || toolId == R.id.main_menu_blur) {
                canvas.drawRoundRect(mHelpBoxRect, radius, radius, paint);
            }
        }
        // Restores the canvas state saved before the scale and rotate.
        canvas.restore();
    }

    /**
     * Returns the live rect, so a caller's changes move this item's handle.
     */
    public Rect getDeleteRect() {
        return mDeleteDstRect;
    }

    /**
     * Returns the live box; changing it changes the shape itself.
     */
    public RectF getShapeRect() {
        return mHelpBoxRect;
    }

    public Rect getRotateRect() {
        return mRotateDstRect;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(strokeColor);
        dest.writeInt(fillColor);
        dest.writeInt(strokeWidth);
        dest.writeFloat(mHelpBoxRect.left);
        dest.writeFloat(mHelpBoxRect.top);
        dest.writeFloat(mHelpBoxRect.right);
        dest.writeFloat(mHelpBoxRect.bottom);
        dest.writeFloat(mRotateAngle);
        dest.writeFloat(mScale);
        dest.writeFloat(mStarInnerRadius);
        dest.writeInt(mStarAnglesCount);
        dest.writeInt(mPolygonAnglesCount);
        dest.writeInt(mRectangleCornerRadius);

    }

    /**
     * Parcelable factory that delegates to the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<ShapePaintItem> CREATOR = new Parcelable.Creator<ShapePaintItem>() {
        @Override
        public ShapePaintItem createFromParcel(Parcel source) {
            return new ShapePaintItem(source);
        }

        @Override
        public ShapePaintItem[] newArray(int size) {
            return new ShapePaintItem[size];
        }
    };
}
