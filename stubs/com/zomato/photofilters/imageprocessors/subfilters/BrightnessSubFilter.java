package com.zomato.photofilters.imageprocessors.subfilters;

/** Stand-in for Zomato AndroidPhotoFilters' BrightnessSubFilter (not served, native core): adds a value to R, G, B. */
public class BrightnessSubFilter extends PixelSubFilter {
    private int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    @Override
    void apply(int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += brightness;
        }
    }
}
