package com.quadavik.imageeditorlib.utils;

import android.content.res.Resources;

/** dp to pixel conversion with the system display density, truncated like EditorDimens. */
public class DimensionUtils {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }
}
