/*
 * Abstract base for overlay views inside an edit group. Whenever the group reports a transform
 * change, the view copies the group's image matrix into its own and caches that matrix's values
 * through GeometryPool. Every constructor reads the edge handle size from the shared EditorDimens
 * instance. Subclasses opt in to dragging and rotation, limit which touch states they take, and
 * override the empty drawing and edit start and end hooks.
 */
package com.quadavik.imageeditorlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.quadavik.imageeditorlib.EditViewGroup;
import com.quadavik.imageeditorlib.EditorDimens;
import com.quadavik.imageeditorlib.utils.GeometryPool;

/**
 * Base class for editable overlay views; keeps a copy of the parent group's image matrix.
 */
public abstract class CustomEditViewBase extends View implements EditViewGroup.OnTransformListener {

    protected Paint primaryPaint = new Paint();
    protected Paint secondaryPaint = new Paint();

    /**
     * Edge handle size as EditorDimens returns it, read once when the view is constructed.
     */
    int baseConfig;

    protected float anchorX,anchorY,lastX,lastY;


    Matrix matrix = new Matrix();
    /**
     * Placeholder until the first transform change replaces it with the array from GeometryPool.
     */
    protected float[] matrixValues = new float[] {1.0f,1.0f};

    RectF viewRect = new RectF();
    RectF contentRect = new RectF();

    public CustomEditViewBase(Context context) {
        super(context);
        initConfig(context);
    }

    public CustomEditViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig(context);
    }

    public CustomEditViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomEditViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initConfig(context);
    }

    @Override
    public void onTransformChanged(EditViewGroup group) {
        group.copyImageMatrix(matrix);
        matrixValues = GeometryPool.getMatrixValues(matrix);
    }

    /**
     * Dragging and rotating stay off unless a subclass overrides these.
     */
    public boolean canDrag() {
        return false;
    }
    

    public boolean canRotate() {
        return false;
    }

    /**
     * Accepts every touch state by default; override to narrow it.
     */
    public boolean canHandle(EditViewGroup.TouchState which) {
        return true;
    }

    public void drawContent(Canvas canvas, Matrix imageMatrix) {

    }

    void onEditStart() {
    }

    void onEditEnd() {
    }
    void initConfig(Context context) {
        final EditorDimens dims = EditorDimens.getInstance();

        baseConfig = dims.getEdgeHandleSize();
    }
}
