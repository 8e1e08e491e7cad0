package com.quadavik.imageeditorlib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Static drawing helpers. Most shape methods call fitToSquare, which changes the caller's rect in
 * place, so callers must not rely on the rect keeping its size afterwards.
 */
public class ShapeDrawUtils {
    private static final int WHITE_COLOR = 0xFFFFFFFF;
    private static final String SEMI_WHITE_COLOR = "#AAFFFFFF";
    public static final int SHADOW_COLOR = 0xB0550000;
    private static final float SMALL_STROKE_WIDTH = 3f;
    private static final float LARGE_STROKE_WIDTH = 5f;
    private static final float HAIRLINE_WIDTH = 1f;

    /**
     * The shaft covers the middle half of the height, and the head is 0.7 × height long. For rect
     * 0,0,100,40 the shaft runs from y=10 to y=30 and the head starts at x=72. Nothing is drawn
     * when paint is null.
     */
    public static void drawArrow(Canvas canvas, RectF rect, Paint paint) {
        if (paint!=null) {
            Path path = new Path();
            path.moveTo(rect.left, rect.centerY() - rect.height() / 4);
            path.lineTo(rect.right - rect.height() * 0.7f, rect.centerY() - rect.height() / 4);
            path.lineTo(rect.right - rect.height() * 0.7f, rect.top);
            path.lineTo(rect.right, rect.centerY());
            path.lineTo(rect.right - rect.height() * 0.7f, rect.bottom);
            path.lineTo(rect.right - rect.height() * 0.7f, rect.centerY() + rect.height() / 4);
            path.lineTo(rect.left, rect.centerY() + rect.height() / 4);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static void drawHeart(Canvas canvas, RectF rect, Paint paint) {
        canvas.save();
        // convert non square bounds to square for proper heart drawing
        Matrix matrix = new Matrix();
        // After this the rect is square around the same center, and the matrix squashes it back to
        // the original proportions.
        fitToSquare(rect, matrix);

        Path path = new Path();

        float width = rect.width();
        float height = rect.height();
        //Start at the dip between the two upper lobes of the heart.
        path.moveTo(width/2f, height/5f);

        // Define the upper-left lobe of the heart shape
        path.cubicTo(5f*width/14f, 0f, 0f, height/15f,  width/28f, 2f*height/5f);

        //Continue down the left side to the bottom tip.
        path.cubicTo(width/14f, 2f*height/3f, 3f*width/7f, 5f*height/6f, width/2f, height);

        //Go up the right side from the bottom tip.
        path.cubicTo(4f*width/7f, 5f*height/6f, 13f*width/14f, 2f*height/3f, 27f*width/28f, 2f*height/5f);

        //Define the upper-right lobe back to the starting point.
        path.cubicTo(width, height/15f, 9f*width/14f, 0f, width/2f, height/5f);

        // offset to proper area
        path.offset(rect.left, rect.top);

        // The matrix is applied after the path is built because the path uses the squared rect's
        // coordinates. The save/restore pair keeps this scale off the caller's canvas.
        canvas.concat(matrix);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * When paint is non-null, sides must be at least 1. Zero makes xPoints empty, so xPoints[0]
     * throws, and a negative value throws while allocating. The circle is drawn whatever sides is.
     */
    public static void drawPolygonWithCircle(Canvas canvas, RectF rect, Paint paint, int sides, Paint strokePaint) {
        canvas.save();
        Matrix matrix = new Matrix();
        fitToSquare(rect, matrix);
        canvas.concat(matrix);

        float centerX = rect.centerX();
        float centerY = rect.centerY();
        // Half the squared side, so every vertex lies on the circle inscribed in the square.
        double radius = rect.height()/2;


        if (paint!=null) {
            // Angle between consecutive vertices.
            double angle = (Math.PI * 2) / sides;

            double[] xPoints = new double[sides];
            double[] yPoints = new double[sides];
            // start at 12 o'clock
            double start = Math.PI * 3 / 2.0;

            for (int i = 0; i < sides; i++) {
                // find the next point along a virtual circle.
                // Angle is ever increased, because each time through the loop a new point
                // is being specified.
                double nextAngle = (start + i * angle);
                // Use sine and cosine, respectively, to calculate each vertex of the shape.
                xPoints[i] = centerX + Math.cos(nextAngle) * radius;
                yPoints[i] = centerY + Math.sin(nextAngle) * radius;
            }

            //Connect the points to form the shape.
            Path path = new Path();
            // Move Path to initial coordinates.
            path.moveTo((float) xPoints[0], (float) yPoints[0]);

            for (int i = 1; i < sides; i++) {
                // Consecutively draw lines between each vertex.
                path.lineTo((float) xPoints[i], (float) yPoints[i]);
            }
            // Close the Path
            path.close();


            canvas.drawPath(path, paint);
        }
        if (strokePaint!=null) {
            canvas.drawCircle(centerX, centerY, (float) radius, strokePaint);
        }
        canvas.restore();
    }

    /**
     * Squares the rect the same way fitToSquare does. imageRect is overwritten with the squared
     * bounds.
     */
    public static void drawDrawableSquare(Canvas canvas, RectF rect, Paint paint, Drawable drawable, Rect imageRect) {
        canvas.save();
        Matrix matrix = new Matrix();
        // convert non square bounds to square for proper shape drawing
        if (rect.width()>rect.height()) {
            matrix.setScale(1.0f, rect.height()/rect.width(), rect.centerX(), rect.centerY());
            rect.top -= (rect.width() - rect.height())/2.0f;
            rect.bottom = rect.top + rect.width();
        } else {
            matrix.setScale(rect.width()/rect.height(), 1.0f, rect.centerX(), rect.centerY());
            rect.left -= (rect.height() - rect.width())/2.0f;
            rect.right = rect.left + rect.height();
        }
        canvas.concat(matrix);
        // The int casts truncate toward zero, so the drawable bounds can be up to one pixel off
        // the float rect.
        imageRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        drawable.setBounds(imageRect);
        // Drawing into a layer makes the paint's alpha and blending apply to the drawable as a
        // whole.
        int count = canvas.saveLayer(rect, paint);
        drawable.draw(canvas);
        canvas.restoreToCount(count);
        canvas.restore();
    }
    /**
     * points must be at least 1, as in drawPolygonWithCircle, and paint must not be null. Inner
     * vertices sit halfway between outer ones at radius × radiusRatio. With 5 points, outer
     * vertices fall every 72° and inner ones 36° later. Radius 50 with ratio 0.5 gives an inner
     * radius of 25.
     */
    public static void drawStarBurst(Canvas canvas, RectF rect, Paint paint,
                                     int points, float radiusRatio, Paint strokePaint) {
        canvas.save();
        // Angle between consecutive outer points.
        double pointAngle = (Math.PI * 2) / (double) points;

        double innerPointAngle = pointAngle / 2.0f;

        double[] xPoints = new double[points];
        double[] yPoints = new double[points];
        double[] xInnerPoints = new double[points];
        double[] yInnerPoints = new double[points];

        // start at 12 o'clock
        double start = Math.PI * 3 / 2.0;


        Matrix matrix = new Matrix();
        fitToSquare(rect, matrix);

        float centerX = rect.centerX();
        float centerY = rect.centerY();
        double radius = rect.height()/2;

        double innerRadius = radius * radiusRatio;

        for (int i = 0; i < points; i++) {
            // find the next point along a virtual circle.
            double angle = start + i * pointAngle;
            double nextAngle = angle;
            // Use sine and cosine, respectively, to calculate each vertex of the shape.
            xPoints[i] = centerX + Math.cos(nextAngle) * radius;
            yPoints[i] = centerY + Math.sin(nextAngle) * radius;
            // calculate inner points between the outer points
            nextAngle = angle + innerPointAngle;

            // Use sine and cosine, respectively, to calculate each vertex of the shape.
            xInnerPoints[i] = centerX + Math.cos(nextAngle) * innerRadius;
            yInnerPoints[i] = centerY + Math.sin(nextAngle) * innerRadius;
        }

        //Connect the points to form the shape.
        Path path = new Path();
        // Move Path to initial coordinates.
        path.moveTo((float) xPoints[0], (float) yPoints[0]);
        path.lineTo((float) xInnerPoints[0], (float) yInnerPoints[0]);

        for (int i = 1; i < points; i++) {
            // Consecutively draw lines between each vertex.
            path.lineTo((float) xPoints[i], (float) yPoints[i]);
            path.lineTo((float) xInnerPoints[i], (float) yInnerPoints[i]);
        }
        // Close the Path
        path.close();

        // The path is built in squared-rect coordinates, so the matrix must be applied before
        // drawing.
        canvas.concat(matrix);
        canvas.drawPath(path, paint);
        if (strokePaint!=null) {
            canvas.drawCircle(centerX, centerY, (float) radius, strokePaint);
        }
        canvas.restore();
    }

    /**
     * Both getters return dp values, not pixels.
     */
    public static float getLargeStrokeWidth() {
        return LARGE_STROKE_WIDTH;
    }

    public static float getSmallStrokeWidth() {
        return SMALL_STROKE_WIDTH;
    }


    /**
     * The scale ratio and center are taken before the rect is changed, since they need the
     * original size. Example: 0,0,200,100 becomes 0,-50,200,150, and a y-scale of 0.5 about
     * (100,50) maps it back to 0..100. A rect with zero width and height gives 0/0, which is NaN.
     */
    public static void fitToSquare(RectF rect, Matrix matrix) {
        if (rect.width()>rect.height()) {
            matrix.setScale(1.0f, rect.height()/rect.width(), rect.centerX(), rect.centerY());
            rect.top -= (rect.width() - rect.height()) / 2.0f;
            rect.bottom = rect.top + rect.width();
        } else {
            matrix.setScale(rect.width()/rect.height(), 1.0f, rect.centerX(), rect.centerY());
            rect.left -= (rect.height() - rect.width()) / 2.0f;
            rect.right = rect.left + rect.height();
        }
    }

    public static Paint createShadowPaint(Context context) {
        Paint paint = new Paint();
        // Default FILL style, so this fills shapes.
        paint.setColor(SHADOW_COLOR);
        return paint;
    }


    public static Paint createAccentStrokePaint(Context context) {
        // The stroke width is converted from dp to pixels using the display density.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SMALL_STROKE_WIDTH, context.getResources().getDisplayMetrics());
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(SEMI_WHITE_COLOR));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }
    public static Paint createWhiteStrokePaint(Context context) {
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LARGE_STROKE_WIDTH, context.getResources().getDisplayMetrics());
        Paint paint = new Paint();
        paint.setColor(WHITE_COLOR);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }
    /**
     * This width is in raw pixels, not density-scaled. The style stays the default FILL.
     */
    public static Paint createHairlinePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(SEMI_WHITE_COLOR));
        paint.setStrokeWidth(HAIRLINE_WIDTH);
        return paint;
    }
    public static Paint createBlackStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(SMALL_STROKE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

}
