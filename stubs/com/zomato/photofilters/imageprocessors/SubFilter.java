package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/** Stand-in for Zomato AndroidPhotoFilters' SubFilter (the library is not served and has a native core). */
public interface SubFilter {
    Bitmap process(Bitmap inputImage);

    Object getTag();

    void setTag(Object tag);
}
