package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Stand-in for Zomato AndroidPhotoFilters' ColorOverlaySubFilter (not served, native core): adds
 * depth x colour (channels 0..1) to R, G, B.
 */
public class ColorOverlaySubFilter extends PixelSubFilter {
    private int depth;
    private float red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        setParam(depth, red, green, blue);
    }

    public void setParam(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    void apply(int[] rgb) {
        rgb[0] += (int) (depth * red);
        rgb[1] += (int) (depth * green);
        rgb[2] += (int) (depth * blue);
    }
}
