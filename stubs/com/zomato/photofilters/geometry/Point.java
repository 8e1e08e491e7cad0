package com.zomato.photofilters.geometry;

/** Stand-in for Zomato AndroidPhotoFilters' Point (the library is not served and has a native core). */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
