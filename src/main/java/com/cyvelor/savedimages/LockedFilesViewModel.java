package com.cyvelor.savedimages;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * Keeps one FileListLiveData for the view model's lifetime, so it outlives configuration changes.
 */
public class LockedFilesViewModel extends AndroidViewModel {
    private static final String TAG = "LockedFilesViewModel";

    @NonNull
    protected final FileListLiveData lockedFiles;

    public LockedFilesViewModel(@NonNull Application application) {
        super(application);

        lockedFiles = new FileListLiveData(application);
    }

    public FileListLiveData getLockedFiles() {
        return lockedFiles;
    }
}
