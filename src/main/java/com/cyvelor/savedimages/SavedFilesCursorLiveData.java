/*
 * Gives MediaCursorLiveData the MediaStore query for saved files: columns, row filter, order and
 * table. It picks external-volume files whose relative_path equals the saved-files directory and
 * whose media type fits the images-only and videos-only settings.
 */
package com.cyvelor.savedimages;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

public class SavedFilesCursorLiveData extends MediaCursorLiveData
{
    public SavedFilesCursorLiveData(@NonNull Application application)
    {
        super(application);
    }

    /**
     * getSelectionArgs fills each ? in order, path first and then one or two media types, so both
     * methods must pick the same variant from the same settings.
     */
    String singleTypeSelection = "(relative_path=?) AND (media_type=?)";
    String imageAndVideoSelection = "(relative_path=?) AND (media_type=? OR media_type=?)";

    @Override
    public String[] getProjection()
    {
        return SavedFilesConstants.PROJECTION;
    }

    @Override
    public String getSelection()
    {
        if (AppPreferences.isOnlyImages(application) || AppPreferences.isOnlyVideos(application))
            return singleTypeSelection;
        return imageAndVideoSelection;
    }

    @Override
    public String[] getSelectionArgs()
    {
        // Under the scoped default directory, images-only gives {"Download/SavedFiles/", "1"}.
        // relative_path must match exactly, so files in subfolders are left out.
        if (AppPreferences.isOnlyImages(application))
            return new String[]{
                    AppPreferences.getSavedFilesDir(application),
                    Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        if (AppPreferences.isOnlyVideos(application))
            return new String[]{
                    AppPreferences.getSavedFilesDir(application),
                    Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        return new String[]{
                AppPreferences.getSavedFilesDir(application),
                Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
    }

    @Override
    public String getSortOrder()
    {
        return MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
    }

    @Override
    public Uri getContentUri()
    {
        return MediaStore.Files.getContentUri("external");
    }
}
