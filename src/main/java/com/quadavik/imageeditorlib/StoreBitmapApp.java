/*
 * Application base class whose subclasses must store and return one Bitmap.
 */
package com.quadavik.imageeditorlib;

import android.app.Application;
import android.graphics.Bitmap;

public abstract class StoreBitmapApp extends Application {
    public abstract void setStoredBitmap(Bitmap storedBitmap);
    public abstract Bitmap getStoredBitmap();
}
