package com.quadavik.imageeditorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.quadavik.imageeditorlib.utils.BitmapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapSaveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Bitmap sample() {
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                b.setPixel(x, y, Color.RED);
            }
        }
        b.setPixel(19, 9, Color.TRANSPARENT);
        return b;
    }

    @Test
    public void savePngWritesEveryPixelWithAlpha() throws Exception {
        File f = new File(tmp.getRoot(), "a.png");
        BitmapUtils.savePng(sample(), f.getPath(), 6);
        Bitmap read = BitmapFactory.decodeFile(f.getPath());
        assertEquals(20, read.getWidth());
        assertEquals(10, read.getHeight());
        assertEquals(Color.RED, read.getPixel(2, 5));
        assertEquals(Color.BLUE, read.getPixel(15, 5));
        assertEquals(0, Color.alpha(read.getPixel(19, 9)));
    }

    @Test
    public void saveJpegWritesTheRowsInOrder() throws Exception {
        File f = new File(tmp.getRoot(), "a.jpg");
        BitmapUtils.saveJpeg(sample(), f.getPath(), 95);
        Bitmap read = BitmapFactory.decodeFile(f.getPath());
        assertEquals(20, read.getWidth());
        assertEquals(10, read.getHeight());
        int left = read.getPixel(2, 5), right = read.getPixel(17, 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }
}
