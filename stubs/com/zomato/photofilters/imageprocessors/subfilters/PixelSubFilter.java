package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Part of the stand-in for Zomato AndroidPhotoFilters (not served, native core): the subfilters
 * change each pixel's R, G, B in place (alpha kept); the tag defaults to the class's toString().
 */
abstract class PixelSubFilter implements SubFilter {
    private Object tag = getClass().toString();

    /** Writes the new r, g, b of one pixel into rgb. */
    abstract void apply(int[] rgb);

    @Override
    public Bitmap process(Bitmap inputImage) {
        int w = inputImage.getWidth();
        int h = inputImage.getHeight();
        int[] px = new int[w * h];
        int[] rgb = new int[3];
        inputImage.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            rgb[0] = (c >> 16) & 0xff;
            rgb[1] = (c >> 8) & 0xff;
            rgb[2] = c & 0xff;
            apply(rgb);
            px[i] = (c & 0xff000000) | clamp(rgb[0]) << 16 | clamp(rgb[1]) << 8 | clamp(rgb[2]);
        }
        inputImage.setPixels(px, 0, w, 0, 0, w, h);
        return inputImage;
    }

    static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
