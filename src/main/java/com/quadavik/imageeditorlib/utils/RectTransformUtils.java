/*
 * Static helpers that change Android rectangles and points in place: growing a rectangle downward
 * to fit another below it, moving a point or a rectangle's center around a pivot by an angle in
 * degrees, and scaling a rectangle about its center. Rect and RectF variants share the arithmetic,
 * but int results are truncated toward zero, and the RectF rotation also moves by whole-unit
 * offsets.
 */
package com.quadavik.imageeditorlib.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectTransformUtils {

    /**
     * Grows baseRect in place to fit addedRect below it after pad. Left and top stay put, right
     * widens only when addedRect is at least as wide, and bottom moves down by pad plus the larger
     * of addedRect's height and minWidth. Base (0,0,50,20), added 80x10, pad 4 and minWidth 15
     * give (0,0,80,39); null input changes nothing.
     */
    public static void growRect(Rect baseRect, Rect addedRect, int pad, int minWidth) {
        if (baseRect==null || addedRect==null) {
            return;
        }
        int left = baseRect.left;
        int top = baseRect.top;
        int right = baseRect.right;
        int bottom = baseRect.bottom;
        if (baseRect.width()<=addedRect.width()) {
            right = baseRect.left + addedRect.width();
        }
        bottom = baseRect.bottom + pad + Math.max(addedRect.height(), minWidth);
        baseRect.set(left, top, right, bottom);
    }
    
    public static void growRectF(RectF baseRect, RectF addedRect, int pad) {
        if (baseRect==null || addedRect==null) {
            return;
        }
        float left = baseRect.left;
        float top = baseRect.top;
        float right = baseRect.right;
        float bottom = baseRect.bottom;
        if (baseRect.width()<=addedRect.width()) {
            right = baseRect.left + addedRect.width();
        }
        bottom = baseRect.bottom + (pad + addedRect.height());
        baseRect.set(left, top, right, bottom);
    }
    /**
     * Rotates the point about (cX, cY); each coordinate is truncated toward zero by the int cast
     * before it is stored.
     */
    public static void rotatePoint(Point point, float cX, float cY, float angle) {
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        float cosf = (float) cos;
        float sinf = (float) sin;

        float xnew = (int)(((point.x - cX) * cosf) + cX - ((point.y - cY) * sinf));
        float ynew = (int)(cY + ((point.y - cY) * cosf) + ((point.x - cX) * sinf));

        point.x = (int) (xnew  );
        point.y = (int) (ynew  );

    }

    /**
     * Only the center is rotated around (cX, cY), and the rect then moves by the truncated
     * difference, keeping its size and staying axis-aligned. With pivot (0,0), center (10,0) and
     * 90 degrees, the center ends near (0,10), so positive angles turn +x toward +y.
     */
    public static void rotateRect(Rect boundsRect, float cX, float cY, float angle) {
        float dx = boundsRect.centerX() - cX;
        float dy = boundsRect.centerY() - cY;
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        float cosf = (float) cos;
        float sinf = (float) sin;
        float xnew = cX + (dx * cosf) - (dy * sinf);
        float ynew = cY + (dy * cosf) + (dx * sinf);

        boundsRect.offset((int) ( xnew - boundsRect.centerX()), (int) ( ynew - boundsRect.centerY()));
    }
    public static void rotateRectF(RectF boundsRect, float cX, float cY, float angle) {
        float dx = boundsRect.centerX() - cX;
        float dy = boundsRect.centerY() - cY;
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        float cosf = (float) cos;
        float sinf = (float) sin;
        float xnew = cX + (dx * cosf) - (dy * sinf);
        float ynew = cY + (dy * cosf) + (dx * sinf);

        boundsRect.offset((int) ( xnew - boundsRect.centerX()), (int) ( ynew - boundsRect.centerY()));
    }

    /**
     * Grows or shrinks about the center by half the size change on each side: width 100 at factor
     * 1.5 gives dx 25, so left drops by 25 and right gains 25.
     */
    public static void scaleRect(Rect rect, float mScaleFactor) {
        float oldx = rect.width();
        float oldy = rect.height();
        float newx = mScaleFactor*oldx;
        float newy = mScaleFactor*oldy;
        float dx = (newx-oldx)/2.0f;
        float dy = (newy-oldy)/2.0f;
        rect.left -= dx;
        rect.top -= dy;
        rect.right += dx;
        rect.bottom += dy;
    }

    public static void scaleRectF(RectF rect, float mScaleFactor) {
        float oldx = rect.width();
        float oldy = rect.height();
        float newx = mScaleFactor*oldx;
        float newy = mScaleFactor*oldy;
        float dx = (newx-oldx)/2.0f;
        float dy = (newy-oldy)/2.0f;
        rect.left -= dx;
        rect.top -= dy;
        rect.right += dx;
        rect.bottom += dy;
    }
}
