package com.quadavik.imageeditorlib;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Matrix;

import com.quadavik.imageeditorlib.utils.GeometryPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryPoolTest {
    @Test
    public void mapPointsMapsThroughTheInverseIntoANewArray() {
        Matrix m = new Matrix();
        m.setScale(2, 2);
        m.postTranslate(10, 20);
        float[] screen = {30, 60, 10, 20};
        float[] child = GeometryPool.mapPoints(screen, m);
        assertArrayEquals(new float[]{10, 20, 0, 0}, child, 1e-4f);
        assertArrayEquals(new float[]{30, 60, 10, 20}, screen, 0f);
    }
}
