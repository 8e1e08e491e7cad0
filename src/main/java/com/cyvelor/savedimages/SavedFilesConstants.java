/*
 * Shared constants: the MediaStore columns read for each saved file, and the bottom-bar actions
 * passed between adapter and fragment.
 */
package com.cyvelor.savedimages;

import android.provider.MediaStore;

public class SavedFilesConstants {
    public static final String[] PROJECTION = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.RELATIVE_PATH };

    /**
     * BUTTON_NONE has no case of its own in BottomButtonAdapter and is drawn as share.
     */
    public enum ButtonType
    {
        BUTTON_NONE,
        BUTTON_EDIT,
        BUTTON_CUT,
        BUTTON_SHARE,
        BUTTON_DELETE,
        BUTTON_OPEN,
    }

}
