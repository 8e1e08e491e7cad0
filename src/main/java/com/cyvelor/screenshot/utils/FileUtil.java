/*
 * Turns files or MediaStore ids into content URIs and hands them to ShareTask with a single MIME
 * type for sharing.
 */
package com.cyvelor.screenshot.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.cyvelor.savedimages.ShareTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

abstract public class FileUtil {
    public static void shareFiles(ArrayList<File> files, Activity activity) {
        ArrayList<Uri> uris = new ArrayList<>();
        for(File f: files){
            Uri uri = FileProvider.getUriForFile(activity,
                    activity.getPackageName(),
                    f);
            uris.add(uri);
        }
        try {
            new ShareTask(activity, uris).execute("image/*");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // pair<path or media id, mime_type>
    public static void shareFiles(List<Pair<String, String>> strings, Activity activity, boolean mediaStore){
        // When mediaStore is set, each first value is parsed as a row id under the external files
        // collection. Ids that fail to parse are dropped, but their MIME type still counts.
        // Otherwise the first value is a path that becomes a FileProvider URI.
        ArrayList<Uri> uris = new ArrayList<>();
        String mimType = null;
        boolean sameType = true;
        for(Pair<String, String> p: strings) {
            if (mediaStore) {
                try {
                    String id = p.first;
                    Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Long.parseLong(id));
                    uris.add(uri);
                } catch (Throwable ignore){
                }
            } else {
                Uri uri = FileProvider.getUriForFile(activity,
                        activity.getPackageName(),
                        new File(p.first));
                uris.add(uri);
            }
            if(mimType == null) {
                mimType = p.second;
            } else {
                if(!mimType.equals(p.second))
                    sameType = false;
            }
        }
        try {
            if(!sameType || mimType == null)
                mimType = "*/*";
            new ShareTask(activity, uris).execute(mimType);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last slash, or the whole path if it has no slash: a/b/c.png gives
     * c.png.
     */
    public static String getFileNameWithExt(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
