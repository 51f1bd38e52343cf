/*
 * Queries the MediaStore for bucket covers, counts and the list of albums, and scans /storage for
 * removable volumes. Each query closes its cursor before returning and treats a null cursor as no
 * results. getAlbums merges image buckets, video buckets and empty folders under the saved roots
 * into one list without duplicate bucket ids, keeping the first entry found.
 */
package com.privoto.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.model.AlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumScanner {

    public AlbumScanner() {
    }

    /**
     * Sorted newest datetaken first, so the cover is the most recently taken image in the bucket.
     * Returns null when the bucket has no images or the query fails.
     */
    public String getCoverPath(String bucketId, Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "bucket_id=?", new String[]{bucketId}, "datetaken DESC");
        if (cursor == null)
            return null;
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    public int getImageCount(String bucketId, Context context) {
        return count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId, context);
    }

    public int getVideoCount(String bucketId, Context context) {
        return count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId, context);
    }

    /**
     * Projects only _id, since only the row count is used.
     */
    private int count(Uri uri, String bucketId, Context context) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, "bucket_id=?",
                new String[]{bucketId}, null);
        if (cursor == null)
            return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // The album-picker list: every image and video bucket (cover = a file in that folder), then
    // every empty folder under the stored album roots (cover = the folder itself).
    public ArrayList<AlbumItem> getAlbums(Context context) {
        ArrayList<AlbumItem> albums = new ArrayList<>();
        // Image buckets are added first, so a folder with both images and videos keeps an image as
        // its cover.
        addBuckets(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, context, albums);
        addBuckets(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, context, albums);

        String json = AppPreferences.getPathList(context);
        // The stored value is a JSON array of folder paths; empty stored text skips the folder
        // scan entirely.
        List<String> roots = json.equals("") ? null
                : new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {
                }.getType());
        if (roots != null) {
            for (String root : roots) {
                File[] folders = new File(root).listFiles();
                if (folders == null)
                    continue;
                for (File folder : folders) {
                    // list() gives null for plain files, which are skipped; only folders with no
                    // entries at all become albums.
                    String[] content = folder.list();
                    if (content == null || content.length > 0)
                        continue;
                    AlbumItem album = new AlbumItem();
                    // bucket_id as the platform derives it from a folder path
                    album.setBucketId(String.valueOf(folder.getPath().toLowerCase().hashCode()));
                    album.setBucketName(folder.getName());
                    album.setCoverPath(folder.getPath());
                    // contains relies on AlbumItem.equals, so a folder whose bucket id is already
                    // listed is not added again.
                    if (!albums.contains(album))
                        albums.add(album);
                }
            }
        }
        return albums;
    }

    private void addBuckets(Uri uri, Context context, ArrayList<AlbumItem> albums) {
        // Every media row is read; the first row seen for a bucket supplies its name and cover,
        // and later rows with the same id are dropped by contains.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"bucket_id", "bucket_display_name", "_data"}, null, null, null);
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            AlbumItem album = new AlbumItem();
            album.setBucketId(cursor.getString(0));
            album.setBucketName(cursor.getString(1));
            album.setCoverPath(cursor.getString(2));
            if (!albums.contains(album))
                albums.add(album);
        }
        cursor.close();
    }

    // Secondary (removable) storage roots such as /storage/1A2B-3C4D; the primary storage is not
    // listed.
    public List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        File[] volumes = new File("/storage").listFiles();
        if (volumes == null)
            return paths;
        // The primary volume is excluded by exact path; emulated and self are excluded by name.
        String primary = Environment.getExternalStorageDirectory().getPath();
        for (File volume : volumes) {
            String name = volume.getName();
            if (volume.isDirectory() && !name.equals("emulated") && !name.equals("self")
                    && !volume.getPath().equals(primary))
                paths.add(volume.getPath());
        }
        return paths;
    }
}
