package com.cyvelor.screenshot.utils;

import android.view.animation.Interpolator;

/**
 * Output stays in 0..1: input 0 gives 1, 0.25 gives 0, 0.5 and 1 give 1.
 */
public class ShrinkInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // Two full cosine periods over the input range
        return (float)((Math.cos(input * 12.566370614359172) + 1.0) / 2.0);
    }
}
