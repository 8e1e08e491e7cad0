package com.cyvelor.savedimages;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.ApiLevelUtils;

public class ShareIntents {
    /**
     * For "/a/b.jpg" lastIndexOf gives 2 and the result is "b.jpg"; with no slash the index is -1
     * and the whole string is returned.
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    public static String getMimeType(String filePath) {
        if (filePath.endsWith(".mp4"))
            return "video/*";
        else
            return "image/*";
    }

    public static void viewFile(Context context, String filePath) {
        if (filePath == null)
            return;
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW);
        if(ApiLevelUtils.shouldUseFileProvider()) {
            Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName(), new File(filePath));
            if (filePath.endsWith(".mp4"))
                viewIntent.setDataAndType(uriForFile, "video/*");
            else
                viewIntent.setDataAndType(uriForFile, "image/*");
            // The flag lets the app chosen to view the file read the provider URI.
            viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            if (filePath.endsWith(".mp4"))
                viewIntent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
            else
                viewIntent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
        }
        context.startActivity(Intent.createChooser(viewIntent, context.getResources().getString(R.string.main_button_play_video)));
    }

    public static void viewFileById(Context context, long fileId) {
        // -1 marks no file, and nothing is opened.
        if (fileId == -1)
            return;
        Uri contentUri = MediaStore.Files.getContentUri("external", fileId);
        viewUri(context, contentUri);
    }

    public static void viewUri(Context context, Uri contentUri) {
        String type = context.getContentResolver().getType(contentUri);
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW);
        if (type != null)
            viewIntent.setDataAndType(contentUri, type);
        else
            viewIntent.setDataAndType(contentUri, "*/*");
        viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(viewIntent, context.getResources().getString(R.string.open_file_title)));
    }

    public static void playVideo(Context context, String filePath) {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW);
        if(ApiLevelUtils.shouldUseFileProvider()) {
            Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName(), new File(filePath));
            viewIntent.setDataAndType(uriForFile, "video/*");
            viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else
            viewIntent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
        context.startActivity(Intent.createChooser(viewIntent, context.getResources().getString(R.string.main_button_play_video)));
    }

    public static void shareFiles(ArrayList<File> files, Activity activity, int titleId) {
        ArrayList<Uri> uriList = new ArrayList<>();
        for (File f : files) {
            Uri fileUri;
            fileUri = FileProvider.getUriForFile(activity, activity.getPackageName(), f);
            uriList.add(fileUri);
        }
        String mimeType = MimeTypeUtils.getMimeType(files.get(0).getPath(), files.get(0).isDirectory());
        boolean bSameType = true;
        if(files.size() > 1) {
            for (File f : files) {
                String subType = MimeTypeUtils.getMimeType(f.getPath(), f.isDirectory());
                if(!mimeType.equals(subType))
                    bSameType = false;
            }
        }
        try {
            if(!bSameType || mimeType == null)
                mimeType = "*/*";
            // Failures while starting the ShareTask are printed and not passed on.
            new ShareTask(activity, uriList).execute(mimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareFilePaths(List<String> filePaths, Activity activity) {
        if (filePaths == null)
            return;
        String mimeType = null;
        boolean bSameType = true;
        ArrayList<Uri> uriList = new ArrayList<>();
        for (String filePath: filePaths) {
            Uri fileUri;
            File f = new File(filePath);
            fileUri = FileProvider.getUriForFile(activity, activity.getPackageName(), f);
            uriList.add(fileUri);
            if (mimeType == null)
                mimeType = getMimeType(filePath);
            else if (!mimeType.equals(getMimeType(filePath)))
                bSameType = false;
        }
        try {
            if(!bSameType || mimeType == null)
                mimeType = "*/*";
            new ShareTask(activity, uriList).execute(mimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareMediaIds(List<String> ids, Activity activity) {
        ArrayList<Uri> uriList = new ArrayList<>();
        String mimeType = null;
        String itemType = null;
        boolean bSameType = true;
        for (String id : ids) {
            // Errors here are swallowed: a bad id adds no URI, and a failed step leaves itemType
            // at the previous id's value.
            try {
                Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Long.parseLong(id));
                uriList.add(uri);
                itemType = activity.getContentResolver().getType(uri);
            } catch (Throwable e) {
            }
            if(mimeType == null)
                mimeType = itemType;
            else if(!mimeType.equals(itemType))
                bSameType = false;
            if(!bSameType || mimeType == null)
                mimeType = "*/*";
        }
        try {
            new ShareTask(activity, uriList).execute(mimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
