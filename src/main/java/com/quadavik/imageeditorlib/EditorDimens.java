/*
 * Supplies one shared set of editor sizes, converted once from density-independent pixels to whole
 * pixels with the device's display density. The first getInstance call computes every value, and
 * later calls return the same values.
 */
package com.quadavik.imageeditorlib;

import android.content.res.Resources;
import android.graphics.RectF;

public class EditorDimens {
    private int edgeHandleSize;
    private int cornerHandleSize;
    private int borderWidth;
    private int minTextSize;
    private int iconSize;
    private int gridPadding;
    private int maxTextSize;
    private int midSize;
    private int minimumSize;
    private int maximumSize;
    private float maxGlowSize;
    private int offset;

    private EditorDimens() {
        // maxGlowSize is a plain number and is not converted from dp.
        maxGlowSize=8f;

        edgeHandleSize = dpToPx(20);
        cornerHandleSize = dpToPx(20);

        borderWidth = dpToPx(5);
        gridPadding = dpToPx(20);

        iconSize = dpToPx(18);
        minTextSize = dpToPx(8);

        maxTextSize = dpToPx(150);
        offset = 0;
        midSize = dpToPx(100);
        minimumSize = dpToPx(50);
        maximumSize = dpToPx(200);
    }

    /**
     * Truncates toward zero, so 20 dp at density 2.625 gives 52.5 and then 52. It reads the system
     * density instead of a context's resources.
     */
    private int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    private static EditorDimens instance;

    public static EditorDimens getInstance() {
        if(instance == null){
            instance=new EditorDimens();
        }
        return instance;
    }

    public int getEdgeHandleSize() {
        return edgeHandleSize;
    }

    public int getGridPadding() {
        return gridPadding;
    }

    public int getCornerHandleSize() {
        return cornerHandleSize;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getMinimumSize() {
        return minimumSize;
    }

    public int getMaximumSize() {
        return maximumSize;
    }

    public float getMaxGlowSize() {
        return maxGlowSize;
    }

    public int getMidSize() {
        return midSize;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public int getOffset() {
        return offset;
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Length of the rectangle's diagonal, truncated, for example 500 for a 300 × 400 rectangle.
     */
    public int getDiagonal(RectF rect){
        return (int)Math.sqrt(rect.width()*rect.width()+rect.height()*rect.height());
    }
}
