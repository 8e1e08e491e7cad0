package com.velnonia.nativephotoprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoProcessingTest {

    /** 4 x 4: left half red, right half blue, one green pixel at (0, 0). */
    private static Bitmap sample() {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                b.setPixel(x, y, x < 2 ? Color.RED : Color.BLUE);
            }
        }
        b.setPixel(0, 0, Color.GREEN);
        return b;
    }

    @Test
    public void mosaicFillsEachBlockWithItsAverageAndLeavesTheInput() {
        Bitmap src = sample();
        Bitmap mosaic = PhotoProcessing.createMosaic(src, 2);
        assertNotSame(src, mosaic);
        int block = mosaic.getPixel(0, 0);
        // three red pixels and one green: r = 3 * 255 / 4, g = 255 / 4
        assertEquals(Color.argb(255, 191, 63, 0), block);
        assertEquals(block, mosaic.getPixel(1, 1));
        assertEquals(Color.BLUE, mosaic.getPixel(3, 0));
        assertEquals(Color.GREEN, src.getPixel(0, 0));
        assertEquals(Color.RED, src.getPixel(1, 1));
    }

    @Test
    public void blurSpreadsAPixelInPlaceAndKeepsTransparency() {
        Bitmap b = Bitmap.createBitmap(15, 15, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        b.setPixel(7, 7, Color.WHITE);
        b.setPixel(0, 0, Color.TRANSPARENT);
        PhotoProcessing.applyBlur(b, 2);
        int centre = Color.red(b.getPixel(7, 7));
        int near = Color.red(b.getPixel(8, 7));
        assertTrue(centre > 0 && centre < 255);
        assertTrue(near > 0 && near <= centre);
        assertEquals(0, Color.red(b.getPixel(14, 14)));
        assertTrue(Color.alpha(b.getPixel(0, 0)) < 255);
    }

    @Test
    public void rotateTurnsClockwise() {
        Bitmap src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        src.setPixel(0, 0, Color.RED);
        Bitmap r90 = PhotoProcessing.rotate(src, 90);
        assertEquals(2, r90.getWidth());
        assertEquals(4, r90.getHeight());
        // the top-left corner goes to the top-right
        assertEquals(Color.RED, r90.getPixel(1, 0));
        assertEquals(Color.RED, PhotoProcessing.rotate(src, 180).getPixel(3, 1));
        assertEquals(Color.RED, PhotoProcessing.rotate(src, 270).getPixel(0, 3));
    }
}
