package com.velnonia.nativephotoprocessor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;

/**
 * The editor's image processing: mosaic, blur, rotation, PNG scanlines and a line-by-line JPEG
 * writer, on the pixels of ARGB bitmaps.
 */
public class PhotoProcessing {
    private static Bitmap jpegBitmap;
    private static int[] jpegLine;
    private static String jpegFileName;
    private static int jpegQuality;

    /** Returns a new bitmap of src's size made of size x size blocks of their average colour; src is untouched. */
    public static Bitmap createMosaic(Bitmap src, int size) {
        int w = src.getWidth();
        int h = src.getHeight();
        int block = Math.max(1, size);
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                int ex = Math.min(bx + block, w);
                int ey = Math.min(by + block, h);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = px[y * w + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                int n = (ex - bx) * (ey - by);
                int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        px[y * w + x] = avg;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    /** Blurs the mutable bitmap in place with three box-blur passes of the given radius; returns it. */
    public static Bitmap applyBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] px = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(px, tmp, w, h, radius, true);
            boxBlur(tmp, px, w, h, radius, false);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            for (int i = 0; i < len; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(len - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int c = src[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                dst[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** Returns a new bitmap turned clockwise by degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Fills a PNG scanline (R, G, B[, A] per pixel) with row `row` of the ARGB pixels. */
    public static void handleOneLine(int[] scanline, int[] argb, int width, int row, int cols) {
        int channels = scanline.length / cols;
        for (int x = 0; x < cols; x++) {
            int c = argb[row * width + x];
            int i = x * channels;
            scanline[i] = (c >> 16) & 0xff;
            scanline[i + 1] = (c >> 8) & 0xff;
            scanline[i + 2] = c & 0xff;
            if (channels > 3) {
                scanline[i + 3] = c >>> 24;
            }
        }
    }

    /** Starts a JPEG of width x height for fileName; rows follow through writeJPEGLine. */
    public static void initJPEG(int width, int height, String fileName, int quality) {
        jpegBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        jpegLine = new int[width];
        jpegFileName = fileName;
        jpegQuality = quality;
    }

    public static void writeJPEGLine(Bitmap bitmap, int row) {
        int width = jpegBitmap.getWidth();
        bitmap.getPixels(jpegLine, 0, width, 0, row, width, 1);
        jpegBitmap.setPixels(jpegLine, 0, width, 0, row, width, 1);
    }

    /** Encodes the collected rows into the file and frees them. */
    public static void releaseJPEG() throws Exception {
        try (FileOutputStream out = new FileOutputStream(jpegFileName)) {
            jpegBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        } finally {
            jpegBitmap.recycle();
            jpegBitmap = null;
            jpegLine = null;
            jpegFileName = null;
        }
    }
}
