/*
 * Loads each drawable from resources once and returns that same object for every later request of
 * its id, through one cache shared by the whole app and created on first use.
 */
package com.quadavik.imageeditorlib;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class DrawableCache {
    Context context;
    //drawables already loaded, keyed by resource id
    Map<Integer, Drawable> drawables = new HashMap<>();
    private static DrawableCache instance = null;

    private DrawableCache(Context c){
        this.context = c;
    }

    public static DrawableCache getInstance(Context c){
        if(instance == null){
            // Only the first caller's context is kept; any context passed to later calls is not
            // used.
            instance = new DrawableCache(c);
        }
        return instance;
    }

    public Drawable getDrawable(int id){
        if(drawables.containsKey(id)){
            return drawables.get(id);
        }
        Drawable drawable =  context.getResources().getDrawable(id);
        drawables.put(id, drawable);
        return drawable;
    }
}
