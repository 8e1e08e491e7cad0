/*
 * Wraps a path that is built from a move followed by quadratic curves or rectangles, then drawn
 * onto a canvas with a given paint; the stored last move point and whether any curve was added
 * decide what extendLine appends.
 */
package com.quadavik.imageeditorlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class StrokePath {
    float lastX;
    float lastY;
    Path path = new Path();
    boolean curved;

    public StrokePath() {
    }

    public void addRect(RectF rect){
      path.addRect(rect, Path.Direction.CCW);
    }

    public void reset(){
        path.reset();
    }

    public void draw(Canvas canvas, Paint paint){
        if(path != null){
            canvas.drawPath(path, paint);
        }
    }
    public boolean isCurved(){
      return curved;
    }

    public void moveTo(float x, float y) {
        // Remembered so extendLine can start its short segment from this point.
        lastX = x;
        lastY = y;
        path.moveTo(x, y);
    }

    public void curveTo(float x1, float y1, float x2, float y2) {
        curved = true;
        path.quadTo(x1, y1, x2, y2);
    }

    public void extendLine() {
        if(!curved){
            //a path without curves gets a tiny segment so a single point is still drawn
            path.lineTo(lastX, lastY + .1F);
        }
    }

}
