package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Zomato AndroidPhotoFilters' Filter (the library is not served and has a native core):
 * runs its subfilters in the order they were added.
 */
public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    public void clearSubFilters() {
        subFilters.clear();
    }

    /** A copy of the subfilter list, as the library returns. */
    public List<SubFilter> getSubFilters() {
        return new ArrayList<>(subFilters);
    }

    public SubFilter getSubFilterByTag(String tag) {
        for (SubFilter subFilter : subFilters) {
            if (tag.equals(subFilter.getTag())) {
                return subFilter;
            }
        }
        return null;
    }

    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap outputImage = inputImage;
        if (outputImage != null) {
            for (SubFilter subFilter : subFilters) {
                outputImage = subFilter.process(outputImage);
            }
        }
        return outputImage;
    }
}
