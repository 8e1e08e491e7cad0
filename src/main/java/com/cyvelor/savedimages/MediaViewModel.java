package com.cyvelor.savedimages;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * Cursor view model whose query comes from SavedFilesCursorLiveData. The fragment uses it under scoped
 * storage.
 */
public class MediaViewModel extends BaseCursorViewModel<SavedFilesCursorLiveData>
{
    public MediaViewModel(@NonNull Application application)
    {
        super(application);
    }

    @NonNull
    @Override
    protected SavedFilesCursorLiveData createData(@NonNull Application application)
    {
        return new SavedFilesCursorLiveData(application);
    }
}
