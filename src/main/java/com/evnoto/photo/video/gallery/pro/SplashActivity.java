/*
 * Shows a fullscreen splash while it scans the media store for images and videos, merges them into
 * JSON lists kept in AppPreferences, and then opens MainActivity. onCreate calls startLoading,
 * which scans at once if storage permission is held. Otherwise it requests the permission, and
 * onRequestPermissionsResult either scans or goes straight to MainActivity. loadMedia posts the
 * switch to MainActivity with a delay and then scans on the same thread, so both lists are saved
 * before the switch. One Gson instance turns the stored JSON into MediaItem lists and back.
 */
package com.evnoto.photo.video.gallery.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.model.MediaItem;
import com.privoto.utils.AppPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before MainActivity starts. It is only a minimum, because the posted
     * switch cannot run until the scan in loadMedia has returned.
     */
    private static int splashDelayMs = 1000;
    Gson gson;

    public SplashActivity() {
        gson = new Gson();
    }

    public void startLoading() {
        // If permission is missing, nothing more happens here, and the flow continues in
        // onRequestPermissionsResult.
        if (checkStoragePermission()) {
            loadMedia();
        }
    }

    public void loadMedia() {
        ArrayList<MediaItem> imageList = null;
        ArrayList<MediaItem> videoList = null;
        final Type mediaListType = new TypeToken<List<MediaItem>>() {
        }.getType();

        // An empty stored string means there was no earlier scan, so the merge starts from an
        // empty list. Otherwise the saved list is decoded and new rows are appended to it. No
        // entry is ever removed here.
        if (AppPreferences.getImageList(this).equals("")) {
            imageList = new ArrayList<>();
        } else {
            imageList = this.gson.fromJson(AppPreferences.getImageList(this), mediaListType);
        }
        // This Handler is bound to the main thread's looper, and loadMedia runs on that thread. So
        // the Runnable fires only after the whole scan below has finished and both lists have been
        // saved.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
            }
        }, (long) splashDelayMs);

        String[] projection = {"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id", "orientation"};
        // Rows come newest first by date taken, so entries new to the saved list are appended in
        // that order.
        Cursor managedCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
        // A null cursor skips the image scan and leaves the stored image list as it was.
        if (managedCursor != null) {
            int bucketNameColumn = managedCursor.getColumnIndex("bucket_display_name");
            int bucketColumn = managedCursor.getColumnIndex("bucket_id");
            int titleColumn = managedCursor.getColumnIndex("title");
            managedCursor.getColumnIndex("orientation");
            for (int i = 0; i < managedCursor.getCount(); i++) {
                managedCursor.moveToPosition(i);
                String dateTaken = managedCursor.getString(managedCursor.getColumnIndexOrThrow("datetaken"));
                String dateModified = managedCursor.getString(managedCursor.getColumnIndexOrThrow("date_modified"));
                String title = managedCursor.getString(titleColumn);
                String file = managedCursor.getString(managedCursor.getColumnIndexOrThrow("_data"));
                try {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setPath(file);
                    mediaItem.setTitle(title);
                    // A missing date falls back to the current time in milliseconds, kept as a
                    // string like the column values.
                    if (dateTaken != null) {
                        mediaItem.setDateTaken(dateTaken);
                    } else {
                        mediaItem.setDateTaken(String.valueOf(System.currentTimeMillis()));
                    }
                    if (dateModified != null) {
                        mediaItem.setDateModified(dateModified);
                    } else {
                        mediaItem.setDateModified(String.valueOf(System.currentTimeMillis()));
                    }
                    mediaItem.setBucketName(managedCursor.getString(bucketNameColumn));
                    mediaItem.setBucketId(managedCursor.getString(bucketColumn));
                    // Images are tagged "0" with an empty resolution. Videos below are tagged "1"
                    // and keep the resolution the media store reports.
                    mediaItem.setMediaType("0");
                    mediaItem.setResolution("");
                    mediaItem.setStatus(0);
                    // MediaItem.equals decides what counts as a duplicate. Rows it treats as equal
                    // to an entry already in the list are skipped, so a rescan does not add them
                    // twice.
                    if (!imageList.contains(mediaItem)) {
                        imageList.add(mediaItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The whole merged list is written back as JSON, replacing the stored string.
            AppPreferences.setImageList(getApplicationContext(), this.gson.toJson(imageList));
            managedCursor.close();
        }
        Type mediaListType2 = new TypeToken<List<MediaItem>>() {
        }.getType();
        if (AppPreferences.getVideoList(this).equals("")) {
            videoList = new ArrayList<>();
        } else {
            videoList = this.gson.fromJson(AppPreferences.getVideoList(this), mediaListType2);
        }
        String[] projection2 = {"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id", "duration", "resolution"};
        Cursor videocursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection2, null, null, "datetaken DESC");

        if (videocursor != null) {
            int bucketNameColumn2 = videocursor.getColumnIndex("bucket_display_name");
            int bucketColumn2 = videocursor.getColumnIndex("bucket_id");
            int titleColumn2 = videocursor.getColumnIndex("title");
            int resolutionColum = videocursor.getColumnIndex("resolution");
            int durationColumn = videocursor.getColumnIndex("duration");
            for (int i = 0; i < videocursor.getCount(); i++) {
                videocursor.moveToPosition(i);
                String dateTaken2 = videocursor.getString(videocursor.getColumnIndexOrThrow("datetaken"));
                String dateModified2 = videocursor.getString(videocursor.getColumnIndexOrThrow("date_modified"));
                String title2 = videocursor.getString(titleColumn2);
                String file2 = videocursor.getString(videocursor.getColumnIndexOrThrow("_data"));
                try {
                    MediaItem asset = new MediaItem();
                    asset.setPath(file2);
                    asset.setTitle(title2);
                    if (dateTaken2 != null) {
                        asset.setDateTaken(dateTaken2);
                    } else {
                        asset.setDateTaken(String.valueOf(System.currentTimeMillis()));
                    }
                    if (dateModified2 != null) {
                        asset.setDateModified(dateModified2);
                    } else {
                        asset.setDateModified(String.valueOf(System.currentTimeMillis()));
                    }
                    asset.setBucketName(videocursor.getString(bucketNameColumn2));
                    asset.setBucketId(videocursor.getString(bucketColumn2));
                    asset.setMediaType("1");
                    asset.setResolution(videocursor.getString(resolutionColum));
                    long milliseconds = videocursor.getLong(durationColumn);
                    // Split into parts but only the total duration is stored
                    int seconds = (int) (milliseconds / 1000) % 60;
                    long min = milliseconds / 60000 % 60;
                    long hours = milliseconds / 3600000 % 24;
                    // The raw millisecond value is stored. For example, 3725000 ms splits into 1
                    // h, 2 min and 5 s above but is saved as 3725000.
                    asset.setDuration(milliseconds);
                    asset.setStatus(0);
                    if (!videoList.contains(asset)) {
                        videoList.add(asset);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppPreferences.setVideoList(getApplicationContext(), this.gson.toJson(videoList));
            videocursor.close();
        }
    }

    public boolean checkStoragePermission() {
        // Before API 23 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.v("sdcard", "Permission is granted");
            return true;
        }
        Log.v("sdcard", "Permission is revoked");
        // Request code 1 is the one onRequestPermissionsResult checks before it scans. Returning
        // false tells startLoading not to scan yet.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Installs a VM policy built with no checks or penalties, which replaces any earlier VM
        // policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        startLoading();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 1 starts loadMedia. Otherwise the main screen opens without a
        // scan, and its tabs ask for the permission again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was " + grantResults[0]);
            switch (requestCode) {
                // loadMedia schedules the move to MainActivity itself, so the return skips the
                // direct start below.
                case 1:
                    loadMedia();
                    return;
                default:
                    return;
            }
        }
        // Reached when the result array is empty or the first permission was refused. The main
        // screen then opens at once, without the splash delay.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
