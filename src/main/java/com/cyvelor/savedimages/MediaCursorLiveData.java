package com.cyvelor.savedimages;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

/**
 * The cursor of one MediaStore query, as LiveData. The subclass names the query; reload() runs it
 * and delivers the new cursor. Nothing is queried before the first reload().
 */
public abstract class MediaCursorLiveData extends LiveData<Cursor>
{
    protected final Application application;

    public MediaCursorLiveData(@NonNull Application application)
    {
        this.application = application;
    }

    public abstract String[] getProjection();

    public abstract String getSelection();

    public abstract String[] getSelectionArgs();

    public abstract String getSortOrder();

    public abstract Uri getContentUri();

    public void reload()
    {
        Cursor old = getValue();
        setValue(application.getContentResolver().query(getContentUri(), getProjection(), getSelection(),
                getSelectionArgs(), getSortOrder()));
        // Active observers have already swapped to the new cursor, so the old one is no longer read.
        if (old != null && hasActiveObservers())
            old.close();
    }
}
