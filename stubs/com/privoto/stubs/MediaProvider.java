// Stand-in for the phone's media provider (authority "media"): Robolectric has none, so this SQLite-backed
// provider answers MediaStore.Images.Media and MediaStore.Video.Media; deleting a row deletes its file, as on the
// phone. Register it with Robolectric.setupContentProvider(MediaProvider.class, "media"); scan(...) fills it as the
// media scanner would.
package com.privoto.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, datetaken INTEGER, date_modified INTEGER, date_added INTEGER, bucket_id TEXT,"
            + " bucket_display_name TEXT, orientation INTEGER DEFAULT 0, mime_type TEXT, _size INTEGER,"
            + " duration INTEGER, resolution TEXT)";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these four external image and video paths are answered; any other media URI, such
        // as audio or the internal volume, throws in match, unlike the platform provider.
        MATCHER.addURI("media", "external/images/media", 0);
        MATCHER.addURI("media", "external/images/media/#", 1);
        MATCHER.addURI("media", "external/video/media", 2);
        MATCHER.addURI("media", "external/video/media/#", 3);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // With no database name, the tables live in memory and vanish with the provider, whereas
        // the phone keeps its media database on storage.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images " + COLUMNS);
                db.execSQL("CREATE TABLE video " + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String table(int code) {
        return code < 2 ? "images" : "video";
    }

    /** For an item URI (…/media/ID) the row's id joins the selection as its first argument. */
    private static String where(int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(int code, Uri uri, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        // The cursor is not registered for change notifications, unlike those from the platform
        // provider.
        return helper.getReadableDatabase().query(table(code), projection, where(code, selection),
                whereArgs(code, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        // For a single row the platform returns that file's own MIME type, such as video/mp4; this
        // one returns only the generic item type.
        return (code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + (code < 2 ? "image" : "video");
    }

    /** Fills what the platform derives from the file when the caller leaves it out. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        ContentValues row = new ContentValues(values);
        File file = new File(row.getAsString("_data"));
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String parent = file.getParent();
        putIfAbsent(row, "_display_name", name);
        putIfAbsent(row, "title", dot > 0 ? name.substring(0, dot) : name);
        putIfAbsent(row, "bucket_id", String.valueOf(parent.toLowerCase().hashCode()));
        putIfAbsent(row, "bucket_display_name", new File(parent).getName());
        putIfAbsent(row, "date_modified", file.lastModified() / 1000);
        putIfAbsent(row, "datetaken", file.lastModified());
        putIfAbsent(row, "date_added", System.currentTimeMillis() / 1000);
        putIfAbsent(row, "_size", file.length());
        putIfAbsent(row, "mime_type", mimeType(name));
        // No change is announced to content observers here, while the platform provider notifies
        // them after each insert, update and delete.
        long id = helper.getWritableDatabase().insert(table(code), null, row);
        return ContentUris.withAppendedId(code < 2 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static void putIfAbsent(ContentValues row, String key, Object value) {
        if (value != null && row.get(key) == null) {
            row.put(key, String.valueOf(value));
        }
    }

    /** As on the phone, deleting a row deletes its file (_data) too. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        String where = where(code, selection);
        String[] whereArgs = whereArgs(code, uri, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor rows = db.query(table(code), new String[]{"_data"}, where, whereArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete(table(code), where, whereArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        return helper.getWritableDatabase().update(table(code), values, where(code, selection),
                whereArgs(code, uri, selectionArgs));
    }

    /** The MIME type of a picture or video file by its extension, or null for any other file. */
    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // Only these extensions count as media here; the platform also recognizes others, such as
        // .bmp.
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
                return "image/" + ext;
            case "mp4":
            case "webm":
                return "video/" + ext;
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            default:
                return null;
        }
    }

    /**
     * Walks the folder (and its subfolders, skipping those with a .nomedia file) as the phone's media scanner
     * would and inserts each picture and video: orientation from the EXIF tag, duration and resolution of
     * videos as far as the retriever reads them. Returns the number of files inserted.
     */
    public static int scan(Context context, File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += scan(context, file);
                continue;
            }
            String mime = mimeType(file.getName());
            if (mime == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            if (mime.startsWith("image/")) {
                values.put("orientation", orientation(file));
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                readVideo(file, values);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            count++;
        }
        return count;
    }

    private static int orientation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Duration (ms, 0 when unreadable) and "WxH" resolution, when the retriever can read them. */
    private static void readVideo(File file, ContentValues values) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = null;
        try {
            retriever.setDataSource(file.getPath());
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                values.put("resolution", width + "x" + height);
            }
        } catch (RuntimeException e) {
            // An unreadable video keeps duration 0 and no resolution.
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // Nothing to free.
            }
        }
        values.put("duration", duration == null ? 0 : Long.parseLong(duration));
    }
}
