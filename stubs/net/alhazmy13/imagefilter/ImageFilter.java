/*
 * Reads the bitmap's pixels into an array, builds the chosen filter's result in a copy of that
 * array, and writes the copy back into the same bitmap, with each output pixel keeping its input
 * alpha. Filters that read neighbouring pixels read the untouched source array, so the scan order
 * does not change their output. Options are read by position as Numbers, and only the neon
 * threshold, relief offset and sketch threshold have defaults. A missing required option, such as
 * OIL's radius, fails with an array index exception.
 */
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

/**
 * Stand-in for alhazmy13 ImageFilters (the library is not served and has a native core). Unlike
 * the library, applyFilter writes the result back into the bitmap it is given (and returns it);
 * alpha is kept. Options come boxed, as Numbers.
 */
public class ImageFilter {

    public enum Filter {
        GRAY, RELIEF, OIL, NEON, PIXELATE, TV, INVERT, OLD, LIGHT, HDR, SKETCH, MOTION_BLUR, GOTHAM
    }

    public static Bitmap applyFilter(Bitmap bitmap, Filter filter, Object... options) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = px.clone();
        switch (filter) {
            case GRAY: for (int i = 0; i < px.length; i++) out[i] = rgb(px[i], luma(px[i]), luma(px[i]), luma(px[i])); break;
            case INVERT: for (int i = 0; i < px.length; i++) out[i] = px[i] ^ 0x00ffffff; break;
            case OLD: for (int i = 0; i < px.length; i++) out[i] = sepia(px[i]); break;
            case GOTHAM: for (int i = 0; i < px.length; i++) out[i] = gotham(px[i]); break;
            case LIGHT: light(px, out, w, h, num(options, 0), num(options, 1), num(options, 2)); break;
            case NEON: neon(px, out, w, h, num(options, 0), num(options, 1), num(options, 2), options.length > 3 ? num(options, 3) : 110); break;
            case OIL: oil(px, out, w, h, (int) num(options, 0)); break;
            case PIXELATE: pixelate(px, out, w, h, Math.max(1, (int) num(options, 0))); break;
            case RELIEF: relief(px, out, w, h, options.length > 0 ? (int) num(options, 0) : 100); break;
            case SKETCH: sketch(px, out, w, h, options.length > 0 ? (int) num(options, 0) : 7); break;
            case TV: tv(px, out, w, h); break;
            case MOTION_BLUR: motionBlur(px, out, w, h, Math.max(1, (int) num(options, 0))); break;
            case HDR: hdr(px, out, w, h); break;
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static float num(Object[] options, int i) {
        return ((Number) options[i]).floatValue();
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }

    /** c's alpha with new r, g, b (clamped). */
    private static int rgb(int c, int r, int g, int b) {
        return (c & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int r(int c) { return (c >> 16) & 0xff; }
    private static int g(int c) { return (c >> 8) & 0xff; }
    private static int b(int c) { return c & 0xff; }

    private static int luma(int c) {
        return (int) (0.299 * r(c) + 0.587 * g(c) + 0.114 * b(c));
    }

    private static int sepia(int c) {
        int r = r(c), g = g(c), b = b(c);
        return rgb(c, (int) (.393 * r + .769 * g + .189 * b), (int) (.349 * r + .686 * g + .168 * b), (int) (.272 * r + .534 * g + .131 * b));
    }

    /** Darker, gamma 0.7, desaturated toward a cold blue, then more contrast. */
    private static int gotham(int c) {
        int[] ch = {r(c), g(c), b(c)};
        int[] blue = {0x3d, 0x4a, 0xe6};
        int l = 0;
        for (int i = 0; i < 3; i++) {
            double v = Math.max(0, ch[i] - 50) / 255.0;
            ch[i] = (int) (255 * Math.pow(v, 1 / 0.7));
        }
        l = (int) (0.299 * ch[0] + 0.587 * ch[1] + 0.114 * ch[2]);
        for (int i = 0; i < 3; i++) {
            double v = l + (ch[i] - l) * 0.2;
            v = v * 0.7 + blue[i] * l / 255.0 * 0.3;
            ch[i] = (int) ((v - 128) * 1.2 + 128);
        }
        return rgb(c, ch[0], ch[1], ch[2]);
    }

    private static void light(int[] px, int[] out, int w, int h, float cx, float cy, float radius) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double d = Math.hypot(x - cx, y - cy);
                if (d < radius) {
                    int c = px[y * w + x];
                    int add = (int) (150 * (1 - d / radius));
                    out[y * w + x] = rgb(c, r(c) + add, g(c) + add, b(c) + add);
                }
            }
        }
    }

    /** Sobel edges on grey above the threshold get the colour, the rest (1, 1, 1). */
    private static void neon(int[] px, int[] out, int w, int h, float r, float g, float b, float threshold) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int gx = grey(px, w, h, x + 1, y - 1) + 2 * grey(px, w, h, x + 1, y) + grey(px, w, h, x + 1, y + 1)
                        - grey(px, w, h, x - 1, y - 1) - 2 * grey(px, w, h, x - 1, y) - grey(px, w, h, x - 1, y + 1);
                int gy = grey(px, w, h, x - 1, y + 1) + 2 * grey(px, w, h, x, y + 1) + grey(px, w, h, x + 1, y + 1)
                        - grey(px, w, h, x - 1, y - 1) - 2 * grey(px, w, h, x, y - 1) - grey(px, w, h, x + 1, y - 1);
                int c = px[y * w + x];
                out[y * w + x] = Math.abs(gx) + Math.abs(gy) > threshold ? rgb(c, (int) r, (int) g, (int) b) : rgb(c, 1, 1, 1);
            }
        }
    }

    private static int grey(int[] px, int w, int h, int x, int y) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        return luma(px[y * w + x]);
    }

    /** Each channel takes the most frequent value in the 2r x 2r window around the pixel. */
    private static void oil(int[] px, int[] out, int w, int h, int radius) {
        if (radius <= 0) return;
        int[][] hist = new int[3][256];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius);
            for (int[] hh : hist) java.util.Arrays.fill(hh, 0);
            for (int x = -radius; x < w; x++) {
                // slide the window one column: drop x - radius, add x + radius
                for (int yy = y0; yy < y1; yy++) {
                    if (x - radius >= 0) count(hist, px[yy * w + x - radius], -1);
                    if (x + radius < w) count(hist, px[yy * w + x + radius], 1);
                }
                if (x < 0) continue;
                int[] best = new int[3];
                for (int ch = 0; ch < 3; ch++) {
                    for (int v = 1; v < 256; v++) {
                        if (hist[ch][v] > hist[ch][best[ch]]) best[ch] = v;
                    }
                }
                out[y * w + x] = rgb(px[y * w + x], best[0], best[1], best[2]);
            }
        }
    }

    private static void count(int[][] hist, int c, int n) {
        hist[0][r(c)] += n;
        hist[1][g(c)] += n;
        hist[2][b(c)] += n;
    }

    private static void pixelate(int[] px, int[] out, int w, int h, int size) {
        for (int by = 0; by < h; by += size) {
            for (int bx = 0; bx < w; bx += size) {
                int ex = Math.min(bx + size, w), ey = Math.min(by + size, h);
                long r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = px[y * w + x];
                        r += r(c); g += g(c); b += b(c);
                    }
                }
                int n = (ex - bx) * (ey - by);
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        out[y * w + x] = rgb(px[y * w + x], (int) (r / n), (int) (g / n), (int) (b / n));
                    }
                }
            }
        }
    }

    /** Sharpened, then each pixel minus the previous one in a column-major scan, plus the offset. */
    private static void relief(int[] px, int[] out, int w, int h, int offset) {
        int[] sharp = new int[px.length];
        convolve(px, sharp, w, h, new int[]{-1, -1, -1, -1, 9, -1, -1, -1, -1});
        int prev = sharp[0];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int c = sharp[y * w + x];
                out[y * w + x] = rgb(px[y * w + x], r(c) - r(prev) + offset, g(c) - g(prev) + offset, b(c) - b(prev) + offset);
                prev = c;
            }
        }
    }

    private static void sketch(int[] px, int[] out, int w, int h, int threshold) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = Math.abs(grey(px, w, h, x, y) - grey(px, w, h, x + 1, y + 1)) >= threshold ? 0 : 255;
                out[y * w + x] = rgb(px[y * w + x], v, v, v);
            }
        }
    }

    /** Per column, groups of four rows: their average shown as red, green, blue lines; the fourth row kept. */
    private static void tv(int[] px, int[] out, int w, int h) {
        for (int x = 0; x < w; x++) {
            for (int y = 0; y + 3 < h; y += 4) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    int c = px[(y + k) * w + x];
                    r += r(c); g += g(c); b += b(c);
                }
                out[y * w + x] = rgb(px[y * w + x], r / 4, 0, 0);
                out[(y + 1) * w + x] = rgb(px[(y + 1) * w + x], 0, g / 4, 0);
                out[(y + 2) * w + x] = rgb(px[(y + 2) * w + x], 0, 0, b / 4);
            }
        }
    }

    private static void motionBlur(int[] px, int[] out, int w, int h, int length) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int k = 0; k < length && x + k < w; k++, n++) {
                    int c = px[y * w + x + k];
                    r += r(c); g += g(c); b += b(c);
                }
                out[y * w + x] = rgb(px[y * w + x], r / n, g / n, b / n);
            }
        }
    }

    /** Overlay of the image with a slightly blurred copy, then sharpened. */
    private static void hdr(int[] px, int[] out, int w, int h) {
        int[] blur = new int[px.length];
        convolve(px, blur, w, h, new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1});
        int[] blend = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int o = px[i], s = blur[i];
            blend[i] = rgb(o, overlay(r(o), r(s)), overlay(g(o), g(s)), overlay(b(o), b(s)));
        }
        convolve(blend, out, w, h, new int[]{0, -1, 0, -1, 5, -1, 0, -1, 0});
    }

    private static int overlay(int o, int s) {
        double a = o / 255.0, b = s / 255.0;
        return (int) (255 * (b <= 0.5 ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b)));
    }

    /** 3x3 convolution (kernel normalised by its sum when positive), edges clamped. */
    private static void convolve(int[] px, int[] out, int w, int h, int[] k) {
        int sum = 0;
        for (int v : k) sum += v;
        int div = sum > 0 ? sum : 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int j = 0; j < 9; j++) {
                    int xx = Math.max(0, Math.min(w - 1, x + j % 3 - 1));
                    int yy = Math.max(0, Math.min(h - 1, y + j / 3 - 1));
                    int c = px[yy * w + xx];
                    r += k[j] * r(c); g += k[j] * g(c); b += k[j] * b(c);
                }
                out[y * w + x] = rgb(px[y * w + x], r / div, g / div, b / div);
            }
        }
    }
}
