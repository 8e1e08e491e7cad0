/*
 * Publishes the absolute paths of media files in the saved-files directory as LiveData, newest
 * first. Construction starts a load, and each loadFiles call starts another after cancelling the
 * one still running. A FileListLoader AsyncTask scans and filters the directory on the shared
 * thread pool, then hands the list back through setValue on the main thread. The context and owner
 * are held by SoftReference: a load whose context is gone posts an empty list, and one whose owner
 * is gone posts nothing.
 */
package com.cyvelor.savedimages;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListLiveData extends MutableLiveData<List<String>>
{
    FileListLoader loader;
    SoftReference<Context> contextRef;
    Context getAppContext()
    {
        if (contextRef != null)
            return contextRef.get();
        return null;
    }

    public FileListLiveData(Context context)
    {
        contextRef = new SoftReference<>(context);
        loadFiles();
    }

    public void loadFiles()
    {
        if (loader != null)
        {
            // AsyncTask sends a cancelled task's result to onCancelled instead of onPostExecute,
            // so an older, slower scan cannot overwrite a newer list.
            loader.cancel(true);
            loader = null;
        }
        loader = new FileListLoader(this);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class FileListLoader extends AsyncTask<Void, Void, List<String>>
    {
        /**
         * Sorts newest first: lastModified 2000 against 1000 compares as -1, so the 2000 file
         * comes first. A vanished file reads 0 and sorts last, and a stable sort keeps ties in
         * listing order.
         */
        private class ModifiedTimeComparator implements Comparator<String>
        {
            @Override
            public int compare(String fileName1, String fileName2)
            {
                File file1 = new File(fileName1);
                File file2 = new File(fileName2);
                if (file1.lastModified() > file2.lastModified())
                    return -1;
                else
                    if (file1.lastModified() < file2.lastModified())
                        return 1;
                    else
                        return 0;
            }
        }

        private SoftReference<FileListLiveData> ownerRef;
        public FileListLoader(FileListLiveData owner)
        {
            ownerRef = new SoftReference<>(owner);
        }

        @Override
        protected List<String> doInBackground(Void... voids)
        {
            List<String> files = new ArrayList<String>();
            FileListLiveData owner = ownerRef.get();
            if (owner == null) return files;
            Context context = owner.getAppContext();
            if (context == null) return files;
            String dirName = AppPreferences.getSavedFilesDir(context);
            if (dirName == null)
                return files;
            File savedDir = new File(dirName);
            // A plain file at the directory path is removed so mkdirs can create the directory;
            // when nothing exists, delete just fails.
            if (!savedDir.isDirectory())
                savedDir.delete();
            if (!savedDir.exists())
                savedDir.mkdirs();
            // listFiles gives null on an I/O error or when the directory could not be made, which
            // yields an empty list.
            File[] list = savedDir.listFiles();
            if (list == null)
                return files;
            for (File file : list)
            {
                if (file == null || file.isDirectory())
                    continue;
                // skip files without a name.
                if (file.getName() == null)
                    continue;
                // Suffix checks are case-sensitive, and the flags are read again for each file.
                // With images-only on, "a.jpg" and "b.png" are kept, while "c.mp4" and "D.JPG" are
                // not.
                if (AppPreferences.isOnlyImages(context))
                {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith("png"))
                        files.add(file.getAbsolutePath());
                }
                else
                    if (AppPreferences.isOnlyVideos(context))
                    {
                        if (file.getName().endsWith(".mp4"))
                            files.add(file.getAbsolutePath());
                    }
                    else
                        if (file.getName().endsWith(".mp4") || file.getName().endsWith(".jpg") || file.getName().endsWith("png"))
                            files.add(file.getAbsolutePath());
            }
            Collections.sort(files, new ModifiedTimeComparator());

            return files;
        }
        /**
         * Returns the value of the first pair whose key equals n, ignoring case and skipping null
         * pairs or keys. Returns null for a null list or no match.
         */
        List<String> findPairValue(List<Pair<String, List<String>>> l, String n)
        {
            if (l == null)
                return null;
            for (Pair<String, List<String>> p : l)
            {
                if (p != null && p.first != null && p.first.equalsIgnoreCase(n))
                    return p.second;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result)
        {
            // Runs on the main thread, as setValue requires.
            FileListLiveData owner = ownerRef.get();
            if (owner != null)
                owner.setValue(result);
        }
    }
}
