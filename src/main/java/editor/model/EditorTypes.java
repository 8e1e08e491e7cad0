/*
 * Groups editor constants: one level cap and nested enums naming adjustments, effect kinds per
 * shape, shape tools, brush size kinds and color channels.
 */
package editor.model;

public class EditorTypes {
    public static final int MAX_LEVEL = 5;

    public enum AdjustmentType {
        BRIGHTNESS, CONTRAST, COLOR_OVERLAY, SATURATION, CURVES
    }

    public enum EffectType {
        PAINT, MOSAIC, BLUR
    }

    public enum RectangleEffectType {
        PAINT_RECTANGLE, MOSAIC_RECTANGLE, BLUR_RECTANGLE
    }

    /**
     * Polygon and star types add a crop option that the rectangle types lack.
     */
    public enum PolygonEffectType {
        CROP_POLYGON, PAINT_POLYGON, MOSAIC_POLYGON, BLUR_POLYGON
    }

    public enum StarEffectType {
        CROP_STAR, PAINT_STAR, MOSAIC_STAR, BLUR_STAR
    }

    public enum ShapeTool {
        NONE, BRUSH, RECTANGLE, CIRCLE, POLYGON, STAR, HEART, ARROW, ERASER_FOREGROUND, ERASER_ALL
    }

    public enum BrushSize {
        PAINT_BRUSH_SIZE, MOSAIC_BRUSH_SIZE, BLUR_BRUSH_SIZE, ERASER_SIZE
    }

    public enum ColorChannel {
        RGB, RED, GREEN, BLUE
    }

    public enum MosaicOrBlur {
        MOSAIC, BLUR
    }
}
