package com.cyvelor.savedimages;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * Keeps one FileListLiveData for the view model's lifetime, so it outlives configuration changes.
 */
public class FileListViewModel extends AndroidViewModel {
    private static final String TAG = "FileListViewModel";

    @NonNull
    protected final FileListLiveData fileList;

    public FileListViewModel(@NonNull Application application) {
        super(application);

        fileList = new FileListLiveData(application);
    }

    public FileListLiveData getFileList() {
        return fileList;
    }
}
