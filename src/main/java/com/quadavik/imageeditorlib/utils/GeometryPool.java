package com.quadavik.imageeditorlib.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * Small pool of matrices and rects plus point helpers for the edit views. Obtained objects are
 * reset; an empty pool allocates, so unbalanced obtain/recycle is harmless.
 */
public class GeometryPool {
    private static final int MAX_POOLED = 16;
    private static final ArrayDeque<Matrix> matrices = new ArrayDeque<>();
    private static final ArrayDeque<RectF> rects = new ArrayDeque<>();

    public static synchronized Matrix obtainMatrix() {
        Matrix m = matrices.poll();
        if (m == null) {
            return new Matrix();
        }
        m.reset();
        return m;
    }

    public static Matrix obtainMatrixCopy(Matrix src) {
        Matrix m = obtainMatrix();
        m.set(src);
        return m;
    }

    public static synchronized void recycleMatrix(Matrix m) {
        if (m != null && matrices.size() < MAX_POOLED && !matrices.contains(m)) {
            matrices.push(m);
        }
    }

    public static synchronized RectF obtainRect() {
        RectF r = rects.poll();
        if (r == null) {
            return new RectF();
        }
        r.setEmpty();
        return r;
    }

    public static RectF obtainRect(float left, float top, float right, float bottom) {
        RectF r = obtainRect();
        r.set(left, top, right, bottom);
        return r;
    }

    public static synchronized void recycleRect(RectF r) {
        if (r != null && rects.size() < MAX_POOLED && !rects.contains(r)) {
            rects.push(r);
        }
    }

    /** A new array with the nine values of m. */
    public static float[] getMatrixValues(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values;
    }

    /** A new array {scaleX, scaleY} of m. */
    public static float[] getScale(Matrix m) {
        float[] values = getMatrixValues(m);
        return new float[]{values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]};
    }

    public static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    public static float[] midpoint(float x0, float y0, float x1, float y1) {
        return new float[]{(x0 + x1) / 2, (y0 + y1) / 2};
    }

    /**
     * Maps pts through the inverse of m (screen to child coordinates) into a new array; pts is
     * left unchanged.
     */
    public static float[] mapPoints(float[] pts, Matrix m) {
        float[] dst = new float[pts.length];
        Matrix inverse = obtainMatrix();
        m.invert(inverse);
        inverse.mapPoints(dst, pts);
        recycleMatrix(inverse);
        return dst;
    }
}
