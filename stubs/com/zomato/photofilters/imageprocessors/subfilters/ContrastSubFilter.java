package com.zomato.photofilters.imageprocessors.subfilters;

/** Stand-in for Zomato AndroidPhotoFilters' ContrastSubFilter (not served, native core): scales R, G, B about mid-grey. */
public class ContrastSubFilter extends PixelSubFilter {
    private float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void apply(int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = Math.round(((rgb[i] / 255f - 0.5f) * contrast + 0.5f) * 255f);
        }
    }
}
