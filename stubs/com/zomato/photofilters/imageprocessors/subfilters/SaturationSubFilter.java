package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Stand-in for Zomato AndroidPhotoFilters' SaturationSubFilter (not served, native core): multiplies
 * the HSL saturation by the level (1 unchanged, 0 grey).
 */
public class SaturationSubFilter extends PixelSubFilter {
    private float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    @Override
    void apply(int[] rgb) {
        float r = rgb[0] / 255f, g = rgb[1] / 255f, b = rgb[2] / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2;
        float d = max - min;
        if (d == 0) {
            return;
        }
        float s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
        float h;
        if (max == r) {
            h = (g - b) / d + (g < b ? 6 : 0);
        } else if (max == g) {
            h = (b - r) / d + 2;
        } else {
            h = (r - g) / d + 4;
        }
        h /= 6;
        s = Math.max(0, Math.min(1, s * level));
        float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
        float p = 2 * l - q;
        rgb[0] = Math.round(hue(p, q, h + 1f / 3) * 255);
        rgb[1] = Math.round(hue(p, q, h) * 255);
        rgb[2] = Math.round(hue(p, q, h - 1f / 3) * 255);
    }

    private static float hue(float p, float q, float t) {
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1f / 6) return p + (q - p) * 6 * t;
        if (t < 1f / 2) return q;
        if (t < 2f / 3) return p + (q - p) * (2f / 3 - t) * 6;
        return p;
    }
}
