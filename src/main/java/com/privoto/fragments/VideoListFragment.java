/*
 * Shows the device's videos in a sectioned grid and lets the user move, copy, delete, share or
 * hide a multi-selection of them. The grid is built from a JSON list of MediaItem records kept in
 * AppPreferences, not from a live MediaStore query. LoadVideosTask sorts that list by the
 * "param_valid_sort" preference, fills parallel section lists and binds a VideoAdapter inside a
 * SectionedGridAdapter. Each file operation runs in an AsyncTask that updates the files, their
 * MediaStore rows and the stored list together, then calls reloadVideos. Selection lives in a
 * SparseBooleanArray shared with the adapter, plus the static selectionMode flag.
 */
package com.privoto.fragments;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privoto.album.AlbumAdapter2;
import com.privoto.model.AlbumItem;
import com.privoto.model.HiddenItem;
import com.privoto.model.MediaItem;
import com.privoto.sectionedgridview.SectionedGridAdapter;
import com.privoto.sectionedgridview.SectionedGridAdapter.Section;
import com.privoto.utils.FileUtils;
import com.privoto.utils.AlbumScanner;
import com.privoto.utils.AppLockPreferences;
import com.privoto.utils.AppPreferences;
import com.evnoto.photo.video.gallery.pro.ImageSlidingActivity;
import com.evnoto.photo.video.gallery.pro.MainActivity;
import com.evnoto.photo.video.gallery.pro.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * The inner tasks and the adapter write the fragment's state directly through
 * VideoListFragment.this: videos, the three section lists, selectedItems, targetFolder, albums and
 * progressDialog. The tasks call getActivity() both in doInBackground and in onPostExecute.
 */
public class VideoListFragment extends Fragment
{
    /**
     * Current grid adapter. It is replaced on each load and by refreshGrid, and every bulk menu
     * action reads its selection through getSelectedVideos.
     */
    private VideoAdapter videoAdapter;
    /**
     * Header positions built from sectionStartIndexes and sectionTitles and handed to the
     * SectionedGridAdapter.
     */
    private ArrayList<Section> sections;

    private GridView gridView;

    private int maxItems = 100;

    /**
     * Computed once at class load from the external storage root. The trailing slash lets
     * HideVideosTask append a bare file name.
     */
    public static final String hiddenFolderPath = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";

    /**
     * One Gson instance shared by the fragment and its tasks for reading and writing the stored
     * video list. videoListType carries the generic List<MediaItem> type, which a plain class
     * literal would lose to erasure.
     */
    public static com.google.gson.Gson gson = new com.google.gson.Gson();
    public static Type videoListType = new com.google.gson.reflect.TypeToken<List<MediaItem>>()
    {
    }.getType();

    /**
     * Static, so the flag is shared by every instance. It is set by a long press or by
     * toggleSelection, and cleared by reloadVideos, by toggleSelection or when the last item is
     * deselected. onPrepareOptionsMenu shows the bulk actions while it is true.
     */
    public static boolean selectionMode;
    /**
     * The latest load started by reloadVideos; onDestroy cancels only the task stored here.
     */
    public LoadVideosTask loadTask;

    /**
     * Calendar months are zero-based, so every formatter adds 1 and then indexes with month - 1;
     * Calendar month 0 maps to "January".
     */
    String[] monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    ProgressBar loadingBar;
    /**
     * Destination directory for MoveVideosTask. showMoveCopyDialog or the add-album dialog sets it
     * from a path, and leaves it unchanged when that path is a non-empty directory.
     */
    String targetFolder;
    View rootView;
    public ArrayList<MediaItem> videos;
    public ArrayList<AlbumItem> albums;
    /**
     * Shared by the delete, move and hide tasks. Each onPreExecute replaces it with a new dialog,
     * and each onPostExecute dismisses it inside a try, so a failed show is ignored.
     */
    ProgressDialog progressDialog = null;

    /**
     * Set by any tap that toggles an item. Together with a non-empty selectedItems, it makes
     * onPrepareOptionsMenu redraw the grid once selection mode ends.
     */
    private boolean selectionChanged = false;

    /**
     * Parallel lists filled by LoadVideosTask, where entry i of each describes the same section.
     * sectionKeys is only used to spot a key already seen, sectionTitles holds the header text,
     * and sectionStartIndexes holds the index of the section's first video in videos.
     */
    ArrayList<Integer> sectionStartIndexes;
    ArrayList<String> sectionKeys;
    ArrayList<String> sectionTitles;
    /**
     * Per-position selection flags over videos. The same array object is given to the
     * VideoAdapter, so writes on either side are seen by both until one of them is replaced.
     */
    SparseBooleanArray selectedItems;
    /**
     * Tracks the select-all toggle of toggleSelection, separately from the static selectionMode.
     */
    boolean selectionActive = false;
    /**
     * Receives each bound thumbnail path as a key with a null value. Weak keys let entries
     * disappear once the path strings are no longer referenced elsewhere.
     */
    WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap();
    ListView albumListView;

    /**
     * Created in showFolderPicker. The add-album dialog pushes rescanned albums into it, so that
     * dialog relies on the picker having been opened first.
     */
    AlbumAdapter2 albumAdapter;
    ImageLoader imageLoader;
    private boolean pendingRefresh = false;

    /**
     * Refuses to copy a file onto itself: equal absolute paths return false and nothing is done.
     * Otherwise FileUtils.copy does the work and true is returned. An IOException reaches the
     * caller: moveVideo returns early, HideVideosTask skips the video and MoveVideosTask treats it
     * as no copy.
     */
    private boolean copyFile(File source, File target) throws IOException {
        if(source.getAbsolutePath().toString().equals(target.getAbsolutePath().toString())) {
            return false;
        } else {
            FileUtils.copy(source, target);
            return true;
        }
    }

    /**
     * Configures the Universal Image Loader singleton with placeholder and failure images, memory
     * and disc caching, RGB_565 bitmaps and a 300 ms fade-in. Any exception during setup is
     * printed, and the field is assigned the singleton afterwards in every case. Every
     * VideoAdapter constructor calls this.
     */
    private void initImageLoader() {
        try {
            ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(getActivity())).defaultDisplayImageOptions((new DisplayImageOptions.Builder()).showImageForEmptyUri(R.drawable.ic_photo_back).cacheInMemory(true).showImageOnFail(R.drawable.ic_photo_back).resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.ic_photo_back).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build()).threadPriority(10).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(19456)).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).build();
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.imageLoader = ImageLoader.getInstance();
    }


    /**
     * Inflates the layout and loads the grid only when storage permission is already granted.
     * Otherwise checkStoragePermission has just asked for it, and the grid stays empty until
     * reloadVideos runs later. The menu is invalidated so that onPrepareOptionsMenu sees the
     * selectionMode value reset by reloadVideos.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_tc_photos, container, false);
        if(this.checkStoragePermission()) {
            this.reloadVideos();
        }

        this.setHasOptionsMenu(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getActivity().invalidateOptionsMenu();
        }

        Log.e("newactvitiy", "newactivityl" + (new Random()).nextInt(5));
        return this.rootView;
    }

    /**
     * The result is only logged; the grid is not loaded from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is read, matching the single permission that checkStoragePermission
        // requests.
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }

    }

    /**
     * Two menu layouts. While this fragment or PhotoGridFragment is in selection mode, only hide,
     * delete, album, select-all and share show. Otherwise those are hidden, and the column, sort,
     * hidden, settings and add-folder items show.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(PhotoGridFragment.selectionMode || selectionMode) {
            menu.findItem(R.id.menu_hide).setVisible(true);
            menu.findItem(R.id.menu_delete).setVisible(true);
            menu.findItem(R.id.menu_album).setVisible(true);
            menu.findItem(R.id.menu_selectall).setVisible(true);
            menu.findItem(R.id.menu_share).setVisible(true);
            menu.findItem(R.id.menu_twocolums).setVisible(false);
            menu.findItem(R.id.menu_threecolums).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_hidden).setVisible(false);
            menu.findItem(R.id.menu_setting).setVisible(false);
            menu.findItem(R.id.action_add_folder).setVisible(false);
        } else {
            menu.findItem(R.id.menu_hide).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_album).setVisible(false);
            menu.findItem(R.id.menu_selectall).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_twocolums).setVisible(true);
            menu.findItem(R.id.menu_threecolums).setVisible(true);
            menu.findItem(R.id.menu_sort).setVisible(true);
            menu.findItem(R.id.menu_hidden).setVisible(true);
            menu.findItem(R.id.menu_setting).setVisible(true);
            menu.findItem(R.id.action_add_folder).setVisible(true);
            // SparseBooleanArray.size counts every stored key, including positions toggled back to
            // false. So after any tap in selection mode, this redraws rows whose checkmarks were
            // changed directly on their views.
            if(this.selectionChanged && this.selectedItems.size() > 0) {
                this.videoAdapter.notifyDataSetChanged();
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Moves one video and keeps three records in step: the file, its MediaStore row and its entry
     * in the stored JSON list. A rename is tried first; when it fails, for instance across
     * volumes, the file is copied and the original deleted. Either way the old row goes and a new
     * row is inserted, with the file's last-modified time in milliseconds as datetaken. When
     * source and target are equal, nothing happens.
     */
    public void moveVideo(File oldFile, File newFile, long duration, int position) {
        if (!oldFile.equals(newFile)) {
            if (oldFile.renameTo(newFile)) {
                // Removes the row for the old path so that MediaStore keeps no entry for a file
                // that no longer exists there.
                this.getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldFile.getPath()});
                ContentValues values = new ContentValues();
                values.put("_data", newFile.getPath());
                values.put("datetaken", Long.valueOf(newFile.lastModified()));
                values.put("duration", Long.valueOf(duration));
                this.getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                getActivity().getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);
            } else {
                try {
                    copyFile(oldFile, newFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy returns before any record changes, so the source file, its row
                    // and its stored entry stay as they were.
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("_data", newFile.getPath());
                values.put("datetaken", Long.valueOf(newFile.lastModified()));
                values.put("duration", Long.valueOf(duration));
                getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldFile.getPath()});
                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                getActivity().getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);
                // The original is deleted only after the copy and the row changes, so the video
                // exists at one of the two paths throughout.
                oldFile.delete();
            }
            // Runs after the new row is inserted, because replaceVideoPath builds the replacement
            // record from that row.
            replaceVideoPath(newFile.getPath(), oldFile.getPath());
        }
    }

    /**
     * Rebuilds the stored entry for a moved video from the MediaStore row at newPath, and swaps it
     * in where the oldPath entry was, so the order of the stored list is kept. The new record gets
     * media type "1" and index 0. If no row matches newPath, or oldPath is not in the list, the
     * list is written back as parsed and nothing is appended.
     */
    public void replaceVideoPath(String newPath, String oldPath) {
        Cursor mediaCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id", "duration", "resolution"}, "_data=?", new String[]{newPath}, null);
        if (mediaCursor != null) {
            int bucketNameColumn = mediaCursor.getColumnIndex("bucket_display_name");
            int bucketIdColumn = mediaCursor.getColumnIndex("bucket_id");
            int titleColumn = mediaCursor.getColumnIndex("title");
            int durationColumn = mediaCursor.getColumnIndex("duration");
            int resolutionColumn = mediaCursor.getColumnIndex("resolution");
            ArrayList<MediaItem> videoList;
            // An empty preference string means nothing is stored yet, so the method starts from an
            // empty list instead of parsing.
            if (AppPreferences.getVideoList(getActivity()).equals("")) {
                videoList = new ArrayList<MediaItem>();
            } else {
                videoList = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getActivity()), videoListType);
            }
            for (int i = 0; i < mediaCursor.getCount(); i++) {
                mediaCursor.moveToPosition(i);
                String date_taken = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("datetaken"));
                String date_modified = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("date_modified"));
                String display_name = mediaCursor.getString(titleColumn);
                String url = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("_data"));

                try {
                    MediaItem vid = new MediaItem();
                    vid.setPath(url);
                    vid.setTitle(display_name);
                    vid.setDateTaken(date_taken);
                    vid.setDateModified(date_modified);
                    vid.setBucketName(mediaCursor.getString(bucketNameColumn));
                    vid.setBucketId(mediaCursor.getString(bucketIdColumn));
                    vid.setMediaType("1");
                    vid.setIndex(0);
                    vid.setResolution(mediaCursor.getString(resolutionColumn));
                    vid.setDuration(mediaCursor.getLong(durationColumn));

                    // The stored list is parsed again from preferences for each cursor row before
                    // the replacement is made.
                    if (!AppPreferences.getVideoList(getActivity()).equals("")) {
                        videoList = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getActivity()), videoListType);

                        MediaItem oldObj = new MediaItem();
                        // The probe carries only the path, so finding the entry depends on
                        // MediaItem equality matching on the path.
                        oldObj.setPath(oldPath);

                        // Replace the old entry at the same position
                        if (videoList.contains(oldObj) && videoList.indexOf(oldObj) != -1) {
                            int index = videoList.indexOf(oldObj);
                            videoList.remove(index);
                            videoList.add(index, vid);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Written even when nothing was replaced.
            AppPreferences.setVideoList(getActivity(), gson.toJson(videoList));
            mediaCursor.close();
        }
    }


    public void shareVideos(ArrayList<MediaItem> mediaListToShare ) {

        Intent intent = new Intent();
        //setting intent as multiple Videos..
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);


        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        intent.setType("video/*");

        ArrayList<Uri> files = new ArrayList<Uri>();
        for(int i=0;i<mediaListToShare.size();i++) {
            files.add(Uri.fromFile(new File(mediaListToShare.get(i).getPath())));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        startActivity(intent);
    }

    /**
     * Second step of move/copy, after an album is picked in showFolderPicker. It derives
     * targetFolder from the album's cover path: a file gives its parent directory, an empty
     * directory gives itself, and a non-empty directory leaves targetFolder as it was. Then it
     * offers Move, Copy and Cancel, whose click indexes are 0, 1 and 2 in list order.
     */
    public void showMoveCopyDialog(final ArrayList<MediaItem> selected, final int position) {
        File albumPath = new File(this.albums.get(position).getCoverPath());
        if (!albumPath.isDirectory()) {
            this.targetFolder = albumPath.getParent().toString();
        } else if (albumPath.listFiles().length == 0) {
            this.targetFolder = albumPath.getPath().toString();
        }
        List<String> list = new ArrayList<>();
        list.add("Move");
        list.add("Copy");
        list.add("Cancel");
        CharSequence[] items = list.toArray(new String[list.size()]);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                Object[] values;
                MoveVideosTask task;
                if (which == 0) {
                    // MoveVideosTask reads its arguments by position: the selection, the cover
                    // path, true for move, and the bucket name shown in the closing toast.
                    values = new Object[]{selected, albums.get(position).getCoverPath(), Boolean.valueOf(true), albums.get(position).getBucketName()};
                    if(selected.size()>0) {
                        task = new MoveVideosTask();
                        task.execute(values);
                    }
                    else
                    {
                        Toast.makeText(getActivity(),  "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();

                    }
                } else if (which == 1) {
                    // Same arguments with the flag false, so the files are copied and the
                    // originals kept.
                    values = new Object[]{selected, albums.get(position).getCoverPath(), Boolean.valueOf(false), albums.get(position).getBucketName()};
                    if(selected.size()>0) {
                        task = new MoveVideosTask();
                        task.execute(values);
                    }
                    else
                    {
                        Toast.makeText(getActivity(),  "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    // Cancel, or any other index, returns before the dismiss below; cancel closes
                    // the dialog by itself.
                    if (which == 2) {
                        dlg.cancel();
                    }
                    return;
                }
                dlg.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * The bulk menu actions all read the current selection from the adapter and show the same
     * toast when it is empty. This one starts the move/copy flow with the album picker.
     */
    public void moveSelected() {
        ArrayList<MediaItem> list = this.videoAdapter.getSelectedVideos();
        if(list.size()>0) {
            showFolderPicker(list);
        }
        else
        {
            Toast.makeText(getActivity(),  "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Asks for confirmation before DeleteVideosTask runs on the selection.
     */
    public void deleteSelected() {
        ArrayList<MediaItem> list = this.videoAdapter.getSelectedVideos();
        if(list.size()>0) {
            confirmDelete(list);
        }
        else
        {
            Toast.makeText(getActivity(),  "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();

        }
    }
    public void shareSelected() {
        ArrayList<MediaItem> list = this.videoAdapter.getSelectedVideos();

        if(list.size()>0) {
            shareVideos(list);
        }
        else
        {
            Toast.makeText(getActivity(),  "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * The hidden folder is created before the selection is checked, so it exists even when nothing
     * gets hidden.
     */
    public void hideSelected() {
        ArrayList<MediaItem> selected = this.videoAdapter.getSelectedVideos();
        ensureHiddenFolder();
        if(selected.size()>0) {
            // Move the selected videos into the hidden folder
            new HideVideosTask(selected).execute(new Void[0]);
        }
        else
        {
            Toast.makeText(getActivity(),  "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Select-all toggle. When the toggle is on, it clears the selection, leaves selection mode,
     * rebuilds the grid and sets the title to "0". Otherwise it marks every position through the
     * adapter, so with 12 videos the title becomes "12", and then rebuilds the grid.
     */
    public void toggleSelection() {
        if (this.selectionActive) {
            this.selectionActive = false;
            selectionMode = false;
            // A new array replaces the one the old adapter holds; refreshGrid hands it to a fresh
            // adapter, so the two share it again.
            this.selectedItems = new SparseBooleanArray();
            refreshGrid();
            ((MainActivity) getActivity()).setActionBarTitle("" + this.selectedItems.size());
            return;
        }
        this.selectionActive = true;
        selectionMode = true;
        // selectAll must run on the existing adapter, before refreshGrid replaces it.
        this.selectedItems = this.videoAdapter.selectAll();
        ((MainActivity) getActivity()).setActionBarTitle("" + this.selectedItems.size());
        refreshGrid();
    }

    /**
     * Creates the hidden folder and any missing parents when it is absent. A false result from
     * mkdirs is not checked.
     */
    public void ensureHiddenFolder() {
        File hiddenDir = new File(hiddenFolderPath);
        if (hiddenDir.exists() && hiddenDir.isDirectory()) {
            System.out.println("Directory exist");
            return;
        }
        try {
            hiddenDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both adapters from the current videos and section lists without reloading anything,
     * so it needs a LoadVideosTask to have finished. Order and sections stay the same; only the
     * selection array the cells draw from changes.
     */
    public void refreshGrid() {
        this.videoAdapter = new VideoAdapter(getActivity(), R.layout.tc_list_item_video, this.videos, this.selectedItems);
        this.sections = new ArrayList();
        for (int i = 0; i < this.sectionStartIndexes.size(); i++) {
            this.sections.add(new Section(this.sectionStartIndexes.get(i).intValue(), this.sectionTitles.get(i)));
        }
        SectionedGridAdapter adapter = new SectionedGridAdapter(getActivity(), this.videoAdapter, R.layout.grid_item_header, R.id.header_layout, R.id.header);
        adapter.setGridView(this.gridView);
        adapter.setSections(this.sections.toArray(new Section[0]));
        this.gridView.setAdapter(adapter);
    }

    /**
     * Below API 23, the install-time grant is enough, so the method returns true. On newer
     * versions it returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * starts the request with code 1 and returns false while the answer is pending.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            Log.v("sdcard", "Permission is granted");
            return true;
        }
        Log.v("sdcard", "Permission is revoked");
        android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        return false;
    }

    /**
     * Asks the media scanner to pick up changes under the external storage root. KitKat and later
     * get a scan-file broadcast for that directory; older versions get the media-mounted
     * broadcast.
     */
    public void scanMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            getActivity().sendBroadcast(mediaScanIntent);
            return;
        }
        getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * Dialog for creating a new album folder on a chosen storage volume. The spinner lists
     * "Internal Storage" first, then the last path segment of each extra storage path AlbumScanner
     * reports. storageLocations collects the matching album roots and is saved as JSON in the
     * path-list preference. Saving with a non-empty name creates the folder, sets targetFolder
     * from it and refreshes the picker's album list.
     */
    public void showAddAlbumDialog() {
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_add_album, null);
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        alert.setView(convertView);
        final android.app.AlertDialog show = alert.create();
        final EditText editText = (EditText) convertView.findViewById(R.id.etAlbumName);
        TextView tvCancel = (TextView) convertView.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) convertView.findViewById(R.id.tvSave);
        final Spinner storage = (Spinner) convertView.findViewById(R.id.storage);
        com.google.gson.Gson pathListGson = new com.google.gson.Gson();
        new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType();
        List<String> storageIDs;
        ArrayList<String> storageLocations;


        // Both branches begin with an empty list, so the stored path list is rebuilt from scratch
        // each time the dialog opens.
        if(AppPreferences.getPathList(getActivity()).equals(""))
        {
             storageLocations = new ArrayList();
        }
        else
        {

            storageLocations = new ArrayList();

        }



        storageIDs = new ArrayList();
        storageIDs.add("Internal Storage");

        // Basic directory (e.g. /storage/emulated/0) including external storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storageLocations.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {

            boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            // Internal physical storage
            if(getResources().getBoolean(R.bool.mainTab)){
                storageLocations.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            }else{
                if(isSDPresent){
                    storageLocations.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
                }else{
                    storageLocations.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
                }
            }
        }
        // Scan for storage that we may have missed
        new AlbumScanner();
        for (String path : new AlbumScanner().getStoragePaths()) {
            // The spinner label is the final path segment: a path ending in "/sdcard1" gives
            // "sdcard1" and the location "/storage/sdcard1/PhotoGallery/Pictures".
            String id = path.substring(path.lastIndexOf('/') + 1);
            storageIDs.add(id);
            storageLocations.add(("/storage/" + id) + "/PhotoGallery/Pictures");
        }

        AppPreferences.setPathList(getActivity(), pathListGson.toJson(storageLocations));
        ArrayAdapter<String> storageAdapter;
        storageAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, storageIDs);
        storageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storage.setAdapter(storageAdapter);
        storage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show.dismiss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editText.getText().length() > 0) {
                    String storageID;
                    // Position 0 is the primary storage root. Any other item is rebuilt as
                    // "/storage/" plus its label, matching the locations built above.
                    if (storage.getSelectedItemPosition() == 0) {
                        storageID = Environment.getExternalStorageDirectory().getPath();

                    } else {
                        storageID = "/storage/" + storage.getSelectedItem().toString();
                    }
                    createAlbum(storageID, editText.getText().toString());

                    // Same rule as showMoveCopyDialog: the freshly created, empty directory
                    // becomes targetFolder. If mkdirs failed, the path is not a directory, and its
                    // parent is used instead.
                    File file = new File(storageID + "/PhotoGallery/Pictures/" + editText.getText().toString());
                    if (!file.isDirectory()) {
                        VideoListFragment.this.targetFolder = file.getParent().toString();
                    } else if (file.listFiles().length == 0) {
                        VideoListFragment.this.targetFolder = file.getPath().toString();
                    }

                    AlbumScanner albumScanner = new AlbumScanner();
                    VideoListFragment.this.albums = albumScanner.getAlbums(VideoListFragment.this.getActivity());
                    // albumAdapter comes from showFolderPicker, which is where this dialog is
                    // opened from.
                    VideoListFragment.this.albumAdapter.setAlbums(VideoListFragment.this.albums, VideoListFragment.this.targetFolder);
                }

                show.dismiss();
            }
        });
        // A transparent window background lets the inflated layout supply the dialog's whole look.
        show.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        show.show();
    }

    /**
     * Formats a timestamp given in seconds as "<day> <month name> <year> <hour> :<min> :<sec>" in
     * the device's time zone, with no zero padding, so 14:07:09 reads "14 :7 :9". Text that does
     * not parse as a long, including null, which Long.parseLong rejects with
     * NumberFormatException, falls back to the current time.
     */
    public String formatTimestamp(String timestamp) {
        Calendar cal = Calendar.getInstance();
        try {
            // Seconds are scaled to milliseconds for Calendar.
            cal.setTimeInMillis(Long.parseLong(timestamp) * 1000);
        } catch (NumberFormatException e) {
            cal.setTimeInMillis(System.currentTimeMillis());
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        return day + " " + this.monthNames[month - 1] + " " + year + " " + hour + " :" + min + " :" + sec;
    }

    /**
     * Starts a fresh load: it clears selection mode, finds the grid and progress bar in rootView,
     * applies the column-count preference and runs a new LoadVideosTask. It needs rootView from
     * onCreateView. The task's onPostExecute later replaces the grid adapter and the selection.
     */
    public void reloadVideos() {
        selectionMode = false;
        this.gridView = (GridView) this.rootView.findViewById(R.id.grid);
        this.loadingBar = (ProgressBar) this.rootView.findViewById(R.id.pb_loading);
        this.gridView.setNumColumns(AppLockPreferences.getIntPrefDefault3(getActivity(),"param_valid_column"));
        this.loadTask = new LoadVideosTask();
        this.loadTask.execute(new Void[0]);
    }

    /**
     * Adds a stored-list record for a copied video, built from the MediaStore row at newPath the
     * same way replaceVideoPath builds one. The record is appended at the end of the list, and
     * only when the source path oldPath is already in the list. Otherwise the list is written back
     * as parsed.
     */
    public void addVideoRecord(String newPath,String oldPath)
    {
        Cursor mediaCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id", "duration", "resolution"}, "_data=?", new String[]{newPath}, null);
        if (mediaCursor != null) {
            int bucketNameColumn = mediaCursor.getColumnIndex("bucket_display_name");
            int bucketIdColumn = mediaCursor.getColumnIndex("bucket_id");
            int titleColumn = mediaCursor.getColumnIndex("title");
            int durationColumn = mediaCursor.getColumnIndex("duration");
            int resolutionColumn = mediaCursor.getColumnIndex("resolution");
            ArrayList<MediaItem> videoList;
            if (AppPreferences.getVideoList(getActivity()).equals("")) {
                videoList = new ArrayList<MediaItem>();
            } else {
                videoList = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getActivity()), videoListType);
            }
            for (int i = 0; i < mediaCursor.getCount(); i++) {
                mediaCursor.moveToPosition(i);
                String date_taken = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("datetaken"));
                String date_modified = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("date_modified"));
                String display_name = mediaCursor.getString(titleColumn);
                String url = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("_data"));

                try {
                    MediaItem vid = new MediaItem();
                    vid.setPath(url);
                    vid.setTitle(display_name);
                    vid.setDateTaken(date_taken);
                    vid.setDateModified(date_modified);
                    vid.setBucketName(mediaCursor.getString(bucketNameColumn));
                    vid.setBucketId(mediaCursor.getString(bucketIdColumn));
                    vid.setMediaType("1");
                    vid.setIndex(0);
                    vid.setResolution(mediaCursor.getString(resolutionColumn));
                    vid.setDuration(mediaCursor.getLong(durationColumn));

                    if (!AppPreferences.getVideoList(getActivity()).equals("")) {
                        videoList = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getActivity()), videoListType);
                        MediaItem oldObj = new MediaItem();
                        oldObj.setPath(oldPath);

                        // The copy is added next to the existing source entry
                        if (videoList.contains(oldObj) && videoList.indexOf(oldObj) != -1) {
                            videoList.indexOf(oldObj);
                            videoList.add(vid);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            AppPreferences.setVideoList(getActivity(), gson.toJson(videoList));
            mediaCursor.close();
        }

    }

    /**
     * "Yes" runs DeleteVideosTask on the given list. "No", or tapping outside the cancelable
     * dialog, closes it with nothing changed.
     */
    public void confirmDelete(final ArrayList<MediaItem> savedVideos) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new DeleteVideosTask(savedVideos).execute(new Void[0]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }


    /**
     * Same output as formatTimestamp, and an empty string means the current time. Other
     * unparseable text reaches the same result through the catch. Callers must pass a non-null
     * string, because null throws NullPointerException from equals, which the catch does not
     * handle.
     */
    public String formatTimestampOrNow(String timestamp) {
        Calendar cal = Calendar.getInstance();
        try {
            if (timestamp.equals("")) {
                cal.setTimeInMillis(System.currentTimeMillis());
            } else {
                cal.setTimeInMillis(Long.parseLong(timestamp) * 1000);
            }
        } catch (NumberFormatException e) {
            cal.setTimeInMillis(System.currentTimeMillis());
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        return day + " " + this.monthNames[month - 1] + " " + year + " " + hour + " :" + min + " :" + sec;
    }

    /**
     * Creates "<storage>/PhotoGallery/Pictures/<name>" with any missing parents, only when nothing
     * or a non-directory is at that path. The mkdirs result is only printed.
     */
    public void createAlbum(String storage, String name) {
        String targetPath = storage + "/PhotoGallery/Pictures/" + name;

        File file = new File(targetPath);
        if (!file.exists() || !file.isDirectory()) {
            try {
                System.out.println(file.mkdirs() ? "Album created" : "Album is not created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First step of move/copy: a dialog listing the albums AlbumScanner finds. Tapping an album
     * passes the selection and the album's position to showMoveCopyDialog and closes this dialog,
     * while "Add album" opens showAddAlbumDialog on top. tvOkay is relabelled "Cancel" and cancels
     * the dialog; tvCancel is blanked.
     */
    public void showFolderPicker(final ArrayList<MediaItem> selected) {
        this.albums = new ArrayList();
        View crnView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_photomove_dialogue, null);
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        alert.setView(crnView);

        final android.app.AlertDialog show = alert.create();
        TextView tvAddAlbum = (TextView) crnView.findViewById(R.id.tvAddAlbum);
        TextView tvCancel = (TextView) crnView.findViewById(R.id.tvCancel);
        TextView tvOkay = (TextView) crnView.findViewById(R.id.tvOkay);
        albumListView = (ListView) crnView.findViewById(R.id.listAlbum);

        albumAdapter = new AlbumAdapter2(getActivity());
        albumListView.setAdapter(albumAdapter);
        tvCancel.setText("");
        tvOkay.setText("Cancel");
        tvOkay.setTextColor(getResources().getColor( R.color.tabsScrollColor));

        AlbumScanner albumScanner = new AlbumScanner();
        this.albums = albumScanner.getAlbums(getActivity());
        this.albumAdapter.setAlbums(this.albums, "");
        this.albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMoveCopyDialog(selected, position);
                show.dismiss();
            }
        });
        tvAddAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAddAlbumDialog();
            }
        });
        tvOkay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show.cancel();
            }
        });
        show.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        show.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The size is set after show(): 80% of the screen width and 70% of its height, so a
        // 1080×1920 display gives 864×1344 pixels.
        show.getWindow().setLayout((int) (((double) displayMetrics.widthPixels) * 0.8d), (int) (((double) displayMetrics.heightPixels) * 0.7d));
    }

    /**
     * Stops an unfinished load. cancel(true) may interrupt the background thread, and a cancelled
     * AsyncTask does not run onPostExecute, so no adapter is bound to a destroyed view.
     */
    @Override
    public void onDestroy() {
        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Views of one grid cell, looked up once when the cell is inflated and reused when the grid
     * recycles it.
     */
    public class ViewHolder {
        ImageView thumbnail;
        ImageView pictureView;
        TextView durationView;
        ImageView checkBox;
    }

    /**
     * Builds the display list and the section data on a background thread from the stored JSON
     * list, per "param_valid_sort". Values 0 and 1 sort by title and group by first character; 2
     * and 3 sort by date modified and group by that day. Value 4 keeps the stored order and any
     * other value sorts by date taken, both grouped by date-taken day. Each display item copies
     * the stored one, turns its dates into text and adds a duration text.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Day key of the current item, as "day/month/year".
         */
        private String dateKey;

        protected Void doInBackground(Void... params) {
            // All four lists are replaced before filling, so a reload never appends to the
            // previous result.
            VideoListFragment.this.videos = new ArrayList();
            VideoListFragment.this.sectionKeys = new ArrayList();
            VideoListFragment.this.sectionTitles = new ArrayList();
            VideoListFragment.this.sectionStartIndexes = new ArrayList();
            ArrayList<MediaItem> videoList;

            // 0 or 1 goes to the title branch at the bottom, 2 or 3 to the date-modified branch,
            // and anything else to the date-taken branch.
            if (AppLockPreferences.getIntPrefDefault2(getActivity(),"param_valid_sort") != 0 && AppLockPreferences.getIntPrefDefault2(getActivity(),"param_valid_sort") != 1) {
                if (AppLockPreferences.getIntPrefDefault2(getActivity(),"param_valid_sort") != 2 && AppLockPreferences.getIntPrefDefault2(getActivity(),"param_valid_sort") != 3) {
                    // Sort by date taken and group by day
                    if (AppPreferences.getVideoList(getActivity()).equals("")) {
                        videoList = new ArrayList();
                    } else {
                        videoList = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getActivity()), videoListType);
                        // MainActivity.videoCount gets the stored list size, and only when
                        // something is stored.
                        MainActivity.videoCount=videoList.size();
                    }

                    if (videoList.size() > 0) {
                        // Sort value 4 skips sorting and keeps the stored order; sections still
                        // form by day in that order.
                        if(AppLockPreferences.getIntPrefDefault2(getActivity(),"param_valid_sort") != 4)
                        Collections.sort(videoList, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem first, MediaItem second) {
                                // Compares the stored date-taken text, not parsed numbers.
                                return first.getDateTaken().compareTo(second.getDateTaken());
                            }
                        });
                        for (int i = 0; i < videoList.size(); i++) {
                            Calendar cal = Calendar.getInstance();
                            // Stored date taken is in milliseconds and is used as is; an empty
                            // value is shown and grouped as the current time.
                            cal.setTimeInMillis(videoList.get(i).getDateTaken().equals("") ? System.currentTimeMillis() : Long.parseLong(videoList.get(i).getDateTaken()));
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int min = cal.get(Calendar.MINUTE);
                            int sec = cal.get(Calendar.SECOND);
                            this.dateKey = day + "/" + month + "/" + year;

                            //fill array on date taken basis
                            if (!VideoListFragment.this.sectionKeys.contains(this.dateKey)) {
                                String sectionTitle = day + " " + VideoListFragment.this.monthNames[month - 1] + " " + year;
                                VideoListFragment.this.sectionKeys.add(this.dateKey);
                                VideoListFragment.this.sectionTitles.add(sectionTitle);
                                VideoListFragment.this.sectionStartIndexes.add(Integer.valueOf(i));
                            }

                            //get video date taken and change the date format
                            String your_formatted_date_string = day + " " + VideoListFragment.this.monthNames[month - 1] + " " + year + " " + hour + " :" + min + " :" + sec;
                            MediaItem vid = new MediaItem();
                            vid.setPath(videoList.get(i).getPath());
                            vid.setTitle(videoList.get(i).getTitle());
                            vid.setDateTaken(your_formatted_date_string);
                            vid.setDateModified(formatTimestampOrNow(videoList.get(i).getDateModified()));
                            vid.setBucketName(videoList.get(i).getBucketName());
                            vid.setBucketId(videoList.get(i).getBucketId());
                            vid.setMediaType(videoList.get(i).getMediaType());
                            vid.setResolution(videoList.get(i).getResolution());
                            vid.setIndex(videoList.get(i).getIndex());

                            long mediaLength = videoList.get(i).getDuration();
                            vid.setDuration(mediaLength);
                            // Splits milliseconds into wrapped parts without zero padding. For
                            // example, 3725000 ms is 3725 s, giving 5 s, 2 min and 1 h, so
                            // "1:2:5". Hours wrap at 24, and a zero duration shows as "0".
                            int seconds = (int) (mediaLength / 1000) % 60;
                            int minutes = (int) ((mediaLength / (1000 * 60)) % 60);
                            int hours = (int) ((mediaLength / (1000 * 60 * 60)) % 24);
                            vid.setDurationText(mediaLength != 0 ? hours + ":" + minutes + ":" + seconds : "0");
                            VideoListFragment.this.videos.add(vid);
                        }
                    }
                } else {
                    // Sort by date modified and group by day
                    if (AppPreferences.getVideoList(getActivity()).equals("")) {
                        videoList = new ArrayList();
                    } else {
                        videoList = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getActivity()), videoListType);
                        MainActivity.videoCount=videoList.size();
                    }

                    if (videoList.size() > 0) {
                        // Value 2 orders by the stored date-modified text descending, and value 3
                        // ascending.
                        Collections.sort(videoList, AppLockPreferences.getIntPrefDefault2(getActivity(),"param_valid_sort") == 2 ? new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem first, MediaItem second) {
                                return second.getDateModified().compareTo(first.getDateModified());

                            }
                        } : new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem first, MediaItem second) {
                                return first.getDateModified().compareTo(second.getDateModified());

                            }
                        });
                        for (int i = 0; i < videoList.size(); i++) {
                            Calendar cal = Calendar.getInstance();
                            // MediaStore gives date_modified in seconds, so it is scaled by 1000
                            // here, unlike date taken in the other branches.
                            cal.setTimeInMillis(videoList.get(i).getDateModified().equals("") ? System.currentTimeMillis() : Long.parseLong(videoList.get(i).getDateModified()) * 1000);
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int min = cal.get(Calendar.MINUTE);
                            int sec = cal.get(Calendar.SECOND);
                            this.dateKey = day + "/" + month + "/" + year;
                            //fill array on date modified basis
                            if (!VideoListFragment.this.sectionKeys.contains(this.dateKey)) {
                                String sectionTitle = day + " " + VideoListFragment.this.monthNames[month - 1] + " " + year;
                                VideoListFragment.this.sectionKeys.add(this.dateKey);
                                VideoListFragment.this.sectionTitles.add(sectionTitle);
                                VideoListFragment.this.sectionStartIndexes.add(Integer.valueOf(i));
                            }

                            //get video date modified and change the date format
                            String your_formatted_date_string = day + " " + VideoListFragment.this.monthNames[month - 1] + " " + year + " " + hour + " :" + min + " :" + sec;
                            MediaItem vid = new MediaItem();
                            vid.setPath(videoList.get(i).getPath());
                            vid.setTitle(videoList.get(i).getTitle());
                            // Date taken is in milliseconds while formatTimestamp expects seconds,
                            // so it is divided by 1000 first: 1500 ms becomes "1" and shows as
                            // that whole second. An empty value passes "" through, which
                            // formatTimestamp turns into the current time.
                            vid.setDateTaken(formatTimestamp(videoList.get(i).getDateTaken().equals("") ? "" : String.valueOf(Long.parseLong(videoList.get(i).getDateTaken()) / 1000)));
                            vid.setDateModified(your_formatted_date_string);
                            vid.setBucketName(videoList.get(i).getBucketName());
                            vid.setBucketId(videoList.get(i).getBucketId());
                            vid.setMediaType(videoList.get(i).getMediaType());
                            vid.setResolution(videoList.get(i).getResolution());
                            vid.setIndex(videoList.get(i).getIndex());

                            long mediaLength = videoList.get(i).getDuration();
                            vid.setDuration(mediaLength);
                            int seconds = (int) (mediaLength / 1000) % 60;
                            int minutes = (int) ((mediaLength / (1000 * 60)) % 60);
                            int hours = (int) ((mediaLength / (1000 * 60 * 60)) % 24);
                            vid.setDurationText(mediaLength != 0 ? hours + ":" + minutes + ":" + seconds : "0");
                            VideoListFragment.this.videos.add(vid);
                        }
                    }
                }
            } else {
                // Sort by title and group by first letter
                ArrayList<MediaItem> list;
                if (AppPreferences.getVideoList(getActivity()).equals("")) {
                    list = new ArrayList();
                } else {
                    list = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getActivity()), videoListType);
                    MainActivity.videoCount=list.size();
                }

                if (list.size() > 0) {
                    // Value 0 sorts titles from A to Z ignoring case; value 1 sorts from Z to A.
                    Collections.sort(list, AppLockPreferences.getIntPrefDefault2(getActivity(),"param_valid_sort") == 0 ? new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem first, MediaItem second) {
                            Log.e("objext",""+second.getTitle()+"");
                            return first.getTitle().compareToIgnoreCase(second.getTitle());
                        }
                    } : new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem first, MediaItem second) {
                            return second.getTitle().compareToIgnoreCase(first.getTitle());
                        }
                    });
                }
                    // Runs for an empty list too, adding no videos and no sections.
                    for (int i = 0; i < list.size(); i++) {
                        Calendar cal = Calendar.getInstance();
                        // Date taken still feeds the formatted text in this branch; only the
                        // grouping uses the title.
                        cal.setTimeInMillis(list.get(i).getDateTaken().equals("") ? System.currentTimeMillis() : Long.parseLong(list.get(i).getDateTaken()));
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int min = cal.get(Calendar.MINUTE);
                        int sec = cal.get(Calendar.SECOND);
                        //Video title
                        String title = list.get(i).getTitle();
                        Log.e("title",""+title);
                        // The section key and its header are the title's first character plus a
                        // fixed suffix, so "Beach" gives "B : Name start". The key keeps the
                        // character's case.
                        String nameKey = title.substring(0, 1) + " : Name start";

                        //fill array on first letter of the video title
                        if (!VideoListFragment.this.sectionKeys.contains(nameKey)) {
                            VideoListFragment.this.sectionKeys.add(nameKey);
                            VideoListFragment.this.sectionTitles.add(nameKey);
                            VideoListFragment.this.sectionStartIndexes.add(Integer.valueOf(i));
                        }
                        //get video date taken and change the date format
                        String your_formatted_date_string = day + " " + VideoListFragment.this.monthNames[month - 1] + " " + year + " " + hour + " :" + min + " :" + sec;
                        MediaItem vid = new MediaItem();
                        vid.setPath(list.get(i).getPath());
                        vid.setTitle(list.get(i).getTitle());
                        vid.setDateTaken(your_formatted_date_string);
                        vid.setDateModified(formatTimestampOrNow(list.get(i).getDateModified()));
                        vid.setBucketName(list.get(i).getBucketName());
                        vid.setBucketId(list.get(i).getBucketId());
                        vid.setMediaType(list.get(i).getMediaType());
                        vid.setResolution(list.get(i).getResolution());
                        vid.setIndex(list.get(i).getIndex());

                        long mediaLength = list.get(i).getDuration();
                        vid.setDuration(mediaLength);
                        int seconds = (int) (mediaLength / 1000) % 60;
                        int minutes = (int) ((mediaLength / (1000 * 60)) % 60);
                        int hours = (int) ((mediaLength / (1000 * 60 * 60)) % 24);
                        vid.setDurationText(mediaLength != 0 ? hours + ":" + minutes + ":" + seconds : "0");
                        VideoListFragment.this.videos.add(vid);
                    }

            }


            return null;
        }

        /**
         * Runs on the UI thread after loading. It hides the progress bar and starts an empty
         * selection, since positions from the earlier list may not match the new order. It then
         * binds a new VideoAdapter inside a SectionedGridAdapter whose headers come from
         * sectionStartIndexes and sectionTitles; refreshGrid repeats the same wiring.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            VideoListFragment.this.loadingBar.setVisibility(View.GONE);
            VideoListFragment.this.selectedItems = new SparseBooleanArray();
            VideoListFragment.this.videoAdapter = new VideoAdapter(VideoListFragment.this.getActivity(), R.layout.tc_list_item_video, VideoListFragment.this.videos, VideoListFragment.this.selectedItems);
            VideoListFragment.this.sections = new ArrayList();
            for (int i = 0; i < VideoListFragment.this.sectionStartIndexes.size(); i++) {
                VideoListFragment.this.sections.add(new Section(VideoListFragment.this.sectionStartIndexes.get(i).intValue(), VideoListFragment.this.sectionTitles.get(i)));
            }
            SectionedGridAdapter adapter = new SectionedGridAdapter(VideoListFragment.this.getActivity(), VideoListFragment.this.videoAdapter, R.layout.grid_item_header, R.id.header_layout, R.id.header);
            adapter.setGridView(VideoListFragment.this.gridView);
            adapter.setSections(VideoListFragment.this.sections.toArray(new Section[0]));
            VideoListFragment.this.gridView.setAdapter(adapter);
        }

        /**
         * Shows the progress bar; any exception is swallowed so the load still runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                VideoListFragment.this.loadingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Binds each video to a grid cell and handles taps on it. It holds the list and the selection
     * array passed in by reference, so flags written here are seen through the fragment's
     * selectedItems and the other way round. Positions are indexes into that list.
     */
    public class VideoAdapter extends BaseAdapter {
        /**
         * Start and end angles of the flip animation that every bound cell plays.
         */
        private float endRotation;

        Context context;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        LayoutInflater inflater;
        SparseBooleanArray selectedItems;
        private float startRotation = 0.0f;
        ArrayList<MediaItem> videos;

        public VideoAdapter(Context context, int layoutResourceId, ArrayList<MediaItem> list, SparseBooleanArray selected) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.selectedItems = selected;
            // The empty list is replaced at once by the caller's list, which is held by reference.
            this.videos = new ArrayList();
            this.videos = list;
            VideoListFragment.this.initImageLoader();
        }


        /**
         * Returns a new array that marks positions 0 to size-1 as true; the adapter's own array is
         * untouched. The caller must therefore hand the result to a new adapter, as
         * toggleSelection does through refreshGrid.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray sba = new SparseBooleanArray();
            for (int i = 0; i < this.videos.size(); i++) {
                sba.put(i, true);
            }
            return sba;
        }


        /**
         * Collects the selected positions, in order, into new MediaItems that carry only a path
         * and a duration. The move, copy, delete, share and hide paths here read nothing more.
         */
        public ArrayList<MediaItem> getSelectedVideos() {
            ArrayList<MediaItem> selectedVideos = new ArrayList();
            for (int i = 0; i < this.videos.size(); i++) {
                if (this.selectedItems.get(i)) {
                    MediaItem vid = new MediaItem();
                    vid.setPath(this.videos.get(i).getPath());
                    vid.setDuration(this.videos.get(i).getDuration());
                    selectedVideos.add(vid);
                }
            }
            Log.e("array", "" + selectedVideos.size());
            return selectedVideos;
        }


        /**
         * Counts positions flagged true; positions toggled back to false stay in the array but are
         * not counted.
         */
        public Integer countSelected() {
            Integer selectionCount = Integer.valueOf(0);
            for (int i = 0; i < this.videos.size(); i++) {
                if (this.selectedItems.get(i)) {
                    selectionCount = Integer.valueOf(selectionCount.intValue() + 1);
                }
            }
            return selectionCount;
        }

        public int getCount() {
            return this.videos.size();
        }

        public Object getItem(int position) {
            return this.videos.get(position);
        }

        /**
         * The id is the position, so ids shift whenever the list is reordered.
         */
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Binds one cell: the checkmark and the dark overlay follow selectedItems, the duration
         * text is set and Glide loads the thumbnail from the file path. New click and long-click
         * listeners, capturing this position, are attached on every bind. Every bind also replays
         * a 500 ms flip from 90 to 0 degrees around the Y axis.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.tc_list_item_video, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.ivPhoto);
                holder.checkBox = (ImageView) view.findViewById(R.id.rememberMeCheckBox);
                holder.pictureView = (ImageView) view.findViewById(R.id.picture);
                holder.durationView = (TextView) view.findViewById(R.id.tvDuration);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try
            {
            if (this.selectedItems.get(position)) {
                holder.checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                // Selected cells get the checked drawable and a translucent black overlay;
                // unselected cells clear both, because recycled views may still carry them.
                holder.pictureView.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.checkBox.setBackgroundResource(0);
                holder.pictureView.setBackgroundColor(0);
            }
            holder.durationView.setText(this.videos.get(position).getDurationText());
            final String imageUrl = this.videos.get(position).getPath();

            // A null or empty path leaves whatever image the recycled view already shows.
            if (!(imageUrl == null || imageUrl.equals(""))) {

                Glide.with(this.context).load(imageUrl).into(holder.thumbnail);
                VideoListFragment.this.bitmapCache.put(imageUrl, null);
                Log.e("imagepath", "" + imageUrl);
            }

            // In selection mode, a tap flips this position's flag, updates only this cell's views
            // and puts the selected count in the action bar; a count of zero leaves selection mode
            // and restores the menu and drawer. Outside selection mode, a tap opens
            // ImageSlidingActivity with the whole display list and the position.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (VideoListFragment.selectionMode) {
                        boolean isSelected = VideoAdapter.this.selectedItems.get(position);
                        ImageView checkBox = (ImageView) v.findViewById(R.id.rememberMeCheckBox);
                        ImageView overlayView = (ImageView) v.findViewById(R.id.picture);
                        if (isSelected) {
                            checkBox.setBackgroundResource(0);
                            overlayView.setBackgroundColor(0);
                        }
                        if (!isSelected) {
                            checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                            overlayView.setBackgroundColor(Color.parseColor("#55000000"));
                        }
                        // Lets onPrepareOptionsMenu know it must redraw the grid later, since only
                        // this one cell was updated here.
                        VideoListFragment.this.selectionChanged = true;
                        // The flag is stored after the views change. Storing false keeps the key
                        // in the array, which countSelected ignores.
                        VideoAdapter.this.selectedItems.put(position, !isSelected);
                        Integer selectionCount = VideoAdapter.this.countSelected();
                        ((MainActivity) VideoListFragment.this.getActivity()).setActionBarTitle("" + selectionCount.intValue());
                        if (selectionCount.intValue() == 0) {
                            VideoListFragment.selectionMode = false;
                            VideoListFragment.this.getActivity().invalidateOptionsMenu();
                            ((MainActivity) VideoListFragment.this.getActivity()).resetDrawer();
                            return;
                        }
                        return;
                    }
                    Intent sliderPage = new Intent(VideoListFragment.this.getActivity(), ImageSlidingActivity.class);

                    //sending selected position to the slider activity
                    Log.e("position", "" + position);
                    sliderPage.putExtra("arrylist", VideoListFragment.this.videos);
                    sliderPage.putExtra("position", position);
                    // Started through the activity with request code 49, so the result goes to the
                    // activity's onActivityResult and not to this fragment.
                    getActivity().startActivityForResult(sliderPage, 49);
                }
            });

            // A long press enters selection mode with an empty selection. performClick then runs
            // the tap handler above, which now takes the selection branch and marks this cell as
            // the only selected item.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    VideoListFragment.selectionMode = true;
                    VideoListFragment.this.getActivity().invalidateOptionsMenu();

                    ((MainActivity) VideoListFragment.this.getActivity()).setupHomeButton();

                    // Clearing first drops any earlier selection, so the count after the click is
                    // 1.
                    VideoAdapter.this.selectedItems.clear();

                    v.performClick();

                    return true;
                }
            });
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            this.startRotation = 90.0f;
            this.endRotation = 0.0f;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", new float[]{this.startRotation, this.endRotation});
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.start();
            return view;
        }
    }

    /**
     * Deletes the given videos one at a time: the MediaStore row, then the file, then the
     * stored-list entry found by path. Progress "done/total" is published after each item whether
     * or not its steps succeeded, so the third of five shows "3/5  Delete Video...". The updated
     * list is written once after the loop, followed by a media rescan.
     */
    public class DeleteVideosTask extends AsyncTask<Void, String, Void> {
        ArrayList<MediaItem> savedVideos;
        ArrayList<MediaItem> videos;

        public DeleteVideosTask(ArrayList<MediaItem> selectedVideos) {
            this.videos = selectedVideos;
        }

        protected Void doInBackground(Void... params) {
            int total = this.videos.size();
            // The stored list is loaded only when the preference is non-empty.
            if (!AppPreferences.getVideoList(VideoListFragment.this.getActivity()).equals("")) {
                this.savedVideos = (ArrayList) VideoListFragment.gson.fromJson(AppPreferences.getVideoList(VideoListFragment.this.getActivity()), VideoListFragment.videoListType);
                MainActivity.videoCount=savedVideos.size();
            }
            for (int i = 0; i < this.videos.size(); i++) {
                Log.e("old path", "" + String.valueOf(this.videos.get(i)));
                File oldFile = new File(this.videos.get(i).getPath());
                try {
                    // The row is removed before the file. Each item's steps share one try, so a
                    // failure moves on to the next item.
                    VideoListFragment.this.getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldFile.getPath()});
                    oldFile.delete();

                    MediaItem oldObj = new MediaItem();
                    oldObj.setPath(this.videos.get(i).getPath());
                    if (this.savedVideos.contains(oldObj) && this.savedVideos.indexOf(oldObj) != -1) {
                        this.savedVideos.remove(savedVideos.indexOf(oldObj));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                publishProgress(new String[]{(i + 1) + "/" + total});
            }
            // One write after the loop: items that failed partway keep whatever stored entries
            // they still had.
            AppPreferences.setVideoList(VideoListFragment.this.getActivity(), VideoListFragment.gson.toJson(this.savedVideos));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                VideoListFragment.this.getActivity().sendBroadcast(mediaScanIntent);
            } else {
                VideoListFragment.this.getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * Dismisses the dialog if it is showing, restores the normal menu and drawer, reloads the
         * grid from the updated list and shows the toast.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (VideoListFragment.this.progressDialog.isShowing()) {
                    VideoListFragment.this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            VideoListFragment.this.getActivity().invalidateOptionsMenu();
            ((MainActivity) VideoListFragment.this.getActivity()).resetDrawer();
            VideoListFragment.this.reloadVideos();

            Toast.makeText(VideoListFragment.this.getActivity(), "Video deleted", Toast.LENGTH_LONG).show();
        }

        /**
         * Creates and shows a new progress dialog on the UI thread; a failure is swallowed, and
         * onPostExecute's guarded dismiss copes with it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                VideoListFragment.this.progressDialog = new ProgressDialog(VideoListFragment.this.getActivity());
                VideoListFragment.this.progressDialog.setMessage("Delete Videos... ");
                VideoListFragment.this.progressDialog.show();
            } catch (Exception e) {
            }
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            VideoListFragment.this.progressDialog.setMessage(values[0] + "  Delete Video... ");
        }
    }

    /**
     * Takes its arguments by position: the list of videos, the album path, the move flag and the
     * album name. Each file lands at targetFolder plus its own name, number-prefixed when that name
     * is taken. args[1] is overwritten inside the loop and never serves as the destination.
     */
    public class MoveVideosTask extends AsyncTask<Object, String, String> {
        /**
         * Bucket name of the chosen album, used only in the closing toast.
         */
        String destinationName;
        /**
         * True moves the files, false copies them.
         */
        boolean move;
        ArrayList<MediaItem> videos;
        String targetDir;

        /**
         * For each video, the destination gets a free name only when it differs from the source. A
         * move goes through moveVideo, which updates MediaStore and replaces the stored entry in
         * place. A copy inserts a new MediaStore row and appends a stored record through
         * addVideoRecord. No progress is published, so the dialog keeps its first message.
         */
        protected String doInBackground(Object... args) {
            this.videos = (ArrayList) args[0];
            this.targetDir = (String) args[1];
            this.move = ((Boolean) args[2]).booleanValue();
            this.destinationName = (String) args[3];
            for (int i = 0; i < this.videos.size(); i++) {
                File videoFile = new File(this.videos.get(i).getPath());
                this.targetDir = VideoListFragment.this.targetFolder.toString() + "/" + videoFile.getName();


                File newFile = new File(this.targetDir);
                // When source and destination are the same file, the name is kept; moveVideo then
                // skips the video, and copyFile returns false.
                if (!newFile.equals(videoFile)) {
                    newFile = FileUtils.freeName(newFile);
                }
                if (this.move) {
                    moveVideo(videoFile, newFile, videos.get(i).getDuration(),0);
                } else {
                    boolean copyDone ;
                    try {
                        copyDone =copyFile(videoFile, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        copyDone =false;
                    }
                    // Records are added only when copyFile actually copied bytes.
                    if (copyDone){
                        ContentValues values = new ContentValues();
                        values.put("_data", newFile.getPath());
                        values.put("datetaken", Long.valueOf(newFile.lastModified()));
                        values.put("duration", Long.valueOf(this.videos.get(i).getDuration()));
                        VideoListFragment.this.getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        VideoListFragment.this.getActivity().getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);

                        // The MediaStore row is inserted first, because addVideoRecord reads it
                        // back by the new path.
                        VideoListFragment.this.addVideoRecord(newFile.getPath(),videoFile.getPath());
                    }
                }
            }
            return null;
        }

        /**
         * Rescans storage, restores the menu and drawer, reloads the grid and names the album in
         * the toast, for example "Videos moved to Camera".
         */
        protected void onPostExecute(String result) {
            try {
                if (VideoListFragment.this.progressDialog.isShowing()) {
                    VideoListFragment.this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            VideoListFragment.this.scanMedia();
            VideoListFragment.this.getActivity().invalidateOptionsMenu();
            ((MainActivity) VideoListFragment.this.getActivity()).resetDrawer();
            VideoListFragment.this.reloadVideos();


            Toast.makeText(VideoListFragment.this.getActivity(), this.move ? "Videos moved to " + this.destinationName : "Videos Copied to " + this.destinationName, Toast.LENGTH_SHORT).show();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                VideoListFragment.this.progressDialog = new ProgressDialog(VideoListFragment.this.getActivity());
                VideoListFragment.this.progressDialog.setMessage("Move Videos... ");
                VideoListFragment.this.progressDialog.show();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Moves the given videos into the hidden folder and moves their records from the stored video
     * list to the stored list of HiddenItem. Each file is renamed, or copied and then deleted when
     * the rename fails. Its MediaStore row is deleted, and when its path is in the stored list, a
     * HiddenItem is built from that entry with the original path and the new file name. Both
     * preference lists are written after each such item.
     */
    public class HideVideosTask extends AsyncTask<Void, String, Void> {
        ArrayList<MediaItem> videos;

        public HideVideosTask(ArrayList<MediaItem> selectedVideos) {
            this.videos = selectedVideos;
        }

        protected Void doInBackground(Void... params) {
            int total = this.videos.size();
            ArrayList<MediaItem> list;
            if (AppPreferences.getVideoList(VideoListFragment.this.getActivity()).equals("")) {
                list = new ArrayList();
            } else {
                list = (ArrayList) VideoListFragment.gson.fromJson(AppPreferences.getVideoList(VideoListFragment.this.getActivity()), VideoListFragment.videoListType);
               MainActivity.videoCount=list.size();
            }
            // Type token for the hidden list, which holds HiddenItem rather than MediaItem.
            Type hiddenItemType = new com.google.gson.reflect.TypeToken<List<HiddenItem>>() {
            }.getType();

            ArrayList<HiddenItem> hiddenList;
            if (AppPreferences.getHidePhotoPref(VideoListFragment.this.getActivity()).equals("")) {
                hiddenList = new ArrayList();
            } else {
                hiddenList = (ArrayList) VideoListFragment.gson.fromJson(AppPreferences.getHidePhotoPref(VideoListFragment.this.getActivity()), hiddenItemType);
            }
            // Counts only the files hidden by rename; copied ones do not advance the progress
            // text.
            int hiddenItemCount = 0;

            for (int i = 0; i < this.videos.size(); i++) {
                Log.e("old path", "" + String.valueOf(this.videos.get(i)));
                File oldFile = new File(this.videos.get(i).getPath());
                // Only the file name is kept; a name already taken in the hidden folder gets a
                // number prefix, so two videos with the same name from different folders stay apart.
                File newFile = new File(VideoListFragment.hiddenFolderPath + oldFile.getName());
                newFile = FileUtils.freeName(newFile);
                Log.e("new path", VideoListFragment.hiddenFolderPath + oldFile.getName());
                if (oldFile.renameTo(newFile)) {
                    try {
                        VideoListFragment.this.getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldFile.getPath()});
                        MediaItem oldObj = new MediaItem();
                        oldObj.setPath(this.videos.get(i).getPath());
                        if (list.contains(oldObj)) {
                            if (list.indexOf(oldObj) != -1) {
                                int index = list.indexOf(oldObj);

                                HiddenItem item = new HiddenItem();
                                item.setOriginalPath(oldFile.getPath());
                                item.setFileName(newFile.getName());
                                item.setDurationText(list.get(index).getDurationText());
                                item.setMediaType(list.get(index).getMediaType());
                                item.setIndex(list.get(index).getIndex());
                                item.setDateModified(list.get(index).getDateModified());
                                item.setDateTaken(list.get(index).getDateTaken());
                                // HiddenItem keeps the duration as text, so the long is converted.
                                item.setDuration(String.valueOf(list.get(index).getDuration()));
                                item.setBucketId(list.get(index).getBucketId());
                                item.setBucketName(list.get(index).getBucketName());
                                item.setResolution(list.get(index).getResolution());

                                hiddenList.add(item);
                                // Writing after every item keeps the stored hidden list in step
                                // with the files already moved if a later item fails.
                                AppPreferences.setHidePhotoPref(VideoListFragment.this.getActivity(), VideoListFragment.gson.toJson(hiddenList));
                                // Removed by the index found above, after the HiddenItem was built
                                // from that entry.
                                list.remove(index);
                            }
                            AppPreferences.setVideoList(VideoListFragment.this.getActivity(), VideoListFragment.gson.toJson(list));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hiddenItemCount++;
                    publishProgress(new String[]{hiddenItemCount + "/" + total});


                } else {
                    // The rename failed, so the file is copied instead; a copy error skips this
                    // video and leaves its file and records untouched.
                    try {
                        copyFile(oldFile, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }

                    VideoListFragment.this.getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldFile.getPath()});

                    MediaItem oldObj = new MediaItem();
                    oldObj.setPath(this.videos.get(i).getPath());
                    if (list.contains(oldObj)) {
                        if (list.indexOf(oldObj) != -1) {
                            int index = list.indexOf(oldObj);

                            HiddenItem item = new HiddenItem();
                            item.setOriginalPath(oldFile.getPath());
                            item.setFileName(newFile.getName());
                            item.setDurationText(list.get(index).getDurationText());
                            item.setMediaType(list.get(index).getMediaType());
                            item.setIndex(list.get(index).getIndex());
                            item.setDateModified(list.get(index).getDateModified());
                            item.setDateTaken(list.get(index).getDateTaken());
                            item.setDuration(String.valueOf(list.get(index).getDuration()));
                            item.setBucketId(list.get(index).getBucketId());
                            item.setBucketName(list.get(index).getBucketName());
                            item.setResolution(list.get(index).getResolution());

                            hiddenList.add(item);
                            AppPreferences.setHidePhotoPref(VideoListFragment.this.getActivity(), VideoListFragment.gson.toJson(hiddenList));
                            list.remove(index);
                        }
                        AppPreferences.setVideoList(VideoListFragment.this.getActivity(), VideoListFragment.gson.toJson(list));
                    }
                    // The original is deleted last, after its row and records were dealt with.
                    oldFile.delete();

                }
            }
            return null;
        }

        /**
         * Dismisses the dialog and repeats scanMedia's broadcast inline, then restores the normal
         * menu and drawer and reloads the grid without the hidden videos.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (VideoListFragment.this.progressDialog.isShowing()) {
                    VideoListFragment.this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                VideoListFragment.this.getActivity().sendBroadcast(mediaScanIntent);
            } else {
                VideoListFragment.this.getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            VideoListFragment.this.getActivity().invalidateOptionsMenu();
            ((MainActivity) VideoListFragment.this.getActivity()).resetDrawer();
            VideoListFragment.this.reloadVideos();

        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                VideoListFragment.this.progressDialog = new ProgressDialog(VideoListFragment.this.getActivity());
                VideoListFragment.this.progressDialog.setMessage("Hide Videos...");
                VideoListFragment.this.progressDialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Shows, for example, "2/3  Hide Videos..."; only renamed files move the count forward.
         */
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            VideoListFragment.this.progressDialog.setMessage(values[0] + "  Hide Videos... ");
        }
    }
}
