package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.geometry.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Zomato AndroidPhotoFilters' ToneCurveSubFilter (not served, native core): each knot
 * set (x = input, y = output, 0..255; null = straight line) becomes a 256-entry lookup table along
 * a natural cubic spline; the RGB table applies to all channels, then the red, green, blue tables.
 */
public class ToneCurveSubFilter extends PixelSubFilter {
    private Point[] rgbKnots, redKnots, greenKnots, blueKnots;
    private int[] rgb, r, g, b;

    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        setParam(rgbKnots, redKnots, greenKnots, blueKnots);
    }

    /** New knots; the tables are rebuilt on the next process. */
    public void setParam(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        this.rgbKnots = rgbKnots;
        this.redKnots = redKnots;
        this.greenKnots = greenKnots;
        this.blueKnots = blueKnots;
        rgb = null;
    }

    @Override
    void apply(int[] c) {
        if (rgb == null) {
            rgb = lookupTable(rgbKnots);
            r = lookupTable(redKnots);
            g = lookupTable(greenKnots);
            b = lookupTable(blueKnots);
        }
        c[0] = r[rgb[c[0]]];
        c[1] = g[rgb[c[1]]];
        c[2] = b[rgb[c[2]]];
    }

    /** The 256 outputs of the spline through the knots, clamped to 0..255. */
    static int[] lookupTable(Point[] knots) {
        List<Point> pts = new ArrayList<>();
        if (knots != null) {
            Point[] sorted = knots.clone();
            Arrays.sort(sorted, Comparator.comparingDouble(p -> p.x));
            for (Point p : sorted) {
                if (pts.isEmpty() || p.x > pts.get(pts.size() - 1).x) {
                    pts.add(p);
                }
            }
        }
        if (pts.size() < 2) {
            pts = Arrays.asList(new Point(0, 0), new Point(255, 255));
        }
        int n = pts.size();
        double[] x = new double[n], y = new double[n], m = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = pts.get(i).x;
            y[i] = pts.get(i).y;
        }
        // second derivatives of the natural spline (tridiagonal system, m[0] = m[n-1] = 0)
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double p = sig * m[i - 1] + 2;
            m[i] = (sig - 1) / p;
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        m[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) {
            m[k] = m[k] * m[k + 1] + u[k];
        }
        int[] table = new int[256];
        int k = 0;
        for (int v = 0; v < 256; v++) {
            double out;
            if (v <= x[0]) {
                out = y[0];
            } else if (v >= x[n - 1]) {
                out = y[n - 1];
            } else {
                while (v > x[k + 1]) k++;
                double h = x[k + 1] - x[k];
                double a = (x[k + 1] - v) / h, bb = (v - x[k]) / h;
                out = a * y[k] + bb * y[k + 1] + ((a * a * a - a) * m[k] + (bb * bb * bb - bb) * m[k + 1]) * h * h / 6;
            }
            table[v] = clamp((int) Math.round(out));
        }
        return table;
    }
}
