/*
 * Serves media uris from one SQLite table, with a file for each row. Insert fills in any missing
 * media type, name and dates, then points _data at a file named from the new id. where() adds the
 * uri's collection and id as parameter conditions shared by query, update, delete, getType and
 * openFile. Query hides pending rows and first sets each _size to its file's length.
 */
package com.cyvelor.hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media provider (authority "media"), which the host lacks under Robolectric.
 * Never registered by the app: tests and the start command register it under the authority "media".
 * Rows live in one SQLite table for every collection (images, video, file); the bytes of each
 * row live in a file under the app's cache dir (column _data). Rows with is_pending=1 are left out of
 * queries, as MediaStore does by default. All values reach SQL as parameters.
 */
public class MediaStoreProvider extends ContentProvider {
    static final String TABLE = "files";
    private static final String[] COLUMNS = {
            "_id INTEGER PRIMARY KEY AUTOINCREMENT", "_data TEXT", "_display_name TEXT",
            "relative_path TEXT", "mime_type TEXT", "media_type INTEGER DEFAULT 0", "is_pending INTEGER DEFAULT 0",
            "date_added INTEGER", "date_modified INTEGER", "_size INTEGER DEFAULT 0", "bucket_display_name TEXT"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + TextUtils.join(", ", COLUMNS) + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Media type of the collection a uri names (images 1, video 3), or -1 for "file". */
    private static int collectionType(Uri uri) {
        List<String> segs = uri.getPathSegments();
        String kind = segs.size() > 1 ? segs.get(1) : "";
        switch (kind) {
            case "images": return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "video": return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default: return -1;
        }
    }

    /** Row id named by the uri's last segment, or -1 for a collection uri. */
    private static long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    /** The caller's selection joined with the uri's collection and id, and its args with their values. */
    private static String where(Uri uri, String selection, String[] args, List<String> outArgs) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
            if (args != null) outArgs.addAll(Arrays.asList(args));
        }
        int type = collectionType(uri);
        if (type >= 0) {
            parts.add("media_type=?");
            outArgs.add(Integer.toString(type));
        }
        long id = rowId(uri);
        if (id >= 0) {
            parts.add("_id=?");
            outArgs.add(Long.toString(id));
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    private static String extensionOf(String mime) {
        if (mime == null || !mime.contains("/") || mime.endsWith("*")) return "";
        String sub = mime.substring(mime.indexOf('/') + 1);
        return "." + ("jpeg".equals(sub) ? "jpg" : sub);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        ContentValues values = initial == null ? new ContentValues() : new ContentValues(initial);
        long now = System.currentTimeMillis();
        int type = collectionType(uri);
        if (!values.containsKey("media_type")) {
            String mime = values.getAsString("mime_type");
            values.put("media_type", type >= 0 ? type
                    : mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("video/") ? 3 : 0);
        }
        if (!values.containsKey("_display_name"))
            values.put("_display_name", now + extensionOf(values.getAsString("mime_type")));
        if (!values.containsKey("date_added")) values.put("date_added", now / 1000);
        if (!values.containsKey("date_modified")) values.put("date_modified", now / 1000);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertOrThrow(TABLE, null, values);
        // Item bytes go under the app cache's media folder, named id_displayname, while Android's
        // media provider places them in shared storage by relative_path. Here relative_path is
        // stored but does not affect where the file goes.
        File dir = new File(getContext().getCacheDir(), "media");
        dir.mkdirs();
        ContentValues data = new ContentValues();
        data.put("_data", new File(dir, id + "_" + values.getAsString("_display_name")).getAbsolutePath());
        db.update(TABLE, data, "_id=?", new String[]{Long.toString(id)});
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No thumbnails are stored, so readers fall back to the full image.
        if (uri.getPathSegments().contains("thumbnails"))
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        refreshSizes();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        where = (where == null ? "" : where + " AND ") + "is_pending=0";
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where, args.toArray(new String[0]),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]));
        refreshSizes();
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query(TABLE, new String[]{"_data"}, where, whereArgs, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) new File(c.getString(0)).delete();
            }
        }
        int count = db.delete(TABLE, where, whereArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        if (rowId(uri) < 0) {
            int type = collectionType(uri);
            return "vnd.android.cursor.dir/" + (type == 1 ? "image" : type == 3 ? "video" : "file");
        }
        List<String> args = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"mime_type"},
                where(uri, null, null, args), args.toArray(new String[0]), null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> args = new ArrayList<>();
        String path = null;
        if (rowId(uri) >= 0) {
            try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_data"},
                    where(uri, null, null, args), args.toArray(new String[0]), null, null, null)) {
                if (c.moveToFirst()) path = c.getString(0);
            }
        }
        if (path == null) throw new FileNotFoundException("No item at " + uri);
        File file = new File(path);
        if (mode.contains("w")) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Sets _size of every row to the length of its file, as the media scanner would after a write. */
    private void refreshSizes() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query(TABLE, new String[]{"_id", "_data", "_size"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                long length = c.getString(1) == null ? 0 : new File(c.getString(1)).length();
                if (length != c.getLong(2)) {
                    ContentValues size = new ContentValues();
                    size.put("_size", length);
                    db.update(TABLE, size, "_id=?", new String[]{Long.toString(c.getLong(0))});
                }
            }
        }
    }
}
