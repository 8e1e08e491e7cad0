/*
 * Gives subclasses a view model that owns one cursor-carrying live data object, built once through
 * createData, and closes the cursor it holds when the view model is cleared.
 */
package com.cyvelor.savedimages;

import android.app.Application;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public abstract class BaseCursorViewModel<D extends MediaCursorLiveData> extends AndroidViewModel {
    private static final String TAG = "CursorViewModel";

    @NonNull
    protected final D cursorData;

    public BaseCursorViewModel(@NonNull Application application) {
        super(application);

        // createData runs inside the base constructor, before any subclass field initializers, so
        // implementations cannot rely on subclass fields.
        cursorData = createData(application);
    }

    @NonNull
    protected abstract D createData(@NonNull Application application);

    public D getCursorData() {
        return cursorData;
    }

    @Override
    protected void onCleared() {
        // getValue is null until a value is set, and then nothing is closed.
        Cursor cursor = cursorData.getValue();
        if ((cursor != null)) {
            cursor.close();
        }
    }
}
