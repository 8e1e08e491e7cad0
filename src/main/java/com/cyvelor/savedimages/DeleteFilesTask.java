/*
 * Runs on a background thread over the first list passed to execute, handling each entry in order
 * and checking for cancellation before every one. Each id removed through the content resolver is
 * reported to the callback's onProgress on the main thread. onPostExecute then calls onError with
 * the SecurityException that stopped the loop, or onSuccess otherwise. The callback is held only
 * through a SoftReference, so once it is collected the task reports nothing.
 */
package com.cyvelor.savedimages;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

// Deletes media entries by id through the content resolver, or files by path.
public class DeleteFilesTask extends AsyncTask<List<String>, String, SecurityException> {
    public interface Callback {
        Context getContext();
        void onProgress(String id);
        void onError(SecurityException e);
        void onSuccess();
    }

    SoftReference<Callback> callbackRef;

    public DeleteFilesTask(Callback callback) {
        callbackRef = new SoftReference<>(callback);
    }

    @Override
    protected SecurityException doInBackground(List<String>... lists) {
        Callback callback = callbackRef.get();
        // If the callback is already gone, nothing is deleted, and onPostExecute also finds no
        // callback.
        if (callback == null)
            return null;
        Context context = callback.getContext();
        List<String> entries = lists[0];
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            if (isCancelled())
                break;
            if (util.ApiLevelUtils.usesMediaStoreIds()) {
                String id = entries.get(i);
                long longId = Long.parseLong(id);
                try {
                    Uri contentUri;
                    // The MIME type looked up on the generic files URI picks the table: any type
                    // containing "video", such as "video/mp4", uses the video URI, while
                    // "image/jpeg" or a null type uses the images URI.
                    String mimeType = context.getContentResolver().getType(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), longId));
                    if (mimeType != null && mimeType.lastIndexOf("video") >= 0) {
                        contentUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, longId);
                    } else {
                        contentUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, longId);
                    }
                    context.getContentResolver().delete(contentUri, null, null);
                } catch (SecurityException e) {
                    // Ends the loop and hands the exception to onError. Any other failure skips
                    // the entry, which stays selected, and the loop goes on.
                    return e;
                } catch (Exception e) {
                    continue;
                }
                // Reached only when delete threw nothing, so onProgress receives just the ids
                // handled without error.
                publishProgress(id);
            } else {
                // Path entries are deleted directly on the file system and publish no progress.
                String path = entries.get(i);
                File f = new File(path);
                f.delete();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(SecurityException e) {
        Callback callback = callbackRef.get();
        if (callback != null) {
            if (e != null)
                callback.onError(e);
            else
                callback.onSuccess();
        }
        super.onPostExecute(e);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (values != null) {
            // values[0] is the single id passed to publishProgress.
            Callback callback = callbackRef.get();
            if (callback != null)
                callback.onProgress(values[0]);
        }
    }
}
