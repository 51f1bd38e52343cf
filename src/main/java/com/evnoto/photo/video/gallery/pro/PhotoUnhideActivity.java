/*
 * Lists the files kept in a fixed hidden folder on external storage in a selectable grid and moves
 * chosen files back into the shared media store. LoadFilesTask scans the folder off the UI thread
 * and hands the list to PhotoAdapter, which draws thumbnails, tracks selections in a
 * SparseBooleanArray shared with the activity, and opens a viewer on a plain tap. The unhide menu
 * action passes the selected paths to UnhideTask, which restores each file to its recorded
 * original folder, registers it with MediaStore, updates the saved lists in AppPreferences and
 * then reloads the grid through setupViews. A lock button opens PasswordDialog, a full-screen
 * keypad that either checks the stored password or records a new one in two steps.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.model.HiddenItem;
import com.privoto.model.MediaItem;
import com.privoto.prefs.SecurityPreferences;
import com.privoto.utils.FileUtils;
import com.privoto.utils.AppLockPreferences;
import com.privoto.utils.AppPreferences;
import com.privoto.utils.BrightnessFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Activity state is shared by the inner tasks and the adapter: LoadFilesTask fills photoList,
 * PhotoAdapter reads and writes selectedItems and the mode flags, and UnhideTask drives
 * progressDialog.
 */
public class PhotoUnhideActivity extends AppCompatActivity {
    /**
     * Source folder that LoadFilesTask lists; every entry directly inside it becomes one grid
     * item, with no filtering beyond the image/video split.
     */
    public static final String photoDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    Toolbar toolbar;
    ArrayList<MediaItem> photoList;
    GridView gridView;
    ProgressBar loadingBar;
    /**
     * Video thumbnails keyed by file path; the map is synchronized because ThumbnailTask writes to
     * it from a background thread while getView reads it on the UI thread.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    /**
     * Kept so onDestroy can cancel a scan that is still running; setupViews replaces it with a
     * fresh task each time it runs.
     */
    public PhotoUnhideActivity.LoadFilesTask loadTask;
    private AdView adView;
    private PhotoAdapter adapter;
    /**
     * Selection per grid position; the adapter holds this same instance, so toggles made in item
     * clicks are visible here until refreshGrid or LoadFilesTask installs a new one.
     */
    SparseBooleanArray selectedItems;
    /**
     * Set on the first long press and never cleared in this class; while true, a plain tap toggles
     * selection instead of opening the viewer.
     */
    private boolean multiSelect;
    /**
     * Raised by select-all and long press, and cleared when the selected count drops to zero.
     */
    public boolean selectionMode = false;
    Gson gson = new Gson();
    /**
     * Toggle state for the select-all menu item, so a second press clears every selection.
     */
    boolean allSelected = false;
    /**
     * Created in UnhideTask.onPreExecute; stays null until the first unhide, which is why the
     * progress and dismiss calls go through it only after that point.
     */
    ProgressDialog progressDialog = null;
    ImageLoader imageLoader;
    /**
     * Gson target type used to read and write the stored image and video lists as List<MediaItem>.
     */
    Type listType = (new TypeToken<List<MediaItem>>() {
    }).getType();

    public PhotoUnhideActivity() {
    }

    /**
     * Reports success whenever FileUtils.copy returns; any failure reaches the caller only as the
     * IOException, which UnhideTask uses to skip the file.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {
        // Same absolute path on both sides means nothing has to be copied, so the call ends at
        // once.
        if (sourceFile.getAbsolutePath().toString().equals(destFile.getAbsolutePath().toString())) {
            return true;
        } else {
            FileUtils.copy(sourceFile, destFile);
            return true;
        }
    }

    /**
     * Decides type only from the file extension; a name with no known extension yields null and is
     * treated as not an image, so LoadFilesTask files it as a video.
     */
    public static boolean isImage(String path) {
        // The MIME type must begin with "image", so a result such as "image/jpeg" passes and
        // "video/mp4" does not.
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.indexOf("image") == 0;
    }

    /**
     * Needs the content view to be set first, since it looks up the banner by id; onCreate
     * therefore calls it after setupViews.
     */
    private void setupAds() {
        this.adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = (new AdRequest.Builder()).build();
        this.adView.loadAd(adRequest);
    }

    /**
     * Runs from every PhotoAdapter constructor, so each grid rebuild calls init again on the
     * shared ImageLoader singleton.
     */
    private void initImageLoader() {
        try {
            // Display options share one placeholder drawable for loading, empty URI and failure,
            // decode in RGB_565 and fade images in; loading tasks are queued first in, first out.
            ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(this)).defaultDisplayImageOptions((new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()).showImageForEmptyUri(R.drawable.ic_photo_back).cacheInMemory(true).showImageOnFail(R.drawable.ic_photo_back).resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.ic_photo_back).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build()).threadPriority(Thread.MAX_PRIORITY).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(19456)).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).build();
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetched again outside the try so the field holds the singleton even when building the
        // configuration threw.
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Reads the MediaStore row for one restored image path and merges it into the image list saved
     * in AppPreferences; shouldHide is stored on the new entry as its status.
     */
    public void storeImageInfo(String att, int shouldHide) {
        ArrayList values = null;
        // Selection by exact _data match, so the cursor normally holds zero or one row for the
        // given path.
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id", "orientation"}, "_data=?", new String[]{att}, (String) null);
        if (cursor != null) {
            int bucketNameColumn = cursor.getColumnIndex("bucket_display_name");
            int bucketIdColmn = cursor.getColumnIndex("bucket_id");
            int titleColmn = cursor.getColumnIndex("title");
            int orientationColumn = cursor.getColumnIndex("orientation");

            // With an empty cursor the loop never runs, values stays null and nothing is written
            // back to preferences.
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                String date = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateM = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleColmn);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                try {
                    MediaItem item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(date);
                    item.setDateModified(dateM);
                    item.setBucketName(cursor.getString(bucketNameColumn));
                    item.setBucketId(cursor.getString(bucketIdColmn));
                    item.setMediaType("0");
                    item.setResolution("");
                    item.setStatus(shouldHide);
                    // An empty stored string means no list exists yet, so a new one is started
                    // instead of parsing; otherwise the saved JSON is read again on every row.
                    if (!AppPreferences.getImageList(this.getApplicationContext()).equals("")) {
                        values = (ArrayList) this.gson.fromJson(AppPreferences.getImageList(this.getApplicationContext()), this.listType);
                        MediaItem item1 = new MediaItem();
                        item1.setPath(att);
                        // The probe carries only the path; whether it matches a stored entry
                        // depends on MediaItem's equality, and on a match the existing entry is
                        // kept and the new one dropped.
                        if (!values.contains(item1)) {
                            values.add(item);
                        }
                    } else {
                        values = new ArrayList();
                        MediaItem item1 = new MediaItem();
                        item1.setPath(att);
                        if (!values.contains(item1)) {
                            values.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The whole list is serialized again and replaces the stored string, so an entry added
            // here survives only through this write.
            if (values != null) {
                AppPreferences.setImageList(this.getApplicationContext(), this.gson.toJson(values));
            }
            cursor.close();
        }

    }

    /**
     * Same merge as storeImageInfo but against the Video table and the video list, also recording
     * duration and resolution; status is always stored as 0.
     */
    public void storeVideoInfo(String att, String originalPath) {
        ArrayList values = null;
        // Query by exact path in the Video table, adding duration and resolution to the projection
        // used for images.
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id", "duration", "resolution"}, "_data=?", new String[]{att}, (String) null);
        if (cursor != null) {
            int bucketNameColumn = cursor.getColumnIndex("bucket_display_name");
            int bucketIdColmn = cursor.getColumnIndex("bucket_id");
            int titleColmn = cursor.getColumnIndex("title");
            int timeColumn = cursor.getColumnIndex("duration");
            int resolutionColmn = cursor.getColumnIndex("resolution");

            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                String date = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateM = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleColmn);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                try {
                    MediaItem item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(date);
                    item.setDateModified(dateM);
                    item.setBucketName(cursor.getString(bucketNameColumn));
                    item.setBucketId(cursor.getString(bucketIdColmn));
                    item.setMediaType("1");
                    item.setStatus(0);
                    item.setResolution(cursor.getString(resolutionColmn));
                    // Duration comes from the "duration" column as a long, read on the same row as
                    // the other fields.
                    item.setDuration(cursor.getLong(timeColumn));
                    // Same rule as the image list: an empty stored string starts a new list,
                    // otherwise the stored JSON is parsed and the entry added only if the path
                    // probe finds no match.
                    if (!AppPreferences.getVideoList(this.getApplicationContext()).equals("")) {
                        values = (ArrayList) this.gson.fromJson(AppPreferences.getVideoList(this.getApplicationContext()), this.listType);
                        MediaItem item1 = new MediaItem();
                        item1.setPath(att);
                        if (!values.contains(item1)) {
                            values.add(item);
                        }
                    } else {
                        values = new ArrayList();
                        MediaItem item1 = new MediaItem();
                        item1.setPath(att);
                        if (!values.contains(item1)) {
                            values.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Skipped when the cursor had no rows, which leaves the stored video list unchanged.
            if (values != null) {
                Log.e("videolist size", "" + values.size());
                AppPreferences.setVideoList(this.getApplicationContext(), this.gson.toJson(values));
            }
            cursor.close();
        }

    }


    /**
     * Builds an 80x80 frame for a video; if no frame can be read the scaling or compress step
     * throws, the catch logs it and the method returns null.
     */
    public Bitmap createVideoThumbnail(String attachmentPath) {
        Bitmap bitmap = null;

        try {
            // The MICRO_KIND frame is center-cropped to 80x80, and OPTIONS_RECYCLE_INPUT frees the
            // larger source bitmap once the crop is made.
            bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(attachmentPath, MediaStore.Video.Thumbnails.MICRO_KIND), 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, jpegStream);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Callers must accept null here; ThumbnailTask stores whatever comes back in the cache.
        return bitmap;
    }

    /**
     * Ensures the folder for a restored file exists; mkdirs also creates missing parents, and a
     * failure is only printed, so the later rename or copy is left to fail on its own.
     */
    public void createDirectory(String destinationDir) {
        File outputFolder = new File(destinationDir);
        // An existing directory needs no work; an existing plain file with the same name falls
        // through to mkdirs, which then returns false.
        if (outputFolder.exists() && outputFolder.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {
                if (outputFolder.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds the toolbar, grid and lock button and starts a new folder scan; UnhideTask calls it
     * again after a restore so the grid reloads from disk.
     */
    public void setupViews() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle("Unhide Photos/Videos");

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returning RESULT_OK on both the toolbar back arrow and onBackPressed gives the
                // caller the same result either way.
                PhotoUnhideActivity.this.setResult(RESULT_OK);
                PhotoUnhideActivity.this.finish();
            }
        });
        this.gridView = (GridView) this.findViewById(R.id.gridUnhidePhoto);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.pb_loading);
        // The scan runs on a background thread and installs the adapter when it finishes, so the
        // grid stays empty until then and selection actions wait for it.
        this.loadTask = new PhotoUnhideActivity.LoadFilesTask();
        this.loadTask.execute(new Void[0]);
        // Looping rotation on the lock button; each setupViews run builds and starts a new
        // animation.
        com.skydoves.medal.MedalAnimation pulseRing = (new com.skydoves.medal.MedalAnimation.Builder()).setDirection(1).setDegreeX(360).setDegreeY(360).setSpeed(4200).setTurn(4).setLoop(10).build();
        ImageView iv = (ImageView) this.findViewById(R.id.btn_lock);
        iv.startAnimation(pulseRing);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any fragment left under "fragment_edit_name" is removed before a new
                // PasswordDialog is shown under the "txn_tag" tag.
                FragmentManager fm = PhotoUnhideActivity.this.getFragmentManager();
                Fragment prev = fm.findFragmentByTag("fragment_edit_name");
                if (prev != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(prev);
                    ft.commit();
                }

                PhotoUnhideActivity.PasswordDialog passwordDialog = new PhotoUnhideActivity.PasswordDialog();
                passwordDialog.show(fm, "txn_tag");
            }
        });
    }

    /**
     * Builds a new adapter over the same photoList using the current selectedItems, which is how
     * select-all swaps in a new selection map and redraws every cell.
     */
    public void refreshGrid() {
        this.adapter = new PhotoUnhideActivity.PhotoAdapter(this.getApplicationContext(), R.layout.tc_list_item_photo, this.photoList, this.selectedItems);
        this.gridView.setAdapter(this.adapter);
    }

    /**
     * Ends the screen with RESULT_OK so the caller sees the same outcome as from the toolbar
     * arrow.
     */
    public void onBackPressed() {
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * setupViews must run after setContentView because it looks up views by id; the scan it starts
     * completes after onCreate returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_unhidephoto);
        this.setupViews();
        this.setupAds();
        Random random = new Random();
        Log.e("newactvitiy", "newactivityl" + random.nextInt(5));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_unhidephotos, menu);
        return true;
    }

    /**
     * Cancelling a running scan stops its onPostExecute from touching the grid of a destroyed
     * activity, since a cancelled AsyncTask skips that callback.
     */
    public void onDestroy() {
        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Select-all and unhide both need the adapter, so before the first scan finishes these items
     * fall through to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.adapter == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_selectall:
                // Second press: a fresh empty map deselects everything and refreshGrid redraws the
                // cells without marks.
                if (this.allSelected) {
                    this.allSelected = false;
                    this.selectionMode = false;
                    this.selectedItems = new SparseBooleanArray();
                    this.refreshGrid();
                } else {
                    this.allSelected = true;
                    this.selectionMode = true;
                    // selectAll marks positions 0 to count-1; for 5 items the map holds 0..4 set
                    // to true, and the rebuilt adapter draws all of them checked.
                    this.selectedItems = this.adapter.selectAll();
                    this.refreshGrid();
                }

                return true;
            case R.id.menu_unhide:
                // Reads positions from the adapter's own map, which is the one the item clicks
                // update.
                ArrayList selectedPhotos = this.adapter.getSelectedItems();
                // Only a non-empty selection starts UnhideTask; otherwise the user is told to
                // select something first.
                if (selectedPhotos.size() > 0) {
                    (new PhotoUnhideActivity.UnhideTask(selectedPhotos)).execute(new Void[0]);
                } else {
                    Toast.makeText(this.getApplicationContext(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Grid adapter over photoList; selectedMap is the activity's selection map passed in, so both
     * sides see the same toggles.
     */
    public class PhotoAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        SparseBooleanArray selectedMap;
        ArrayList<MediaItem> items;
        private ImageLoader imageLoader;

        public PhotoAdapter(Context ctx, int resId, ArrayList<MediaItem> allItems, SparseBooleanArray selectedItem) {
            this.imageLoader = ImageLoader.getInstance();
            this.context = ctx;
            this.inflater = LayoutInflater.from(this.context);
            this.selectedMap = selectedItem;
            this.items = new ArrayList();
            // The list is held by reference, not copied, so the adapter and the activity share one
            // photoList.
            this.items = allItems;
            // Reinitializes the activity's image loader every time an adapter is built.
            PhotoUnhideActivity.this.initImageLoader();
        }

        /**
         * Returns a new map instead of changing selectedMap; the caller must pass it to a new
         * adapter through refreshGrid for the grid to show it.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray selectedItemsNew = new SparseBooleanArray();

            for (int i = 0; i < this.items.size(); ++i) {
                selectedItemsNew.put(i, true);
            }

            return selectedItemsNew;
        }

        /**
         * Copies only the type and path of each marked position, which is all UnhideTask reads; a
         * position missing from the map counts as unselected.
         */
        public ArrayList<MediaItem> getSelectedItems() {
            ArrayList mediaList = new ArrayList();

            for (int i = 0; i < this.items.size(); ++i) {
                if (this.selectedMap.get(i)) {
                    MediaItem itemNew = new MediaItem();
                    itemNew.setMediaType(this.items.get(i).getMediaType());
                    itemNew.setPath(this.items.get(i).getPath());
                    mediaList.add(itemNew);
                }
            }

            return mediaList;
        }

        /**
         * Counts positions marked true across the whole list; the click handler uses a zero result
         * to leave selection mode.
         */
        public Integer getSelectedCount() {
            Integer counter = Integer.valueOf(0);

            for (int i = 0; i < this.items.size(); ++i) {
                if (this.selectedMap.get(i)) {
                    counter = Integer.valueOf(counter.intValue() + 1);
                }
            }

            return counter;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Cells are recycled, so every bind reapplies the check mark, tint and thumbnail for the
         * current position instead of trusting the old view state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when there is no view to reuse; its child views are
            // found once and kept in the holder set as the tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.tc_list_item_photo, (ViewGroup) null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.selectionOverlay = (ImageView) convertView.findViewById(R.id.picture);
                holder.videoPlayIcon = (ImageView) convertView.findViewById(R.id.ivVideoPlay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                int color;
                // Selected cells get the check drawable and a tint on the overlay; unselected
                // cells get no check background and a transparent overlay.
                if (this.selectedMap.get(position)) {
                    holder.checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                    color = Color.parseColor("#55000000");
                    holder.selectionOverlay.setBackgroundColor(color);
                } else {
                    holder.checkBox.setBackgroundResource(0);
                    color = PhotoUnhideActivity.this.getResources().getColor(android.R.color.transparent);
                    holder.selectionOverlay.setBackgroundColor(color);
                }

                // A null or empty path leaves whatever image the recycled view last showed, but
                // the click handlers below are still attached.
                String path = ((MediaItem) this.items.get(position)).getPath();
                if (path != null && !path.equals("")) {
                    // The path stored under the R.id.ivPhoto key lets ThumbnailTask confirm the
                    // view still shows this item before it sets a late bitmap.
                    holder.thumbnail.setTag(R.id.ivPhoto, path);
                    // Type "0" marks an image, loaded by Glide from its file URI; anything else is
                    // treated as a video and gets a generated thumbnail and the play icon.
                    if (((MediaItem) this.items.get(position)).getMediaType().equals("0")) {
                        holder.videoPlayIcon.setVisibility(View.GONE);
                        // When the brightness preference reads 0 the image loads as is; any other
                        // value applies BrightnessFilter with a fixed 0.1 factor.
                        if (AppLockPreferences.getIntPrefDefault0Alt(PhotoUnhideActivity.this.getApplicationContext(), "param_valid_brightness") == 0) {
                            Glide.with(this.context).load("file://" + path).into(holder.thumbnail);
                        } else {
                            Glide.with(this.context).load("file://" + path).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new BrightnessFilter(this.context, 0.1F)}).into(holder.thumbnail);
                        }
                    } else {
                        // A key that is present, even with a null value, counts as handled, so the
                        // same path does not start a second ThumbnailTask.
                        if (PhotoUnhideActivity.this.thumbnailCache.containsKey(path)) {
                            holder.thumbnail.setImageBitmap((Bitmap) PhotoUnhideActivity.this.thumbnailCache.get(path));
                        } else {
                            (new PhotoUnhideActivity.ThumbnailTask(holder.thumbnail)).execute(new String[]{path});
                            // Storing null right after the task starts marks the path as pending;
                            // binds made before the task finishes find the key and set a null
                            // bitmap.
                            PhotoUnhideActivity.this.thumbnailCache.put(path, (Bitmap) null);
                        }

                        holder.videoPlayIcon.setVisibility(View.VISIBLE);
                    }
                }

                // The listener captures this bind's position, so a recycled view always acts on
                // the item it was last bound to.
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ImageView checkBox = (ImageView) v.findViewById(R.id.rememberMeCheckBox);
                        ImageView selectionOverlay = (ImageView) v.findViewById(R.id.picture);
                        boolean selected = PhotoAdapter.this.selectedMap.get(position);
                        // In multi-select mode a tap flips the item's mark and redraws just this
                        // cell, without rebuilding the adapter.
                        if (PhotoUnhideActivity.this.multiSelect) {
                            if (selected) {
                                checkBox.setBackgroundResource(0);
                                int unselectedColor = PhotoUnhideActivity.this.getResources().getColor(android.R.color.transparent);
                                selectionOverlay.setBackgroundColor(unselectedColor);
                            }

                            if (!selected) {
                                checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                                int selectedColor = Color.parseColor("#55000000");
                                selectionOverlay.setBackgroundColor(selectedColor);
                            }

                            // The map is written after the visuals so the cell and selectedMap
                            // agree; with A selected, tapping A clears it and tapping B adds it.
                            PhotoAdapter.this.selectedMap.put(Integer.valueOf(position), !selected);
                            // Deselecting the last marked item drops both flags, so the next
                            // select-all press selects everything again instead of clearing.
                            if (PhotoAdapter.this.getSelectedCount().intValue() == 0) {
                                PhotoUnhideActivity.this.selectionMode = false;
                                PhotoUnhideActivity.this.allSelected = false;
                            }
                        } else {
                            // Outside multi-select a tap opens the viewer with the full list and
                            // the tapped position; the list travels in the intent as an extra.
                            Intent intent = new Intent(PhotoUnhideActivity.this, ImageSlidingActivity.class);
                            Log.e("position", "" + position);
                            intent.putExtra("arrylist", PhotoAdapter.this.items);
                            intent.putExtra("position", position);
                            PhotoUnhideActivity.this.startActivityForResult(intent, 49);
                        }

                    }
                });
                // A long press turns on multi-select for good and then performs a click, so the
                // tap handler does the actual toggle of this item.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        ImageView checkBox = (ImageView) v.findViewById(R.id.rememberMeCheckBox);
                        ImageView selectionOverlay = (ImageView) v.findViewById(R.id.picture);
                        checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                        int selectedColor = Color.parseColor("#55000000");
                        selectionOverlay.setBackgroundColor(selectedColor);
                        PhotoUnhideActivity.this.selectionMode = true;
                        PhotoUnhideActivity.this.multiSelect = true;
                        // selectionMode was set just above, so this block always runs;
                        // performClick then sees multiSelect true and flips this item, and
                        // selectionMode ends false.
                        if (PhotoUnhideActivity.this.selectionMode) {
                            v.performClick();
                            PhotoUnhideActivity.this.multiSelect = true;
                            PhotoUnhideActivity.this.selectionMode = false;
                        }

                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Caches the four image views of one cell so recycled views skip repeated findViewById calls.
     */
    public class ViewHolder {
        ImageView thumbnail;
        ImageView videoPlayIcon;
        ImageView checkBox;
        ImageView selectionOverlay;

        public ViewHolder() {
        }
    }

    /**
     * Makes one video thumbnail off the UI thread and posts it to the cell it was started for,
     * only if that cell has not since been rebound to another path.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        String path;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Runs on the worker thread; the bitmap, or null on failure, replaces the null placeholder
         * getView stored under this path.
         */
        protected Bitmap loadThumbnail(String... params) {
            this.path = params[0];
            Bitmap bitmap = PhotoUnhideActivity.this.createVideoThumbnail(params[0]);
            PhotoUnhideActivity.this.thumbnailCache.put(this.path, bitmap);
            return bitmap;
        }

        /**
         * Runs on the UI thread; a cancelled task drops its bitmap so nothing is drawn.
         */
        protected void showThumbnail(Bitmap bitmap) {
            if (this.isCancelled()) {
                bitmap = null;
            }

            // The path tag check rejects late results: if the cell was recycled for item B while
            // A's frame was being made, A's bitmap is not shown on B.
            if (this.imageView != null && bitmap != null && this.path.equals(this.imageView.getTag(R.id.ivPhoto))) {
                this.imageView.setImageBitmap(bitmap);
            }

        }

        protected Bitmap doInBackground(String... params) {
            return this.loadThumbnail(params);
        }

        protected void onPostExecute(Bitmap bitmap) {
            this.showThumbnail(bitmap);
        }
    }

    /**
     * Rebuilds photoList from the hidden folder in the background, then installs a new adapter
     * with an empty selection on the UI thread.
     */
    public class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        public LoadFilesTask() {
        }

        /**
         * Replaces photoList with a new list before filling it; the adapter is only handed the
         * list in onPostExecute, after the loop is done.
         */
        protected Void loadFiles(Void... params) {
            PhotoUnhideActivity.this.photoList = new ArrayList();
            new TypeToken<List<HiddenItem>>() {
            }.getType();
            File folder = new File(photoDir);
            // listFiles returns null when the folder is missing or unreadable; that case leaves an
            // empty list and an empty grid.
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    MediaItem item = new MediaItem();
                    item.setPath(file.getPath());
                    Log.d("333", file.getPath());
                    // Each file is typed by its extension alone: "0" for image, "1" for everything
                    // else, including files whose type cannot be guessed.
                    if (PhotoUnhideActivity.isImage(file.getPath())) {
                        item.setMediaType("0");
                    } else {
                        Log.e("album type", "1");
                        item.setMediaType("1");
                    }

                    PhotoUnhideActivity.this.photoList.add(item);
                }
            }

            return null;
        }

        /**
         * Every finished scan starts with nothing selected, because a new, empty map is shared
         * with the new adapter.
         */
        protected void showFiles(Void files) {
            super.onPostExecute(files);
            PhotoUnhideActivity.this.loadingBar.setVisibility(View.GONE);
            PhotoUnhideActivity.this.selectedItems = new SparseBooleanArray();
            PhotoUnhideActivity.this.adapter = PhotoUnhideActivity.this.new PhotoAdapter(PhotoUnhideActivity.this.getApplicationContext(), R.layout.tc_list_item_photo, PhotoUnhideActivity.this.photoList, PhotoUnhideActivity.this.selectedItems);
            PhotoUnhideActivity.this.gridView.setAdapter(PhotoUnhideActivity.this.adapter);
        }

        protected Void doInBackground(Void[] params) {
            return this.loadFiles(params);
        }

        protected void onPostExecute(Void aVoid) {
            this.showFiles(aVoid);
        }

        /**
         * The loading bar shows on the UI thread before the scan starts and is hidden again in
         * showFiles.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            PhotoUnhideActivity.this.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores each selected file to the location recorded when it was hidden, or to the storage
     * root when no record is found, registering it with MediaStore and showing count progress.
     */
    public class UnhideTask extends AsyncTask<Void, String, Void> {
        /**
         * Hidden-file records as read from AppPreferences; they are read again for each file and
         * written back without the restored entry.
         */
        ArrayList<HiddenItem> savedEntries = new ArrayList<HiddenItem>();
        Gson gson = new Gson();
        Type entryListType = (new TypeToken<List<HiddenItem>>() {
        }).getType();
        ArrayList<MediaItem> photos;

        public UnhideTask(ArrayList<MediaItem> photos) {
            this.photos = photos;
        }

        /**
         * Files are handled one by one and the preferences are saved after each, so records of
         * files restored before a failure are already gone.
         */
        protected Void unhideFiles(Void... params) {
            int photosCount = this.photos.size();
            int counter = 0;

            for (int i = 0; i < this.photos.size(); ++i) {
                File file = new File(((MediaItem) this.photos.get(i)).getPath());
                int entryIndex = -1;
                String originalPath = null;

                String destFolder;
                // With no stored records, the entry index stays -1 and the original path stays
                // null, so the file goes to the storage root.
                if (!AppPreferences.getHidePhotoPref(PhotoUnhideActivity.this.getApplicationContext()).equals("")) {
                    this.savedEntries = (ArrayList) this.gson.fromJson(AppPreferences.getHidePhotoPref(PhotoUnhideActivity.this.getApplicationContext()), this.entryListType);
                    HiddenItem entryKey = new HiddenItem();
                    entryKey.setFileName(file.getName());
                    // Records are matched only by file name through HiddenItem's equality; the
                    // match supplies the original path and later the saved dates and hide state.
                    if (this.savedEntries.contains(entryKey) && this.savedEntries.indexOf(entryKey) != -1) {
                        entryIndex = this.savedEntries.indexOf(entryKey);
                        originalPath = this.savedEntries.get(entryIndex).getOriginalPath();
                    }
                }

                // Original folder is the parent of the recorded path; for a record
                // "/sdcard/DCIM/a.jpg" the destination folder is "/sdcard/DCIM".
                if (TextUtils.isEmpty(originalPath)) {
                    destFolder = Environment.getExternalStorageDirectory().getPath();
                } else {
                    destFolder = (new File(originalPath)).getParent();
                }

                PhotoUnhideActivity.this.createDirectory(destFolder);
                // The recorded original name is used when known; otherwise the file keeps the name
                // it had in the hidden folder.
                String restoredName = TextUtils.isEmpty(originalPath) ? file.getName() : new File(originalPath).getName();
                // FileUtils.freeName decides the final destination; the rename, copy and
                // MediaStore row all use the file it returns.
                File destFile = FileUtils.freeName(new File(destFolder + "/" + restoredName));
                // A rename is tried first; a false result, for example when the two paths are on
                // different volumes, falls back to copy then delete.
                boolean success = file.renameTo(destFile);
                ContentValues values;
                if (((MediaItem) this.photos.get(i)).getMediaType().equals("0")) {
                    values = new ContentValues();
                    values.put("_data", destFile.getPath());
                    values.put("datetaken", destFile.lastModified());
                    // Saved modification date is written only when a record was found; datetaken
                    // is the restored file's last-modified time either way.
                    if (entryIndex != -1) {
                        values.put("date_modified", this.savedEntries.get(entryIndex).getDateModified());
                    }
                    // After a copy the source is deleted only once the MediaStore row and the
                    // stored list are updated; a failed copy skips this file and keeps its record.
                    if (!success) {
                        try {
                            PhotoUnhideActivity.this.copyFile(file, destFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        PhotoUnhideActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        PhotoUnhideActivity.this.getContentResolver().notifyChange(Uri.parse("file://" + destFile.getPath()), null);
                        // The record's hide state is passed on to the stored image list, and 0 is
                        // used when no record matched.
                        PhotoUnhideActivity.this.storeImageInfo(destFile.getPath(), entryIndex == -1 ? 0 : this.savedEntries.get(entryIndex).getHideState());
                        ++counter;
                        this.publishProgress(new String[]{counter + "/" + photosCount});
                        // A copy leaves the original in the hidden folder, so it is removed here;
                        // a successful rename already moved it.
                        file.delete();
                    } else {
                        PhotoUnhideActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        PhotoUnhideActivity.this.storeImageInfo(destFile.getPath(), entryIndex == -1 ? 0 : this.savedEntries.get(entryIndex).getHideState());
                        ++counter;
                        this.publishProgress(new String[]{counter + "/" + photosCount});
                    }
                } else {
                    values = new ContentValues();
                    values.put("_data", destFile.getPath());
                    values.put("datetaken", destFile.lastModified());
                    if (entryIndex != -1) {
                        values.put("date_modified", this.savedEntries.get(entryIndex).getDateModified());
                        // Videos also restore the saved duration, which the record keeps as a
                        // string and is parsed to a long here.
                        values.put("duration", Long.valueOf(Long.parseLong(this.savedEntries.get(entryIndex).getDuration())));
                    }
                    if (!success) {
                        try {
                            PhotoUnhideActivity.this.copyFile(file, destFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        PhotoUnhideActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        PhotoUnhideActivity.this.getContentResolver().notifyChange(Uri.parse("file://" + destFile.getPath()), null);
                        // The restored video is added to the stored video list; the hidden-folder
                        // path is passed along as well.
                        PhotoUnhideActivity.this.storeVideoInfo(destFile.getPath(), file.getPath());
                        ++counter;
                        this.publishProgress(new String[]{counter + "/" + photosCount});
                        file.delete();
                    } else {
                        PhotoUnhideActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        PhotoUnhideActivity.this.storeVideoInfo(destFile.getPath(), file.getPath());
                        ++counter;
                        this.publishProgress(new String[]{counter + "/" + photosCount});
                    }
                }

                // Dropping the matched record means a later file with the same name will not match
                // this one again.
                if (entryIndex != -1) {
                    this.savedEntries.remove(entryIndex);
                }
                // Written after every file, even when nothing matched, so the stored records
                // always reflect the files handled so far.
                AppPreferences.setHidePhotoPref(PhotoUnhideActivity.this.getApplicationContext(), this.gson.toJson(this.savedEntries));
            }

            return null;
        }

        /**
         * Runs on the UI thread once every file has been tried: closes the progress dialog, asks
         * for a media scan and reloads the grid.
         */
        protected void finishUnhide(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Guarded because progressDialog is null when onPreExecute could not create it,
                // and any error here is ignored.
                if (PhotoUnhideActivity.this.progressDialog.isShowing()) {
                    PhotoUnhideActivity.this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // KITKAT and later get a scan request for the storage root; older releases get
            // MEDIA_MOUNTED for the same URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                PhotoUnhideActivity.this.sendBroadcast(intent);
            } else {
                PhotoUnhideActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            // Re-running setupViews starts a new LoadFilesTask, so restored files drop out of the
            // grid and the selection resets.
            PhotoUnhideActivity.this.setupViews();
            Toast.makeText(PhotoUnhideActivity.this, "Photos Unhidden", Toast.LENGTH_LONG).show();
        }

        /**
         * Each step publishes "done/total", for example "3/10", which becomes the dialog text
         * "3/10 Unhide Photos... ".
         */
        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            PhotoUnhideActivity.this.progressDialog.setMessage(values[0] + " Unhide Photos... ");
        }

        protected Void doInBackground(Void[] params) {
            return this.unhideFiles(params);
        }

        protected void onPostExecute(Void aVoid) {
            this.finishUnhide(aVoid);
        }

        /**
         * The dialog exists before doInBackground starts, so progress updates always have a dialog
         * to write to unless creating it failed.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                PhotoUnhideActivity.this.progressDialog = new ProgressDialog(PhotoUnhideActivity.this);
                PhotoUnhideActivity.this.progressDialog.setMessage("Unhide Photos... ");
                PhotoUnhideActivity.this.progressDialog.show();
            } catch (Exception e) {
                System.out.println(e);
            }

        }

        protected void onProgressUpdate(String... values) {
            this.updateProgress(values);
        }
    }

    /**
     * Full-screen keypad that shows typed digits in passwordInput; in new-password mode it records
     * a password in two steps, otherwise it compares input with the stored one and, on a match,
     * switches to new-password mode.
     */
    public static class PasswordDialog extends DialogFragment implements TextWatcher, View.OnClickListener {
        private RelativeLayout altPasswordLayout;
        private LinearLayout key0;
        private LinearLayout key1;
        private LinearLayout key2;
        private LinearLayout key3;
        private LinearLayout key4;
        private LinearLayout key5;
        private LinearLayout key6;
        private LinearLayout key7;
        private LinearLayout key8;
        private LinearLayout key9;
        private LinearLayout keyDelete;
        private ImageView okButton;
        private TextView statusText;
        private TextView passwordInput;
        private SharedPreferences prefs;
        private LinearLayout forgotPasswordLayout;
        Context context;
        /**
         * True while a new password is being recorded; set at start when the stored flag says so,
         * or after the current password is typed correctly.
         */
        private boolean altPasswordMode;
        /**
         * Marks that the first of the two entries has been taken, so the next OK press compares
         * instead of storing.
         */
        private boolean firstEntryDone;
        private String typedPassword;
        private String firstPassword;
        SharedPreferences.Editor prefsEditor;
        /**
         * Set by each OK press and cleared in every path that keeps the dialog open; only the path
         * that records a new password leaves it set.
         */
        public boolean dismissRequested;

        public PasswordDialog() {
        }

        /**
         * Every digit, the delete key and OK share onClick, which tells them apart by view id;
         * this needs the views bound in onCreateView first.
         */
        private void bindKeys() {
            this.key1.setOnClickListener(this);
            this.key2.setOnClickListener(this);
            this.key3.setOnClickListener(this);
            this.key4.setOnClickListener(this);
            this.key5.setOnClickListener(this);
            this.key6.setOnClickListener(this);
            this.key7.setOnClickListener(this);
            this.key8.setOnClickListener(this);
            this.key9.setOnClickListener(this);
            this.key0.setOnClickListener(this);
            this.keyDelete.setOnClickListener(this);
            this.okButton.setOnClickListener(this);
        }

        /**
         * Empty or null text fails before the pattern is tried; otherwise the whole string must
         * match Patterns.EMAIL_ADDRESS.
         */
        public static boolean isValidEmail(String target) {
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }

        /**
         * Asks for a recovery address after a new password is saved; the dialog stays open until a
         * valid address is entered.
         */
        private void promptRecoveryEmail() {
            EditText input = new EditText(this.getActivity());
            input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            AlertDialog dialog = (new AlertDialog.Builder(this.context)).setView(input).setTitle("Email Address").setMessage("Enter your recovery email address").setPositiveButton(android.R.string.ok, null).create();
            final EditText finalInput = input;
            // The positive button gets its own listener once the dialog is shown, because a button
            // set through the builder would close the dialog even on invalid input.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(final DialogInterface dialog) {
                    Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (PasswordDialog.isValidEmail(finalInput.getText().toString())) {
                                // A valid address is committed at once under "email_address", and
                                // only then is the dialog closed; invalid input clears the field
                                // and shows a toast.
                                PasswordDialog.this.prefsEditor.putString("email_address", finalInput.getText().toString()).commit();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(PasswordDialog.this.context, "Please enter valid Email address", Toast.LENGTH_SHORT).show();
                                finalInput.setText("");
                            }

                        }
                    });
                }
            });
            dialog.show();
        }

        public void afterTextChanged(Editable password) {
        }

        public void beforeTextChanged(CharSequence password, int st, int c, int af) {
        }

        /**
         * The shown text is the source of truth: each press reads it, edits a copy and writes it
         * back at the end, which makes onTextChanged check it again.
         */
        public void onClick(View v) {
            this.typedPassword = this.passwordInput.getText().toString();
            switch (v.getId()) {
                case R.id.btn0:
                    this.typedPassword = this.typedPassword + "0";
                    break;
                case R.id.btn1:
                    this.typedPassword = this.typedPassword + "1";
                    break;
                case R.id.btn2:
                    this.typedPassword = this.typedPassword + "2";
                    break;
                case R.id.btn3:
                    this.typedPassword = this.typedPassword + "3";
                    break;
                case R.id.btn4:
                    this.typedPassword = this.typedPassword + "4";
                    break;
                case R.id.btn5:
                    this.typedPassword = this.typedPassword + "5";
                    break;
                case R.id.btn6:
                    this.typedPassword = this.typedPassword + "6";
                    break;
                case R.id.btn7:
                    this.typedPassword = this.typedPassword + "7";
                    break;
                case R.id.btn8:
                    this.typedPassword = this.typedPassword + "8";
                    break;
                case R.id.btn9:
                    this.typedPassword = this.typedPassword + "9";
                    break;
                case R.id.btn_delete:
                    // Delete on empty input does nothing, so there is no substring call with a
                    // negative end.
                    if (this.typedPassword.length() > 0) {
                        this.typedPassword = this.typedPassword.substring(0, this.typedPassword.length() - 1);
                    }
                    break;
                // OK stays out of onTextChanged's automatic match; in new-password mode it
                // collects and confirms, otherwise it only reacts to a wrong entry.
                case R.id.iv_btn_ok:
                    this.dismissRequested = true;
                    if (this.altPasswordMode) {
                        // At least four digits are needed; with "123" the toast is shown and
                        // nothing is stored, and "1234" moves on.
                        if (this.passwordInput.getText().length() <= 3) {
                            Toast.makeText(this.context, "Password is too short (Minimum 4 digits are required)", Toast.LENGTH_SHORT).show();
                        } else {
                            // The first valid entry is held in firstPassword and the field
                            // cleared; returning early skips the write-back at the end, so the
                            // field stays empty.
                            if (!this.firstEntryDone) {
                                this.firstPassword = this.passwordInput.getText().toString();
                                this.passwordInput.setText("");
                                this.firstEntryDone = true;
                                this.statusText.setText("PLEASE CONFIRM PASSWORD");
                                this.dismissRequested = false;
                                return;
                            }

                            // The second entry must equal the first; a mismatch clears the field
                            // but keeps firstPassword, so the user can try the confirmation again.
                            if (!this.passwordInput.getText().toString().equalsIgnoreCase(this.firstPassword)) {
                                this.dismissRequested = false;
                                this.passwordInput.setText("");
                                this.statusText.setText("Password does not Match");
                                return;
                            }

                            // The new password is stored and the new-password flag turned off, so
                            // the next dialog opened checks against this password instead of
                            // asking for a new one.
                            this.prefsEditor.putString("security_password", this.firstPassword);
                            this.prefsEditor.putBoolean("alternative_password_stored", false);
                            this.prefsEditor.commit();
                            this.getDialog().dismiss();
                            this.promptRecoveryEmail();
                            this.firstPassword = "";
                            this.passwordInput.setText("");
                            this.statusText.setText("");
                        }
                    } else {
                        // Outside new-password mode OK never dismisses; a correct password is
                        // already handled in onTextChanged as it is typed.
                        this.dismissRequested = false;
                        // Only a non-empty, non-matching entry is treated as wrong; OK on an empty
                        // field changes nothing.
                        if (this.passwordInput.getText().toString().length() > 0 && !this.prefs.getString("security_password", "1234").equalsIgnoreCase(this.passwordInput.getText().toString())) {
                            this.passwordInput.setText("");
                            this.statusText.setText("Wrong password");
                            this.typedPassword = "";
                        }
                    }
            }

            // Each digit or delete press ends here, and the new text triggers onTextChanged, which
            // is where a correct current password is detected.
            this.passwordInput.setText(this.typedPassword);
        }

        /**
         * Preferences and their editor come from the host activity here, so onCreateView and the
         * click handlers can use them.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setStyle(0, R.style.AppTheme_NoActionBar);
            this.prefs = SecurityPreferences.getPreferences(this.getActivity());
            this.prefsEditor = this.prefs.edit();
            this.context = this.getActivity();
        }

        /**
         * Binds the keypad, hides the forgot-password row and picks the starting mode from the
         * stored flag.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_password, container, false);
            this.altPasswordLayout = (RelativeLayout) view.findViewById(R.id.ll_alter_password);
            this.passwordInput = (TextView) view.findViewById(R.id.tv_alt_pass);
            this.statusText = (TextView) view.findViewById(R.id.tv_topon_password);
            this.key0 = (LinearLayout) view.findViewById(R.id.btn0);
            this.key1 = (LinearLayout) view.findViewById(R.id.btn1);
            this.key2 = (LinearLayout) view.findViewById(R.id.btn2);
            this.key3 = (LinearLayout) view.findViewById(R.id.btn3);
            this.key4 = (LinearLayout) view.findViewById(R.id.btn4);
            this.key5 = (LinearLayout) view.findViewById(R.id.btn5);
            this.key6 = (LinearLayout) view.findViewById(R.id.btn6);
            this.key7 = (LinearLayout) view.findViewById(R.id.btn7);
            this.key8 = (LinearLayout) view.findViewById(R.id.btn8);
            this.key9 = (LinearLayout) view.findViewById(R.id.btn9);
            this.keyDelete = (LinearLayout) view.findViewById(R.id.btn_delete);
            this.okButton = (ImageView) view.findViewById(R.id.iv_btn_ok);
            this.bindKeys();
            this.forgotPasswordLayout = (LinearLayout) view.findViewById(R.id.forgot_password);
            this.forgotPasswordLayout.setVisibility(View.GONE);
            this.passwordInput.addTextChangedListener(this);
            this.altPasswordMode = false;
            this.firstEntryDone = false;
            // The flag defaults to true, so while no value has been stored the dialog opens
            // straight into new-password mode.
            if (this.prefs.getBoolean("alternative_password_stored", true)) {
                this.altPasswordMode = true;
                this.statusText.setText("Enter New Password");
            }

            return view;
        }

        /**
         * The window layout is set in onStart, after the dialog window exists, so the keypad fills
         * the screen.
         */
        public void onStart() {
            super.onStart();
            Dialog dialog = this.getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }

        }

        /**
         * Fires on every change to the field, so the current password is accepted as soon as its
         * last digit is typed, with no OK press.
         */
        public void onTextChanged(CharSequence password, int start, int before, int count) {
            // Length is compared before content; with a stored password of four digits, only the
            // fourth typed digit can match.
            if (!this.altPasswordMode && this.prefs.getString("security_password", "1234").length() == this.passwordInput.getText().toString().length() && this.prefs.getString("security_password", "1234").equalsIgnoreCase(this.passwordInput.getText().toString())) {
                this.altPasswordMode = true;
                // Clearing the field fires this method again, but altPasswordMode is already true,
                // so it does not recurse further.
                this.passwordInput.setText("");
                this.statusText.setText("NOW ENTER NEW PASSWORD");
                this.forgotPasswordLayout.setVisibility(View.GONE);
            }

        }
    }
}
