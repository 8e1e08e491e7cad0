package com.cyvelor.savedimages;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * Cursor view model whose query comes from MediaQueryViewModel. The fragment uses it under scoped
 * storage.
 */
public class MediaViewModel extends BaseCursorViewModel<MediaQueryViewModel>
{
    public MediaViewModel(@NonNull Application application)
    {
        super(application);
    }

    @NonNull
    @Override
    protected MediaQueryViewModel createData(@NonNull Application application)
    {
        return new MediaQueryViewModel(application);
    }
}
