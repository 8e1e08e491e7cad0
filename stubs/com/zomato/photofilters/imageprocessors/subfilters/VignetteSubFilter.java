/*
 * Darkens a bitmap's edges in place with a radial gradient at the set alpha; the context is
 * ignored, whereas the library loads its vignette drawable through it.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Stand-in for Zomato AndroidPhotoFilters' VignetteSubFilter (not served, native core): darkens the
 * edges with a radial gradient (clear centre, black corners) drawn at the given alpha 0..255.
 */
public class VignetteSubFilter implements SubFilter {
    private Object tag = getClass().toString();
    private int alpha;

    public VignetteSubFilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        float w = inputImage.getWidth(), h = inputImage.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(w / 2, h / 2, (float) Math.hypot(w, h) / 2,
                new int[]{0x00000000, 0x00000000, 0xFF000000}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        paint.setAlpha(alpha);
        new Canvas(inputImage).drawRect(0, 0, w, h, paint);
        return inputImage;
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
