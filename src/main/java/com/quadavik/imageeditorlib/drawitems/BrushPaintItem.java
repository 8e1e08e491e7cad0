/*
 * Records a freehand stroke in a CustomPath and replays it with a Paint passed in through
 * setPaints. The tool picks the colour: black for the foreground eraser, transparent for the
 * erase-all eraser, and the stored colour otherwise. The tool and menu id also pick which size
 * setting becomes the stroke width. draw skips the stroke entirely when forExport is true.
 */
package com.quadavik.imageeditorlib.drawitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import editor.model.EditorTypes;

import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.view.CustomEditView;

public class BrushPaintItem extends DrawItem {


    public static final Creator<BrushPaintItem> CREATOR = new Creator<BrushPaintItem>() {
        public BrushPaintItem createFromParcel(Parcel in) {
            return new BrushPaintItem(in);
        }

        public BrushPaintItem[] newArray(int size) {
            return new BrushPaintItem[size];
        }
    };
    /**
     * Holds the recorded actions; draw rebuilds the Android Path from them on each call.
     */
    CustomPath path;
    /**
     * Set only by setPaints; draw uses it without a null check.
     */
    Paint paint;
    int color;
    int strokeWidth;

    /**
     * DrawItem(Parcel) has already read tool, and this reads the second copy that writeToParcel
     * appends; the ordinal depends on ShapeTool's declaration order.
     */
    protected BrushPaintItem(Parcel in) {
        super(in);
        this.color = in.readInt();
        this.strokeWidth = in.readInt();
        this.path = in.readParcelable(CustomPath.class.getClassLoader());

        int ordinal = in.readInt();
        tool = EditorTypes.ShapeTool.values()[ordinal];
    }

    /**
     * tool and toolId are assigned before loadStrokeWidth because it branches on both.
     */
    public BrushPaintItem(CustomEditView view, int toolId,  EditorTypes.ShapeTool tool, float baseScaleX, float baseScaleY) {
        super(baseScaleX, baseScaleY, view);
        path = new CustomPath();
        this.tool = tool;
        this.toolId = toolId;
        loadColors(view.getContext());
        loadStrokeWidth(view.getContext());
    }

    /* (non-Javadoc)
     * @see com.quadavik.imageeditorlib.drawitems.DrawItem#draw(android.graphics.Canvas, boolean, boolean)
     */
    @Override
    public void draw(Canvas canvas, boolean drawSelection, boolean forExport) {
        if(forExport) {
            return;
        }
        // The eraser tools draw a fixed colour instead of color.
        if(tool == EditorTypes.ShapeTool.ERASER_FOREGROUND) {
            paint.setColor(Color.BLACK);
        } else if(tool == EditorTypes.ShapeTool.ERASER_ALL) {
            paint.setColor(Color.TRANSPARENT);
        } else {
            paint.setColor(color);
        }
        // Every stroke attribute is set on each draw, so nothing left on the Paint from earlier
        // use carries into this stroke.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        path.rebuildPath();
        canvas.drawPath(path.getPath(), paint);

    }

    /* (non-Javadoc)
     * @see com.quadavik.imageeditorlib.drawitems.DrawItem#setPaints(android.graphics.Paint, android.graphics.Paint)
     */
    @Override
    public void setPaints(Paint paint, Paint borderPaint) {
        // borderPaint is not used by brush strokes.
        this.paint = paint;
    }

    @Override
    public void loadColors(Context context) {
        color = EditorSettings.getStrokeColor(context);
    }

    @Override
    public void loadStrokeWidth(Context context) {
        int shapeSize;
        // Ids not listed here fall back to the stroke-size setting; eraser strokes take the
        // eraser size from either menu.
        if(tool == EditorTypes.ShapeTool.ERASER_FOREGROUND || tool == EditorTypes.ShapeTool.ERASER_ALL) {
            shapeSize = EditorSettings.getEraserSize(context);
        } else if(toolId == R.id.main_menu_paint) {
            shapeSize = EditorSettings.getStrokeSize(context);
        } else if(toolId == R.id.main_menu_mosaic) {
            shapeSize = EditorSettings.getBrushSize_mosaic(context);
        } else if(toolId == R.id.main_menu_blur) {
            shapeSize = EditorSettings.getBrushSize_blur(context);
        } else if(toolId == R.id.main_menu_eraser) {
            shapeSize = EditorSettings.getEraserSize(context);
        } else {
            shapeSize = EditorSettings.getStrokeSize(context);
        }
        // Converts the chosen dp size to whole pixels, for example 12 at density 2.0 gives 24.
        strokeWidth = (int) (shapeSize * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return the path
     */
    public CustomPath getPath() {
        return path;
    }

    /**
     * Stays in effect until loadColors reads the stroke-colour setting again.
     */
    public void setColor(int color) {
        this.color = color;
    }
    // Parcelable methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Appends after the base fields in the order the Parcel constructor reads; tool is written
        // a second time, after the path.
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
        dest.writeInt(strokeWidth);
        dest.writeParcelable(path, flags);
        dest.writeInt(tool.ordinal());
    }

}
