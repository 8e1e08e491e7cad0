package com.cyvelor.screenshot;

import android.os.FileObserver;

public class MyFileObserver extends FileObserver{
    boolean mDirExist = false;
    public MyFileObserver(String path) {
        // Only entries created inside the watched path trigger onEvent.
        super(path, FileObserver.CREATE);
    }

    @Override
    public void onEvent(int event, String path) {
    }
}
