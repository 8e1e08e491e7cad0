/*
 * Abstract base for editor drawings that holds the tool, the menu id, the reciprocal of the base
 * scale and a soft reference to the edit view. Most hooks are no-ops for subclasses to override;
 * setPaints is abstract. Its Parcel format is scaleX, scaleY, the tool ordinal and then toolId,
 * and subclasses append their own fields after these.
 */
package com.quadavik.imageeditorlib.drawitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import editor.model.EditorTypes;

import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.view.CustomEditView;

import java.lang.ref.SoftReference;

public abstract class DrawItem implements Parcelable {

    protected int toolId = R.id.main_menu_none;

    protected EditorTypes.ShapeTool tool = EditorTypes.ShapeTool.NONE;
    /**
     * Stores the reciprocal of the base scale: base 2.0 gives 0.5, and base 0 gives Infinity under
     * float division.
     */
    float scaleX;
    float scaleY;

    /**
     * Lets the view be collected; it is null after Parcel construction until attachView runs.
     */
    SoftReference<CustomEditView> viewRef;

    /**
     * The tool ordinal depends on ShapeTool's declaration order, matching writeToParcel.
     */
    DrawItem(Parcel in) {
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        int toolIndex = in.readInt();
        tool = EditorTypes.ShapeTool.values()[toolIndex];
        toolId = in.readInt();
    }

    public DrawItem(float baseScaleX, float baseScaleY, CustomEditView view) {
        scaleX = 1.0f / baseScaleX;
        scaleY = 1.0f / baseScaleY;
        attachView(view);
    }

    public void setBaseScale(float baseScaleX, float baseScaleY) {
        scaleX = 1.0f / baseScaleX;
        scaleY = 1.0f / baseScaleY;
    }

    public void draw(Canvas drawCanvas, boolean drawSelection, boolean forExport) {
        // Do nothing by default
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void attachView(CustomEditView view) {
        viewRef = new SoftReference<>(view);
    }

    public void loadColors(Context context) {
        // Do nothing by default
    }

    public int getToolId() {
        return toolId;
    }

    public EditorTypes.ShapeTool getTool() {
        return tool;
    }

    public void onRelease() {
        // Do nothing by default
    }

    public void moveBy(float newX, float newY) {
        // Do nothing by default
    }

    public void layoutBox() {
        // Do nothing by default
    }

    public void loadStrokeWidth(Context context) {
        // Do nothing by default
    }

    /**
     * Subclasses keep the Paint objects they need for their draw calls.
     */
    public abstract void setPaints(Paint fillPaint, Paint borderPaint);

    public void scale(float scaleByX, float scaleByY) {
        // Do nothing by default
    }

    /**
     * Labels the stored reciprocals with base-scale names, so the printed values are 1 / base.
     */
    public String toString() {
        return "mBaseScaleX=" + scaleX + ", mBaseScaleY=" + scaleY;
    }

    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeInt(tool.ordinal());
        dest.writeInt(toolId);
    }

}
