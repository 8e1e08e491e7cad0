/*
 * Copies a list of image files, given by path, into the shared MediaStore images collection under
 * DCIM/<folder>/ on a background thread. doInBackground walks the list and calls handleExport for
 * each path. handleExport picks a free display name with getUnconflictDisplayName, inserts a
 * pending row, streams the bytes with copyStream and then clears the pending flag. Progress and
 * the final result go to a Callback reached through a soft reference, so each step checks that it
 * is still there. A run ends early when it is cancelled, when handleExport returns a non-null
 * result, or when a SecurityException occurs on Android 10 and later.
 */
package com.cyvelor.screenshot.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExportTask extends AsyncTask<List<String>, Pair<Integer, String>, ExportTask.ExportTaskResult> {
    /**
     * Describes why an export stopped early. In the shown code it is only built for a
     * SecurityException on Android 10 and later, with the exception attached and a null path.
     */
    public static class ExportTaskResult{
        public enum ResultCode {
            NO_SD_CARD_PERMISSION,
            PHONE_STORAGE_NOT_AVAILABLE
        }

        SecurityException exception;
        ResultCode resultCode;
        String path;

        public ExportTaskResult(ResultCode resultCode, SecurityException exception, String path){
            this.exception = exception;
            this.resultCode = resultCode;
            this.path = path;
        }

        public String path(){
            return path;
        }
        public SecurityException getException() {
            return exception;
        }

        public ResultCode getResultCode() {
            return resultCode;
        }
    }

    public interface Callback {
        void exportProgress(int progress, String name);
        void exportComplete(ExportTaskResult result);
        Context exportGetContext();
    }

    /**
     * Held softly so the task does not keep the caller alive. If it is already cleared when the
     * work starts, doInBackground returns null. Progress and completion are dropped whenever it is
     * cleared.
     */
    SoftReference<Callback> callbackSR;
    String desFolderName;

    public ExportTask(Callback callback, String desFolderName){
        callbackSR = new SoftReference<>(callback);
        this.desFolderName = desFolderName;
    }

    @Override
    protected void onPostExecute(ExportTaskResult result) {
        Callback callback = callbackSR.get();
        if(callback != null)
            callback.exportComplete(result);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Pair<Integer, String>... values) {
        super.onProgressUpdate(values);
        Pair<Integer, String> result = values[0];
        Callback callback = callbackSR.get();
        if(callback != null)
            callback.exportProgress(result.first, result.second);
    }

    @Override
    protected ExportTaskResult doInBackground(List<String>... lists) {
        Callback callback = callbackSR.get();
        if(null == callback)
            return null;
        Context context = callback.exportGetContext();
        List<String> src = lists[0];
        int count = src.size();
        // Spreads about one second of pauses over the whole list. Four files give 250 ms after
        // each success, while more than 1000 files give 0 ms and no pause at all.
        long sleepTime = (count > 0) ? (1000 / count) : 1000;
        for(int idx = 0; idx < count; idx++){
            if(isCancelled())
                return null;
            // Percentage reached after this file, using integer division: three files report 33,
            // 66 and 100.
            int progress = (idx + 1) * 100 / count;
            String path = src.get(idx);
            // Failed files are skipped without pausing
            try {
                ExportTaskResult result = handleExport(context, path);
                if(result != null)
                    return result;
            } catch (FileNotFoundException e) {
                continue;
            } catch (SecurityException e) {
                // On Android 10 and later a SecurityException ends the whole run with
                // PHONE_STORAGE_NOT_AVAILABLE. On older versions the file still counts toward
                // progress and the loop goes on.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return new ExportTaskResult(ExportTaskResult.ResultCode.PHONE_STORAGE_NOT_AVAILABLE, e, null);
                } else {
                    publishProgress(new Pair<>(progress, path));
                }
                continue;
            } catch (RuntimeException e) {
                publishProgress(new Pair<>(progress, path));
                continue;
            } catch (IOException e) {
                continue;
            }
            publishProgress(new Pair<>(progress, path));
            if(sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null once the file is written and its row is published. Any failure is thrown on to
     * doInBackground after the inserted row has been deleted.
     */
    ExportTaskResult handleExport(Context context, String path) throws IOException, RuntimeException {
        String displayName = FileUtil.getFileNameWithExt(path);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        Uri imagesUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);

        // Prefer the first named external volume over the generic one
        Set<String> volumes = MediaStore.getExternalVolumeNames(context);
        // Takes the first name other than the generic external volume, in the set's iteration
        // order. If there is none, the generic external URI is kept.
        if (volumes != null && volumes.size() >= 1) {
            for (String volume : volumes) {
                if (volume != null && !volume.equals(MediaStore.VOLUME_EXTERNAL)) {
                    imagesUri = MediaStore.Images.Media.getContentUri(volume);
                    break;
                }
            }
        }
        displayName = getUnconflictDisplayName(resolver, imagesUri, displayName, "DCIM/" + desFolderName + "/");
        fillContentValues(values, desFolderName, displayName);
        // The row is inserted as pending, which keeps it hidden from other apps until the copy
        // finishes and the flag is set back to 0.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = resolver.insert(imagesUri, values);
        // A failure after the insert deletes the unfinished row before it reaches the caller.
        try {
            OutputStream os = resolver.openOutputStream(uri);
            copyStream(new FileInputStream(new File(path)), os);
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            int count = resolver.update(uri, values, null, null);
            // An update that touches no row counts as a failed write, so the catch below deletes
            // the row.
            if (count <= 0) {
                throw new IOException("error writing file");
            }
        } catch (IOException | RuntimeException e) {
            resolver.delete(uri, null, null);
            throw e;
        }

        return null;
    }

    /**
     * Returns the first name with no row at the same DISPLAY_NAME and RELATIVE_PATH in the given
     * collection. A counter is added before the extension, so if photo.png is taken it tries
     * photo(1).png, then photo(2).png. Any query error falls back to the unchanged name.
     */
    String getUnconflictDisplayName(ContentResolver resolver, Uri uri, String displayName, String relativePath) {
        String newName = displayName;
        Cursor cursor = null;
        int attempt = 0;
        try {
            do {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (attempt != 0) {
                    // Each attempt rebuilds from the original name and first drops a trailing
                    // "(n)", so a(3).png is retried as a(1).png, then a(2).png. Without an
                    // extension after a non-leading dot, the counter goes at the end: .png becomes
                    // .png(1).
                    int dotIdx = displayName.lastIndexOf('.');
                    String name = displayName;
                    String ext = "";
                    if (dotIdx > 0 && dotIdx < displayName.length() - 1) {
                        name = displayName.substring(0, dotIdx);
                        ext = displayName.substring(dotIdx);
                        if (name.lastIndexOf('(') > 0 && name.endsWith(")"))
                            name = name.substring(0, name.lastIndexOf('('));
                    }
                    newName = name + "(" + attempt + ")" + ext;
                }
                attempt++;
                // A cursor that has a first row means the name is taken, so the loop tries the
                // next one. A null or empty cursor ends the search with the current name.
                cursor = resolver.query(uri,
                        new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH},
                        MediaStore.Images.Media.DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.RELATIVE_PATH + "=?", new String[]{newName, relativePath},
                        null);
            } while (cursor != null && cursor.moveToFirst());
        } catch (Exception e) {
            return displayName;
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {

            }
        }
        return newName;
    }

    /**
     * Reading stops at end of stream or when the task is cancelled; a cancelled copy leaves a
     * partial file. Both streams are closed when the loop ends, also when a read or write throws.
     */
    void copyStream(InputStream is, OutputStream os) throws IOException {
        final byte[] buffer = new byte[4096];
        int len;
        try {
            len = is.read(buffer);
            while (len > 0 && !isCancelled()) {
                os.write(buffer, 0, len);
                len = is.read(buffer);
            }
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * The relative path must match the one passed to getUnconflictDisplayName in handleExport.
     * Otherwise the name check would look in a different folder from the one the row is written
     * to.
     */
    void fillContentValues(ContentValues values, String desFolderName, String displayName) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + desFolderName + "/");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
    }
}
