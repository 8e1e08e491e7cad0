package com.quadavik.imageeditorlib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.quadavik.imageeditorlib.view.AdjustImageView;
import com.quadavik.imageeditorlib.view.FilterImageView;
import com.zomato.photofilters.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pixel rules the filter and adjustment views apply when the editor commits them. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilterRulesTest {

    private static Bitmap filled(int color) {
        Bitmap b = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void grayAndInvertChangeTheGivenBitmapInPlace() {
        FilterImageView view = new FilterImageView(RuntimeEnvironment.getApplication());
        Bitmap bmp = filled(Color.rgb(200, 100, 50));
        view.setFilterMenuId(R.id.filter_menu_gray);
        view.applyFilter(bmp);
        int c = bmp.getPixel(1, 1);
        assertEquals(Color.red(c), Color.green(c));
        assertEquals(Color.green(c), Color.blue(c));
        // luma of (200, 100, 50)
        assertEquals(124, Color.red(c));

        bmp = filled(Color.rgb(200, 100, 50));
        view.setFilterMenuId(R.id.filter_menu_invert);
        view.applyFilter(bmp);
        assertEquals(Color.rgb(55, 155, 205), bmp.getPixel(2, 0));
    }

    @Test
    public void toneCurveMapsThroughItsKnotsAndReplacesItsSubfilter() {
        AdjustImageView view = new AdjustImageView(RuntimeEnvironment.getApplication());
        Point[] lift = {new Point(0, 0), new Point(128, 200), new Point(255, 255)};
        view.setToneCurve(lift, null, null, null);
        Bitmap out = view.getFilter().processFilter(filled(Color.rgb(128, 0, 255)));
        assertEquals(Color.rgb(200, 0, 255), out.getPixel(0, 0));

        // a red-only curve replaces the first one instead of stacking on it
        Point[] cut = {new Point(0, 0), new Point(255, 100)};
        view.setToneCurve(null, cut, null, null);
        assertEquals(1, view.getSubFilters().size());
        out = view.getFilter().processFilter(filled(Color.rgb(255, 128, 64)));
        assertEquals(Color.rgb(100, 128, 64), out.getPixel(0, 0));
    }
}
