package com.cyvelor.savedimages;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils
{
    /**
     * MIME type from the file name's extension; a directory or an unknown extension gives the
     * wildcard, never null.
     */
    public static String getMimeType(String path, boolean isDir)
    {
        if (isDir)
            return "*/*";
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "*/*" : type;
    }
}
