/*
 * Builds the album list behind a RecyclerView from media lists saved as JSON in preferences.
 * Creating the view sets up the list and, if storage write permission is held, starts
 * LoadAlbumsTask; otherwise it only asks for the permission. On a background thread the task turns
 * image items, and video items when a preference flag is 1, into AlbumItem rows, merging items
 * that AlbumItem equality matches. It then adds empty folders found by AlbumScanner, sorts newest
 * first, optionally inserts ad rows and lifts a "camera" album to the top. On the main thread it
 * hands the shared albums field to a new AlbumAdapter.
 */
package com.privoto.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.album.AlbumAdapter;
import com.privoto.model.AlbumItem;
import com.privoto.model.MediaItem;
import com.privoto.utils.AlbumScanner;
import com.privoto.utils.AppLockPreferences;
import com.privoto.utils.AppPreferences;
import com.privoto.utils.SettingsHelper;
import com.evnoto.photo.video.gallery.pro.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class AlbumFragment extends Fragment {

    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    public static final String photoDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Shared by every instance; listType tells Gson to build a List of MediaItem rather than
     * untyped maps.
     */
    public static Gson gson;
    public static Type listType;
    LinearLayoutManager layoutManager;
    AlbumAdapter adapter;
    /**
     * Filled from SettingsHelper during each load; true turns on the ad rows added after sorting.
     */
    Boolean showAds = false;
    SettingsHelper settings;
    RecyclerView recyclerView;
    View rootView;
    /**
     * Replaced by a new list at the start of each load; the adapter is given this same list
     * object.
     */
    public ArrayList<AlbumItem> albums;
    ProgressBar progressBar;
    public LoadAlbumsTask loadTask;

    public boolean loaded = false;
    ProgressDialog progressDialog = null;

    static {
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // List.class cannot carry.
        gson = new Gson();
        listType = new TypeToken<List<MediaItem>>() {
        }.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_tc_album, container, false);

        setHasOptionsMenu(true);

        // invalidateOptionsMenu exists only from API 11. Calling it makes the activity prepare its
        // menu again, so this fragment's onPrepareOptionsMenu settings take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().invalidateOptionsMenu();
        }

        setupViews();
        Log.e("newactvitiy", "newactivityl" + new Random().nextInt(5));


        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Leaves only settings and add-folder visible. Every id must be in the inflated menu, or
        // findItem returns null and the call throws.
        menu.findItem(R.id.menu_hide).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_album).setVisible(false);
        menu.findItem(R.id.menu_selectall).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_twocolums).setVisible(false);
        menu.findItem(R.id.menu_threecolums).setVisible(false);
        menu.findItem(R.id.menu_sort).setVisible(false);
        menu.findItem(R.id.menu_hidden).setVisible(false);
        menu.findItem(R.id.menu_setting).setVisible(true);
        menu.findItem(R.id.action_add_folder).setVisible(true);
        menu.findItem(R.id.menu_twocolums).setVisible(false);
        menu.findItem(R.id.menu_threecolums).setVisible(false);
        menu.findItem(R.id.menu_sort).setVisible(false);
        menu.findItem(R.id.menu_hidden).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * On API 23 and up this checks the runtime grant. If the permission is missing, it sends a
     * request with code 1 and returns false straight away without waiting for the answer. The
     * albums then load only when setupViews runs again after the grant.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {

                Log.v("sdcard", "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }

    /**
     * Called again by reloadAlbums, so each reload makes a new SettingsHelper and layout manager,
     * and starts a new task whenever permission is held.
     */
    public void setupViews() {

        settings = new SettingsHelper(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listAlbum);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        if (hasStoragePermission()) {

            loadTask = new LoadAlbumsTask();
            loadTask.execute();
        }

    }

    public void reloadAlbums() {
        setupViews();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so showAlbums does not
        // touch views after the fragment is gone. Passing true also interrupts the background
        // thread.
        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
        }
        super.onDestroy();
    }

    public class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {
        // Taken while the fragment is attached: cancel does not stop doInBackground, and
        // getActivity() is null once the user has left the screen.
        final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Any exception from showing the progress bar is swallowed so the task still runs.
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadAlbums(params);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            showAlbums(result);
        }

        /**
         * Runs on the background thread and writes straight into the fragment's albums field. For
         * each image item it builds a candidate album from the item's bucket, path, date and size.
         * If no equal album exists, the candidate is added with a one-item media list. Otherwise
         * the item is appended to the existing album's list. Example: items A, B and C where B's
         * candidate equals A's album gives two albums. A's album keeps A's cover, date and size
         * and lists [A, B].
         */
        protected Void loadAlbums(Void... params) {

            albums = new ArrayList<>();
            ArrayList<MediaItem> imageList;
            ArrayList<MediaItem> videoList;

            AlbumScanner mediaScanner = new AlbumScanner();

            AlbumItem album;

            // An empty stored string means nothing has been saved yet. The null check below also
            // covers a deserializer that returns null.
            if (AppPreferences.getImageList(activity).equals(""))
                imageList = new ArrayList<>();
            else
                imageList = gson.fromJson(AppPreferences.getImageList(activity), listType);

            if (imageList != null && imageList.size() > 0) {
                for (int i = 0; i < imageList.size(); i++) {
                    ArrayList<MediaItem> items = new ArrayList<>();

                    album = new AlbumItem();
                    album.setBucketId(imageList.get(i).getBucketId());
                    album.setBucketName(imageList.get(i).getBucketName());
                    album.setCoverPath(imageList.get(i).getPath());
                    album.setDate(imageList.get(i).getDateTaken());
                    album.setSize(imageList.get(i).getSize());

                    if (!albums.contains(album)) {

                        // The media count comes from the scanner's count for the bucket, not from
                        // the items collected here. Media type "0" marks images and "1" marks
                        // videos, and row type 1 is an album row.
                        album.setMediaCount(mediaScanner.getImageCount(album.getBucketId(), activity));
                        album.setMediaType("0");
                        album.setRowType(1);
                        items.add(imageList.get(i));
                        album.setMediaList(items);
                        albums.add(album);
                    } else {
                        int index = albums.indexOf(album);
                        if (index != -1) {
                            albums.get(albums.indexOf(album)).getMediaList().add(imageList.get(i));
                        }
                    }
                }
            }

            // Video items are merged only when this preference reads 1. A video whose candidate
            // equals an existing image album joins that album's list, and the album keeps type "0"
            // and the image cover.
            if (AppLockPreferences.getIntPrefDefault1(activity, "param_valid_video_included") == 1) {
                if (AppPreferences.getVideoList(activity).equals(""))
                    videoList = new ArrayList<>();
                else
                    videoList = gson.fromJson(AppPreferences.getVideoList(activity), listType);

                if (videoList != null && videoList.size() > 0) {
                    for (int i = 0; i < videoList.size(); i++) {
                        ArrayList<MediaItem> items = new ArrayList<>();

                        album = new AlbumItem();
                        album.setBucketId(videoList.get(i).getBucketId());
                        album.setBucketName(videoList.get(i).getBucketName());
                        album.setCoverPath(videoList.get(i).getPath());
                        album.setDate(videoList.get(i).getDateTaken());
                        album.setSize(videoList.get(i).getSize());

                        if (!albums.contains(album)) {
                            album.setMediaCount(mediaScanner.getVideoCount(album.getBucketId(), activity));
                            album.setMediaType("1");
                            album.setRowType(1);
                            items.add(videoList.get(i));
                            album.setMediaList(items);
                            albums.add(album);
                        } else {
                            int index = albums.indexOf(album);
                            if (index != -1) {
                                albums.get(albums.indexOf(album)).getMediaList().add(videoList.get(i));
                            }
                        }
                    }

                }
            }

            // Albums made with "add album" are still empty folders, dated by their creation.
            for (AlbumItem folder : mediaScanner.getAlbums(activity)) {
                // The scanned album's cover path is treated as a folder path. Only existing
                // directories not already in the list are added. Each is dated by its
                // last-modified time in milliseconds and given an empty media list.
                File dir = new File(folder.getCoverPath());
                if (dir.isDirectory() && !albums.contains(folder)) {
                    folder.setDate(String.valueOf(dir.lastModified()));
                    folder.setMediaType("0");
                    folder.setRowType(1);
                    folder.setMediaList(new ArrayList<MediaItem>());
                    albums.add(folder);
                }
            }

            if (albums != null && albums.size() > 0) {
                // newest albums first
                Collections.sort(albums, new Comparator<AlbumItem>() {
                    public int compareByDate(AlbumItem one, AlbumItem two) {
                        // Dates are compared as strings, character by character, and the result is
                        // flipped for descending order. Values of equal length therefore order
                        // numerically, "200" before "150". Values of different length may not: "9"
                        // is placed before "10".
                        if (one.getDate().compareTo(two.getDate()) < 0)
                            return 1;
                        else if (one.getDate().compareTo(two.getDate()) == 0)
                            return 0;
                        else
                            return -1;

                    }


                    @Override
                    public int compare(AlbumItem one, AlbumItem two) {
                        return compareByDate(one, two);
                    }
                });

                showAds = settings.shouldShowAds();

                // The loop bound grows as ads go in. Trace with 12 albums: indexes 0 to 4 stay
                // albums, an ad goes in at 5, then indexes 6 to 9 hold albums 5 to 8, and an ad
                // goes in at 10. The loop stops at size 14. After the first five albums, every
                // fifth row is an ad, with four albums between ads.
                if (showAds) {
                    // an extra row of type 2 goes in at every fifth position
                    for (int i = 0; i < albums.size(); i++) {

                        if (i == 0 || i % 5 != 0)
                            albums.get(i).setRowType(1);
                        else {
                            // Ad rows carry only row type 2, with no bucket, date or media list.
                            AlbumItem adItem = new AlbumItem();
                            adItem.setRowType(2);
                            albums.add(i, adItem);
                        }
                    }
                }

                // This runs after the ads go in, so lifting the album shifts every row above it
                // down one place. For example, with the camera album at 7 and an ad at 5, the ad
                // moves to 6. Only the first bucket named "camera", in any case, is moved. The
                // copy shares the original's media list object.
                if (AppLockPreferences.getIntPrefDefault0(activity, "param_valid_camera_first") == 1) {
                    // move the camera album to the top of the list
                    for (int i = 0; i < albums.size(); i++) {
                        if ("camera".equalsIgnoreCase(albums.get(i).getBucketName())) {
                            AlbumItem cameraItem = new AlbumItem();
                            cameraItem.setBucketId(albums.get(i).getBucketId());
                            cameraItem.setBucketName(albums.get(i).getBucketName());
                            cameraItem.setCoverPath(albums.get(i).getCoverPath());
                            cameraItem.setDate(albums.get(i).getDate());
                            cameraItem.setSize(albums.get(i).getSize());
                            cameraItem.setMediaCount(albums.get(i).getMediaCount());
                            cameraItem.setMediaType(albums.get(i).getMediaType());
                            cameraItem.setMediaList(albums.get(i).getMediaList());
                            cameraItem.setRowType(albums.get(i).getRowType());
                            albums.remove(i);
                            albums.add(0, cameraItem);
                            break;
                        }
                    }
                }
            }


            return null;
        }

        protected void updateProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the main thread. It reads getActivity() afresh rather than the captured
         * activity, and builds a new adapter over the albums list for every completed load.
         */
        protected void showAlbums(Void result) {
            super.onPostExecute(result);
            Log.e("", "");
            progressBar.setVisibility(View.GONE);

            adapter = new AlbumAdapter(getActivity(), albums, AlbumFragment.this);
            recyclerView.setAdapter(adapter);
        }
    }

}
