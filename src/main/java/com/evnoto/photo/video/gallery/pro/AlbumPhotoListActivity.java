/*
 * Shows one album's photos and videos in a two-column grid and lets the user select items to
 * share, move or copy to another album, delete, or hide in a private folder. The album's items
 * arrive as a serialized list in the launch intent. setupViews starts LoadAlbumTask, which sorts
 * that list newest first, builds display copies with formatted dates and then installs
 * AlbumAdapter. Menu actions read the selection through the adapter and run TransferTask,
 * DeleteTask or HideTask in the background. Those tasks update the media store, rewrite the image
 * and video lists kept as JSON in AppPreferences and drop entries from albumItems, then call
 * setupViews to reload the grid.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdView;
import com.privoto.album.AlbumAdapter2;
import com.privoto.model.AlbumItem;
import com.privoto.model.HiddenItem;
import com.privoto.model.MediaItem;
import com.privoto.utils.FileUtils;
import com.privoto.utils.AlbumScanner;
import com.privoto.utils.AppLockPreferences;
import com.privoto.utils.AppPreferences;
import com.privoto.utils.BrightnessFilter;

import java.io.ByteArrayOutputStream;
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

public class AlbumPhotoListActivity extends android.support.v7.app.AppCompatActivity {
    Toolbar toolbar;
    /**
     * Display copies built by loadAlbumItems, with dates already turned into text and view type 1.
     * The adapter binds this list, and a tap passes it to the slideshow, so grid positions and
     * selection positions index into it.
     */
    ArrayList<MediaItem> displayedItems;
    /**
     * Source list from the launch intent, with date taken in milliseconds and date modified in
     * seconds, both as text. The background tasks remove entries from it, onActivityResult
     * replaces it, and each load sorts it in place before copying it into displayedItems.
     */
    ArrayList<MediaItem> albumItems;
    RecyclerView recyclerView;
    String albumName;
    /**
     * Comes from the intent extra spelled "photoount" and defaults to 0. It only feeds the toolbar
     * title in setupViews.
     */
    int photoCount;
    ProgressBar loadingBar;
    GridLayoutManager layoutManager;

    /**
     * Adapter of the album picker dialog. showAddAlbumDialog calls setAlbums on it, so
     * showAlbumPicker must have created it first; the add-album view is only reachable from inside
     * that picker.
     */
    AlbumAdapter2 albumListAdapter;
    /**
     * Albums found by AlbumScanner for the picker. The list position the user taps in the picker
     * is used directly as an index into this list by showTransferDialog.
     */
    ArrayList<AlbumItem> albumList;
    String albumId;
    /**
     * Destination folder for every file in a TransferTask run. showTransferDialog and
     * showAddAlbumDialog set it, and both keep the previous value when the chosen folder exists
     * and already holds files.
     */
    String albumPath;
    /**
     * While true, a tap on a cell toggles its selection instead of opening the slideshow. A long
     * press sets it, and it drops back to false when the selected count reaches zero or select-all
     * is turned off.
     */
    public boolean selectionMode = false;
    ListView albumListView;
    /**
     * Video thumbnails keyed by file path. The map is synchronized because ThumbnailTask writes to
     * it from a worker thread while binding reads it on the UI thread. onBindViewHolder puts null
     * for a path once it has started a task for it, so containsKey stops a second task for the
     * same path; weak keys let entries vanish once their key string is no longer referenced
     * elsewhere.
     */
    java.util.Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    /**
     * Shared by every method here that reads or writes the JSON lists kept in AppPreferences.
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();
    private int maxItems = 100;
    /**
     * Tracks whether the select-all menu item is on, so the next press of that item clears instead
     * of selects.
     */
    boolean selectAll = false;
    /**
     * Selection keyed by position in displayedItems, shared by reference with the adapter.
     * loadAlbumItems replaces it with an empty array on every load, and select-all replaces it
     * with a full one.
     */
    SparseBooleanArray selectedItems;

    ProgressDialog progressDialog=null;
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11; the callers add 1 and then
     * subtract 1 again, which lands on the same index.
     */
    String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Gson type for List<MediaItem>, used to parse both the stored image list and the stored video
     * list.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {
    }.getType();

    /**
     * Folder that HideTask moves files into. It ends with a slash so a file name can be appended
     * directly, and it is computed once when the class loads.
     */
    public static final String PHOTO_DIRECTORY = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";


    private AlbumAdapter photoAdapter;

    /**
     * Returns false without copying when both absolute paths are the same string, so a file is not
     * copied onto itself. Otherwise it copies with FileUtils.copy and returns true; an IOException
     * from the copy reaches the caller.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {

        if (sourceFile.getAbsolutePath().toString().equals(destFile.getAbsolutePath().toString())) {

            return false;
        }

        FileUtils.copy(sourceFile, destFile);

        return true;

    }

    /**
     * Request code 49 is the one used when the grid opens the slideshow. Any other request, or a
     * result other than RESULT_OK, leaves the grid as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 49) {
            if (intent != null) {
                ArrayList returnedItems = (ArrayList) intent.getSerializableExtra("data");
                // Dates for each returned item come from the albumItems entry with the same path.
                // An item renamed in the slider takes those of the entry with its bucket id and
                // title, the one it was renamed from.
                for (int i = 0; i < returnedItems.size(); i++) {
                    for (int j = 0; j < this.albumItems.size(); j++) {
                        if (this.albumItems.contains(returnedItems.get(i)) ? returnedItems.get(i).equals(this.albumItems.get(j)) : ((MediaItem) returnedItems.get(i)).getBucketId().equals(this.albumItems.get(j).getBucketId()) && android.text.TextUtils.equals(((MediaItem) returnedItems.get(i)).getTitle(), this.albumItems.get(j).getTitle())) {
                            ((MediaItem) returnedItems.get(i)).setDateTaken(this.albumItems.get(j).getDateTaken());
                            ((MediaItem) returnedItems.get(i)).setDateModified(this.albumItems.get(j).getDateModified());
                        }
                    }
                }
                // The returned list replaces albumItems, so the reload below sorts and formats
                // what the slideshow sent back with the dates copied from the old entries.
                this.albumItems = returnedItems;
            }
            // Runs even when no list came back, rebuilding the grid from the current albumItems.
            setupViews();
        }
    }

    /**
     * Decodes the whole file, scales it to 512 pixels wide keeping the aspect ratio, then rotates
     * it by the given degrees. For a 4000 by 3000 photo and rotation 90, the height is 3000 * 512
     * / 4000 = 384, so the 512 by 384 bitmap becomes 384 by 512 after rotation.
     */
    public Bitmap loadRotatedBitmap(final String path, int rotation, final ImageView imageView) {
        Bitmap decodeFile = BitmapFactory.decodeFile(path);
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeFile, 512, decodeFile.getHeight() * 512 / decodeFile.getWidth(), true);
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotation);
        return Bitmap.createBitmap(createScaledBitmap, 0, 0, createScaledBitmap.getWidth(), createScaledBitmap.getHeight(), matrix, true);
    }


    /**
     * Finishes with RESULT_OK and no data, the same result the toolbar's up button gives in
     * setupViews.
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Expects seconds since the epoch as decimal text, multiplied by 1000 for Calendar.
     * Non-numeric text throws NumberFormatException. The fields are read in the default time
     * zone, in the order day, month name, year, hour, minute, second. Nothing is
     * zero-padded, so minute 7 prints as ":7".
     */
    public String formatTimestamp(String seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(seconds) * 1000);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // For the text "86400" the time is one day after the epoch, which in a UTC time zone
        // prints as "2 January 1970 0 :0 :0".
        return day + " " + this.monthNames[month - 1] + " " + year + " " + hour + " :" + minute + " :" + calendar.get(Calendar.SECOND);
    }

    /**
     * Moves a video and replaces its media store row: the row for the source path is deleted and a
     * new one is inserted with the target path, the target's modification time in milliseconds as
     * date taken, and the given duration. When the rename fails the file is copied and the source
     * deleted afterwards. A failed copy returns before any row or list changes. Source and target
     * being equal files does nothing at all.
     */
    public void moveVideoFile(File source, File target, long duration, int unusedPosition) {
        if (!source.equals(target)) {
            // renameTo reports failure by returning false rather than throwing, which is what
            // sends a failed rename into the copy branch below.
            if (source.renameTo(target)) {
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", target.getPath());
                contentValues.put("datetaken", Long.valueOf(target.lastModified()));
                contentValues.put("duration", Long.valueOf(duration));
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                // Tells observers of the new file URI that it changed, after the row for it
                // exists.
                getContentResolver().notifyChange(Uri.parse("file://" + target.getPath()), null);
            } else {
                try {
                    copyFile(source, target);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("_data", target.getPath());
                contentValues2.put("datetaken", Long.valueOf(target.lastModified()));
                contentValues2.put("duration", Long.valueOf(duration));
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues2);
                getContentResolver().notifyChange(Uri.parse("file://" + target.getPath()), null);
                // The source is only removed once the copy succeeded and the rows point at the
                // target.
                source.delete();
            }
            // Runs after both branches so the stored video list and albumItems follow the file to
            // its new path.
            updateVideoRecord(target.getPath(), source.getPath());
        }
    }

    /**
     * Same steps as moveVideoFile for an image, without a duration column; updateImageRecord then
     * carries the stored rotation over to the new path.
     */
    public void moveImageFile(File source, File target, String unusedAlbumName, int unusedPosition) {
        if (!source.equals(target)) {
            if (source.renameTo(target)) {
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", target.getPath());
                contentValues.put("datetaken", Long.valueOf(target.lastModified()));
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                getContentResolver().notifyChange(Uri.parse("file://" + target.getPath()), null);
            } else {
                try {
                    copyFile(source, target);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("_data", target.getPath());
                contentValues2.put("datetaken", Long.valueOf(target.lastModified()));
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues2);
                getContentResolver().notifyChange(Uri.parse("file://" + target.getPath()), null);
                source.delete();
            }
            updateImageRecord(target.getPath(), source.getPath());
        }
    }

    /**
     * Reads back the media store rows for newPath, which the move just inserted, and turns each
     * into a MediaItem of type "0". The entry stored for oldPath is replaced in place by the new
     * item, keeping its rotation, and the old path is dropped from albumItems. The list is written
     * back even when nothing matched. A null cursor leaves everything as it was.
     */
    public void updateImageRecord(String newPath, String oldPath) {
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[]{"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id", "orientation"}, "_data=?", new String[]{newPath}, null);
        if(cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("title");
            cursor.getColumnIndex("orientation");
            ArrayList<MediaItem> imageList;
            // An empty stored string means no list has been saved yet; starting from an empty list
            // makes the final write store "[]".
            if(AppPreferences.getImageList(this.getApplicationContext()).equals("")) {
                imageList = new ArrayList<MediaItem>();
            } else {
                imageList = (ArrayList<MediaItem>) this.gson.fromJson(AppPreferences.getImageList(this.getApplicationContext()), this.listType);
            }
            int position = 0;
            while(true) {
                if(position >= cursor.getCount()) {
                    break;
                }
                cursor.moveToPosition(position);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                try {
                    MediaItem item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameIndex));
                    item.setBucketId(cursor.getString(bucketIdIndex));
                    // "0" marks an image and "1" a video; shareItems, the adapter and every task
                    // branch on this string.
                    item.setMediaType("0");
                    item.setResolution("");
                    // Probe that carries only the old path; contains and indexOf compare it with
                    // stored entries through MediaItem.equals.
                    MediaItem oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    if(!AppPreferences.getImageList(this.getApplicationContext()).equals("")) {
                        imageList = (ArrayList<MediaItem>) this.gson.fromJson(AppPreferences.getImageList(this.getApplicationContext()), this.listType);
                        if(imageList.contains(oldItem) && imageList.indexOf(oldItem) != -1) {
                            int index = imageList.indexOf(oldItem);
                            // Rotation is not a column read from the media store here, so it is
                            // taken from the entry being replaced; the new item then takes that
                            // entry's index, keeping the list order.
                            item.setRotation(imageList.get(index).getRotation());
                            imageList.remove(index);
                            imageList.add(index, item);
                        }
                    }

                    // The file now lives in another album, so its entry is only removed from this
                    // album's list, not added back under the new path.
                    if(this.albumItems.contains(oldItem)) {
                        this.albumItems.remove(this.albumItems.indexOf(oldItem));
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                ++position;
            }

            AppPreferences.setImageList(this.getApplicationContext(), this.gson.toJson(imageList));
            cursor.close();
        }
    }


    public void shareItems(ArrayList<MediaItem> arrayList3) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < arrayList3.size(); i++) {
            intent.setType(((MediaItem) arrayList3.get(i)).getMediaType().equals("0") ? "image/jpeg" : "video/*");
            arrayList.add(Uri.fromFile(new File(((MediaItem) arrayList3.get(i)).getPath())));
        }
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
        startActivity(intent);
    }

    /**
     * Works out albumPath from the chosen album's cover path, then offers Move, Copy or Cancel. A
     * cover that is a file gives its parent folder, so "/x/Trip/a.jpg" gives "/x/Trip"; an empty
     * folder, as for a just-created album, is used itself; a folder with files leaves albumPath
     * unchanged. Move and Copy start a TransferTask with the move flag true or false, or show a
     * toast when nothing is selected.
     */
    public void  showTransferDialog(final  ArrayList<MediaItem> items, final int position) {
        File file = new File(this.albumList.get(position).getCoverPath());
        if (file.isDirectory()) {
            if (file.listFiles().length == 0) {
                this.albumPath = file.getPath().toString();
            }
        } else {
            this.albumPath = file.getParent().toString();
        }
        List arrayList = new ArrayList();
        arrayList.add("Move");
        arrayList.add("Copy");
        arrayList.add("Cancel");
        final CharSequence[] charSequenceArr = (CharSequence[]) arrayList.toArray(new String[arrayList.size()]);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setItems(charSequenceArr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                TransferTask aChangeFiles;
                if (i == 0) {
                    // Index 3 carries the album's bucket name, which onTransferDone shows in its
                    // toast.
                    Object[] objArr = new Object[]{items, AlbumPhotoListActivity.this.albumList.get(position).getCoverPath(), Boolean.valueOf(true), AlbumPhotoListActivity.this.albumList.get(position).getBucketName()};
                    if (items.size() > 0) {
                        aChangeFiles = new TransferTask();
                        aChangeFiles.execute(objArr);



                    } else {
                        Toast.makeText(AlbumPhotoListActivity.this.getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();

                    }
                } else if (i == 1) {
                    Object[] objArr2 = new Object[]{items, AlbumPhotoListActivity.this.albumList.get(position).getCoverPath(), Boolean.valueOf(false), AlbumPhotoListActivity.this.albumList.get(position).getBucketName()};
                    if (items.size() > 0) {

                        aChangeFiles = new TransferTask();
                        aChangeFiles.execute(objArr2);


                    } else {
                        Toast.makeText(AlbumPhotoListActivity.this.getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (i == 2) {
                        dialogInterface.cancel();
                    }
                    // Cancel closes the dialog through cancel and returns before the dismiss that
                    // the Move and Copy branches reach.
                    return;
                }
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Makes a micro-kind frame of the video and crops and scales it to 80 by 80 pixels, recycling
     * the intermediate frame. Any exception, such as one when no frame could be made, is logged
     * and whatever bitmap exists by then, possibly null, is returned.
     */
    public Bitmap createVideoThumbnail(String str) {
        Bitmap bitmap=null;
        try {
            bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(str,
                    MediaStore.Images.Thumbnails.MICRO_KIND), 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    20, new ByteArrayOutputStream());
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }


        return bitmap;
    }


    /**
     * Same steps as updateImageRecord for the stored video list, with orientation forced to 0 and
     * resolution taken from the row.
     */
    public void updateVideoRecord(String newPath, String oldPath) {
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "title", "datetaken", "date_modified", "bucket_display_name",
                "bucket_id", "duration", "resolution"}, "_data=?", new String[]{newPath}, null);
        if(cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("title");
            int durationIndex = cursor.getColumnIndex("duration");
            int resolutionIndex = cursor.getColumnIndex("resolution");
            ArrayList videoList;
            if(AppPreferences.getVideoList(this.getApplicationContext()).equals("")) {
                videoList = new ArrayList<MediaItem>();
            } else {
                videoList = (ArrayList) this.gson.fromJson(AppPreferences.getVideoList(this.getApplicationContext()), this.listType);
            }
            int position = 0;
            while(true) {
                if(position >= cursor.getCount()) {
                    break;
                }

                cursor.moveToPosition(position);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                try {
                    MediaItem item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameIndex));
                    item.setBucketId(cursor.getString(bucketIdIndex));
                    item.setMediaType("1");
                    item.setRotation(0);
                    item.setResolution(cursor.getString(resolutionIndex));
                    // Duration comes from the row as a long, unlike the image record, which has no
                    // duration.
                    item.setDuration(cursor.getLong(durationIndex));
                    MediaItem oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    if(!AppPreferences.getVideoList(this.getApplicationContext()).equals("")) {
                        videoList = (ArrayList) this.gson.fromJson(AppPreferences.getVideoList(this.getApplicationContext()), this.listType);
                        if(videoList.contains(oldItem) && videoList.indexOf(oldItem) != -1) {
                            int index = videoList.indexOf(oldItem);
                            // Removing and re-adding at the same index keeps the stored order
                            // while swapping in the item for the new path.
                            videoList.remove(index);
                            videoList.add(index, item);
                        }
                    }

                    if(this.albumItems.contains(oldItem)) {
                        this.albumItems.remove(this.albumItems.indexOf(oldItem));
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                ++position;
            }

            AppPreferences.setVideoList(this.getApplicationContext(), this.gson.toJson(videoList));
            cursor.close();
        }
    }

    /**
     * Asks before deleting. Yes starts a DeleteTask, or shows a toast when the list is empty; No
     * only closes the dialog.
     */
    public void confirmDelete(final ArrayList<MediaItem> items){

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (items.size() > 0) {
                    new DeleteTask(items).execute(new Void[0]);
                } else {
                    Toast.makeText(AlbumPhotoListActivity.this.getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }

    /**
     * Called after a video copy: reads back the rows for newPath and appends an entry for the copy
     * to the stored video list, while the source entry stays because the original file remains.
     * Nothing is appended when the stored list is empty or does not hold oldPath. With an empty
     * stored string every row is skipped and "[]" is written back.
     */
    public void addVideoRecord(String newPath, String oldPath) {
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id",
                "duration", "resolution"}, "_data=?", new String[]{newPath}, null);
        if(cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("title");
            int durationIndex = cursor.getColumnIndex("duration");
            int resolutionIndex = cursor.getColumnIndex("resolution");
            ArrayList videoList;
            if(AppPreferences.getVideoList(this.getApplicationContext()).equals("")) {
                videoList = new ArrayList<MediaItem>();
            } else {
                videoList = (ArrayList) this.gson.fromJson(AppPreferences.getVideoList(this.getApplicationContext()), this.listType);
            }
            int position = 0;
            while(true) {
                if(position >= cursor.getCount()) {
                    break;
                }

                cursor.moveToPosition(position);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                try {
                    MediaItem item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameIndex));
                    item.setBucketId(cursor.getString(bucketIdIndex));
                    item.setMediaType("1");
                    item.setRotation(0);
                    item.setResolution(cursor.getString(resolutionIndex));
                    item.setDuration(cursor.getLong(durationIndex));
                    if(AppPreferences.getVideoList(this.getApplicationContext()).equals("")) {
                        // The continue skips the increment at the bottom of the loop, so the
                        // position has to advance here.
                        ++position;
                        continue;
                    }

                    videoList = (ArrayList) this.gson.fromJson(AppPreferences.getVideoList(this.getApplicationContext()), this.listType);
                    MediaItem oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    if(videoList.contains(oldItem) && videoList.indexOf(oldItem) != -1) {
                        // The new entry goes to the end of the list, next to nothing in
                        // particular, since the source entry keeps its own place.
                        videoList.indexOf(oldItem);
                        videoList.add(item);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                ++position;
            }

            AppPreferences.setVideoList(this.getApplicationContext(), this.gson.toJson(videoList));
            cursor.close();
        }
    }

    /**
     * Opens a dialog listing the albums from AlbumScanner. Picking one hands the selected items
     * and that list position to showTransferDialog and closes the picker; the add-album view opens
     * showAddAlbumDialog, which refreshes this same list. The view with id tvOkay is relabeled
     * Cancel and closes the dialog, while tvCancel is blanked.
     */
    public void showAlbumPicker(ArrayList<MediaItem> items) {
        final ArrayList<MediaItem> items1=items;
        this.albumList = new ArrayList<>();
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_photomove_dialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        AlertDialog create = builder.create();
        TextView tvAddAlbum = (TextView) inflate.findViewById(R.id.tvAddAlbum);
        TextView tvCancel = (TextView) inflate.findViewById(R.id.tvCancel);
        TextView tvOkay = (TextView) inflate.findViewById(R.id.tvOkay);
        this.albumListView = (ListView) inflate.findViewById(R.id.listAlbum);
        this.albumListAdapter = new AlbumAdapter2(this);
        this.albumListView.setAdapter(this.albumListAdapter);
        tvCancel.setText("");
        tvOkay.setText("Cancel");
        tvOkay.setTextColor(getResources().getColor(R.color.tabsScrollColor));
        AlbumScanner albumScanner = new AlbumScanner();
        // The album scan runs on the UI thread before the dialog is shown.
        this.albumList = albumScanner.getAlbums(this);
        this.albumListAdapter.setAlbums(this.albumList, "");
        final AlertDialog alertDialog = create;
        this.albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showTransferDialog(items1, position);
                alertDialog.dismiss();
            }
        });
        tvAddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAlbumDialog();
            }
        });
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        // A color of 0 is fully transparent, so only the layout's own background is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The size is set after show so it applies to the window now on screen. On a 1080 by 1920
        // display the dialog becomes 864 by 1344 pixels.
        alertDialog.getWindow().setLayout((int) (((double) displayMetrics.widthPixels) * 0.8d), (int) (((double) displayMetrics.heightPixels) * 0.7d));
    }


    /**
     * Grid adapter over displayedItems. View type 1 is a photo or video cell and view type 2 a
     * native ad that spans both columns. It keeps the items and the selection array by reference,
     * so the activity replaces the whole adapter through setupAdapter when it swaps in a new
     * selection array.
     */
    public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity context;
        SparseBooleanArray selection;
        ArrayList<MediaItem> items;

        public AlbumAdapter(Activity context, int resource, ArrayList<MediaItem> items, SparseBooleanArray selection) {
            this.context = context;
            this.selection = selection;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Only photo cells are bound here; an ad holder fills itself when its ad loads.
            if (holder.getItemViewType() == 1) {
                final PhotoHolder photoHolder = (PhotoHolder) holder;
                ImageView overlay;
                // An unset position reads as false, so cells are unselected unless the array marks
                // them.
                if (this.selection.get(position)) {
                    photoHolder.checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                    overlay = photoHolder.pictureView;
                    overlay.setBackgroundColor(Color.parseColor("#55000000"));

                }
                else {
                    photoHolder.checkBox.setBackgroundResource(0);
                    overlay = photoHolder.pictureView;
                    overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                final String path = this.items.get(position).getPath();
                if (path != null && !path.equals("")) {
                    if (this.items.get(position).getMediaType().equals("0")) {
                        photoHolder.playIcon.setVisibility(View.GONE);

                        // Four cases from rotation and the brightness setting: no rotation and
                        // setting 0 loads the file as is; rotation with setting 0 shows
                        // loadRotatedBitmap; no rotation with setting 1 applies BrightnessFilter
                        // with 0.1; rotation with any other setting shows loadRotatedBitmap as
                        // well, so the brightness filter is only applied to unrotated photos.
                        if (this.items.get(position).getRotation() == 0 && AppLockPreferences.getIntPrefDefault0Alt(getApplicationContext(), "param_valid_brightness") == 0) {
                            Glide.with(context)
                                    .load(("file://" + path))

                                    .into(photoHolder.photoView);
                        } else if (this.items.get(position).getRotation() != 0 && AppLockPreferences.getIntPrefDefault0Alt(getApplicationContext(), "param_valid_brightness") == 0) {
                            Glide.with(context).load(("file://" + path)).asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(photoHolder.photoView) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    // Glide's decoded bitmap is set aside: the file is decoded
                                    // again through loadRotatedBitmap and that rotated copy is
                                    // shown.
                                    super.setResource(loadRotatedBitmap(items.get(position).getPath(), items.get(position).getRotation(), photoHolder.photoView));
                                }
                            });
                        } else if (this.items.get(position).getRotation() == 0 && AppLockPreferences.getIntPrefDefault0Alt(getApplicationContext(), "param_valid_brightness") == 1) {
                            Glide.with(context)
                                    .load(("file://" + path))
                                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new BrightnessFilter(context, 0.1f)}).into(photoHolder.photoView);
                        } else {
                            Glide.with(context).load(("file://" + path)).asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(photoHolder.photoView) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    super.setResource(loadRotatedBitmap(items.get(position).getPath(), items.get(position).getRotation(), photoHolder.photoView));
                                }
                            });
                        }

                    } else {

                        // A path already in the cache shows its bitmap at once; a null entry means
                        // a task for it was started earlier, and setImageBitmap then gets null.
                        if (thumbnailCache.containsKey(path)) {
                            photoHolder.photoView.setImageBitmap(thumbnailCache.get(path));
                        } else {
                            new ThumbnailTask(photoHolder.photoView).execute(new String[]{path});
                            thumbnailCache.put(path, null);
                        }

                        photoHolder.playIcon.setVisibility(View.VISIBLE);
                    }
                }

                // In selection mode a tap flips the check mark and the overlay on the tapped view,
                // then stores the new state. With cells 0 and 3 selected, tapping 3 leaves one
                // selected; tapping 0 then brings the count to zero and ends selection mode.
                // Outside selection mode the tap opens the slideshow at this position.
                photoHolder.container.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (selectionMode) {
                            boolean isChecked = selection.get(position);
                            Log.e("value", "" + isChecked);
                            ImageView aImageView = (ImageView) v.findViewById(R.id.rememberMeCheckBox);
                            ImageView aImageView1 = (ImageView) v.findViewById(R.id.picture);
                            if (isChecked) {
                                aImageView.setBackgroundResource(0);
                                aImageView1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            }
                            if (!isChecked) {
                                aImageView.setBackgroundResource(R.drawable.iv_photo_checked);
                                aImageView1.setBackgroundColor(Color.parseColor("#55000000"));
                            }
                            AlbumAdapter.this.selection.put(position, !isChecked);
                            if (getSelectedCount() == 0) {
                                selectionMode = false;
                                selectAll = false;
                            }

                        } else {
                            Intent intent = new Intent(AlbumAdapter.this.context, ImageSlidingActivity.class);
                            Log.e("position", "" + position);
                            // The slideshow receives the display copies, whose dates are formatted
                            // text; onActivityResult copies the numeric dates back from
                            // albumItems.
                            intent.putExtra("arrylist", displayedItems);
                            intent.putExtra("position", position);

                            startActivityForResult(intent, 49);
                        }
                    }
                });


                // A long press turns selection mode on and toggles the pressed cell just as a tap
                // would, so long-pressing a selected cell clears it and can end selection mode
                // again.
                photoHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectionMode = true;
                        if (selectionMode) {
                            boolean isChecked = selection.get(position);
                            Log.e("value", "" + isChecked);
                            ImageView aImageView = (ImageView) v.findViewById(R.id.rememberMeCheckBox);
                            ImageView aImageView1 = (ImageView) v.findViewById(R.id.picture);
                            if (isChecked) {
                                aImageView.setBackgroundResource(0);
                                aImageView1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            }
                            if (!isChecked) {
                                aImageView.setBackgroundResource(R.drawable.iv_photo_checked);
                                aImageView1.setBackgroundColor(Color.parseColor("#55000000"));
                            }
                            AlbumAdapter.this.selection.put(position, !isChecked);
                            if (getSelectedCount() == 0) {
                                selectionMode = false;
                                selectAll = false;
                            }

                        }
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int i) {
            // loadAlbumItems gives every item view type 1, so with the lists built here every cell
            // is a photo cell.
            return this.items.get(i).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
            switch (i) {
                case 1:
                    return new PhotoHolder(from.inflate(R.layout.tc_list_item_photo, viewGroup, false));
                case 2:
                    return new NativeAdHolder(from.inflate(R.layout.layout_native_ad, viewGroup, false), this.context, 2);
            }
            return null;
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {
            ImageView checkBox;
            ImageView photoView;
            ImageView playIcon;
            ImageView pictureView;
            RelativeLayout container;

            public PhotoHolder(View itemView) {
                super(itemView);
                if (!(itemView instanceof AdView)) {
                    this.photoView = (ImageView) itemView.findViewById(R.id.ivPhoto);
                    this.checkBox = (ImageView) itemView.findViewById(R.id.rememberMeCheckBox);
                    this.pictureView = (ImageView) itemView.findViewById(R.id.picture);
                    this.playIcon = (ImageView) itemView.findViewById(R.id.ivVideoPlay);
                    this.container = (RelativeLayout) itemView.findViewById(R.id.lay_rel);
                }
            }
        }

        /**
         * Builds a new array with every position set to true and leaves this adapter's own array
         * alone; the caller stores it in selectedItems and rebuilds the adapter with setupAdapter.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray mArray = new SparseBooleanArray();
            for (int i = 0; i < this.items.size(); i++) {
                mArray.put(i, true);
            }
            return mArray;
        }


        /**
         * Returns new items carrying only media type, path and duration. Those are the fields
         * share, transfer, delete and hide read; the tasks look up the other fields in the stored
         * lists by path.
         */
        public ArrayList<MediaItem> getSelectedItems() {
            ArrayList<MediaItem> selectedPath = new ArrayList();
            for (int i = 0; i < this.items.size(); i++) {
                if (this.selection.get(i)) {
                    MediaItem mItem = new MediaItem();
                    mItem.setMediaType(this.items.get(i).getMediaType());
                    mItem.setPath(this.items.get(i).getPath());
                    mItem.setDuration(this.items.get(i).getDuration());
                    selectedPath.add(mItem);
                }
            }
            return selectedPath;
        }

        /**
         * Walks every position rather than the array's size because cleared cells stay in the
         * array with the value false.
         */
        public Integer getSelectedCount() {
            Integer count = Integer.valueOf(0);
            for (int i = 0; i < this.items.size(); i++) {
                if (this.selection.get(i)) {
                    count = Integer.valueOf(count.intValue() + 1);
                }
            }
            return count;
        }


        /**
         * Requests a native ad as soon as the holder is made and renders it into the container
         * when it loads. Load errors, clicks and impressions are ignored, so a failed load leaves
         * the cell empty.
         */
        public class NativeAdHolder extends RecyclerView.ViewHolder {
            private NativeAd nativeAd;

            public NativeAdHolder(final View itemView, final Context context, int adType) {
                super(itemView);
                this.nativeAd = new NativeAd(context, context.getResources().getString(R.string.fbNativeId));
                this.nativeAd.setAdListener(new com.facebook.ads.AdListener() {

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {


                        // HEIGHT_100 is the library's fixed-height template; the rendered view is
                        // added to the container inside the inflated layout.
                        View adView = NativeAdView.render(context, NativeAdHolder.this.nativeAd, NativeAdView.Type.HEIGHT_100);
                        LinearLayout adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.native_ad_containera);
                        adChoicesContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                });
                nativeAd.loadAd();
            }
        }
    }

    /**
     * Rebuilds displayedItems and a fresh selection on a worker thread, then installs a new
     * adapter on the UI thread. The constructor argument is not stored.
     */
    public class LoadAlbumTask extends AsyncTask<Void, String, Void> {
        public LoadAlbumTask(String type) {
        }


        @Override
        protected Void doInBackground(Void... params) {
            return loadAlbumItems(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onAlbumLoaded(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loadingBar.setVisibility(View.VISIBLE);
            }catch (Exception e){

            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onLoadProgress(values);
        }


        /**
         * Both lists are replaced before anything else, so every reload starts with no cell
         * selected.
         */
        protected Void loadAlbumItems(Void... params) {


            displayedItems = new ArrayList<>();
            selectedItems = new SparseBooleanArray();


            // Newest first by date taken, compared as the milliseconds the items carry before
            // they are formatted below. An empty date taken counts as the current time, as below.
            Collections.sort(albumItems, new Comparator() {
                public int compare(Object first, Object second) {
                    return compareItems((MediaItem) first, (MediaItem) second);
                }

                public int compareItems(MediaItem first, MediaItem second) {
                    return Long.valueOf(dateTakenMillis(second)).compareTo(dateTakenMillis(first));
                }

                public long dateTakenMillis(MediaItem item) {
                    return item.getDateTaken().equals("") ? System.currentTimeMillis() : Long.parseLong(item.getDateTaken());
                }
            });
            for (int i = 0; i < albumItems.size(); i++) {
                MediaItem albumItem = new MediaItem();
                albumItem.setPath(albumItems.get(i).getPath());
                albumItem.setTitle(albumItems.get(i).getTitle());
                Calendar c = Calendar.getInstance();
                // Date taken is read as milliseconds, while date modified below goes through
                // formatTimestamp as seconds. A date taken of "1000" prints as "1 January 1970 0
                // :0 :1" in a UTC time zone, and an empty one prints the current time.
                c.setTimeInMillis(albumItems.get(i).getDateTaken().equals("") ? System.currentTimeMillis() : Long.parseLong(albumItems.get(i).getDateTaken()));
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                String date = day + " " + monthNames[month - 1] + " " + year + " " + hour + " :" + minute + " :" + c.get(Calendar.SECOND);
                albumItem.setDateTaken(date);
                // Date modified must hold decimal seconds; unlike date taken, an empty value has
                // no fallback.
                albumItem.setDateModified(formatTimestamp(albumItems.get(i).getDateModified()));
                albumItem.setBucketName(albumItems.get(i).getBucketName());
                albumItem.setBucketId(albumItems.get(i).getBucketId());
                albumItem.setMediaType(albumItems.get(i).getMediaType());
                albumItem.setResolution(albumItems.get(i).getResolution());
                albumItem.setRotation(albumItems.get(i).getRotation());
                albumItem.setDuration(albumItems.get(i).getDuration());
                // View type 1 is the photo cell in onCreateViewHolder and a span of one column in
                // the lookup below.
                albumItem.setViewType(1);
                displayedItems.add(albumItem);
            }


            return null;
        }


        /**
         * Runs on the UI thread: hides the loading bar, binds the new lists and gives ads both
         * grid columns while photos take one of the two.
         */
        protected void onAlbumLoaded(Void aVoid) {

            super.onPostExecute(aVoid);
            loadingBar.setVisibility(View.GONE);
            photoAdapter = new AlbumAdapter(AlbumPhotoListActivity.this, R.layout.tc_list_item_photo, displayedItems, selectedItems);
            recyclerView.setAdapter(photoAdapter);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (photoAdapter.getItemViewType(position) == 2) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });

        }

        protected void onLoadProgress(String... values) {
            super.onProgressUpdate(values);

        }

    }

    /**
     * Builds one video thumbnail on a worker thread, stores it in thumbnailCache and shows it in
     * the view it was started for. A cancelled task or a null bitmap leaves the view unchanged.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        String path;
        private ImageView imageView;

        public ThumbnailTask(ImageView view) {
            this.imageView = view;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadThumbnail(params);
        }

        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

        protected Bitmap loadThumbnail(String... params) {
            path = params[0];
            Bitmap resultBitmap = createVideoThumbnail(params[0]);
            // Stored before the result is shown, so later binds of this path read it from the
            // cache.
            thumbnailCache.put(path, resultBitmap);
            return resultBitmap;

        }

        protected void showThumbnail(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }
            if (this.imageView != null && bitmap != null) {
                this.imageView.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Copies or moves the selected items into albumPath under a progress dialog. The fields are
     * filled by transferFiles on the worker thread and read by onTransferDone, whose toast uses
     * moveFlag and albumName.
     */
    public class TransferTask extends AsyncTask<Object, String, String> {
        ArrayList<MediaItem> files;
        String targetPath;
        boolean moveFlag;
        String albumName;
        @Override
        protected String doInBackground(Object... params) {
            return transferFiles(params);
        }

        @Override
        protected void onPostExecute( String o) {
            onTransferDone( o);
        }

        /**
         * The parameter order must match the arrays built in showTransferDialog: items, album
         * path, move flag, album name. targetPath from the parameters is replaced on the first
         * pass. Every file goes to albumPath plus its own file name, with a number in front when
         * another file already has that name.
         */
        protected String transferFiles(Object... params) {
            files = (ArrayList<MediaItem>) params[0];
            targetPath = (String) params[1];
            moveFlag = (Boolean) params[2];
            albumName = (String) params[3];
            for (int i = 0; i < files.size(); i++) {
                File file = new File(files.get(i).getPath());
                targetPath = albumPath.toString() + "/" + file.getName();
                File dtarget = new File(targetPath);
                // When the target is the source file itself no free name is sought, so copyFile
                // returns false and the move methods do nothing for that file.
                if (!dtarget.equals(file)) {
                    dtarget = FileUtils.freeName(dtarget);
                }
                if (!moveFlag) {
                    boolean result = false;
                    try {
                        // A failed copy is logged and leaves result false, so neither a media
                        // store row nor a stored list entry is added for it.
                        result = copyFile(file, dtarget);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (result) {
                        if (files.get(i).getMediaType().equals("0")) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DATA, dtarget.getPath());
                            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, dtarget.lastModified());
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            getContentResolver().notifyChange(Uri.parse("file://" + dtarget.getPath()), null);
                            // Adds the copy to the stored image list, taking the rotation of the
                            // source's entry.
                            addImageRecord(dtarget.getPath(), file.getPath());
                        } else {

                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Video.Media.DATA, dtarget.getPath());
                            contentValues.put(MediaStore.Video.Media.DATE_TAKEN, dtarget.lastModified());
                            contentValues.put(MediaStore.Video.Media.DURATION, files.get(i).getDuration());
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                            getContentResolver().notifyChange(Uri.parse("file://" + dtarget.getPath()), null);
                            addVideoRecord(dtarget.getPath(), file.getPath());
                        }
                    }
                } else {
                    if (files.get(i).getMediaType().equals("0")) {

                        // The move methods replace the media store row and then update the stored
                        // list and albumItems for the new path.
                        moveImageFile(file, dtarget, "", 0);

                    } else {
                        moveVideoFile(file, dtarget, files.get(i).getDuration(), 0);
                    }
                }
            }
            return null;
        }

        /**
         * Dismisses the dialog, ignoring any exception from it, broadcasts a media scan, reloads
         * the grid and shows a toast naming the album.
         */
        protected void onTransferDone(String result) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
            } catch (Exception e) {
            }
            notifyMediaScanner();
            setupViews();
            if (this.moveFlag) {
                Toast.makeText(AlbumPhotoListActivity.this, "Photos/videos moved to " + albumName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AlbumPhotoListActivity.this, "Photos/videos Copied to " + albumName, Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                progressDialog.setMessage("Move photos/videos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves the selected items into PHOTO_DIRECTORY under a progress dialog that shows a count.
     * Each item found in the stored image or video list gets a HiddenItem record in the hidden
     * list and leaves the stored list, its media store row and albumItems.
     */
    public class HideTask extends AsyncTask<Void, String, Void> {
        ArrayList<MediaItem> items;

        public HideTask(ArrayList<MediaItem> items) {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... params) {

            return hideFiles(params);

        }

        protected void onPostExecute(Void result) {
            onHideDone(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onHideProgress(values);
        }


        /**
         * Moves each item into PHOTO_DIRECTORY under its file name, with a number in front when
         * that name is already taken there. The hidden list is read once and written back after
         * each recorded item. The per-type list is re-read on every pass so earlier removals are
         * seen.
         */
        protected Void hideFiles(Void... params) {
            // The total goes into each progress text as the number after the slash.
            int totalFiles = this.items.size();
            int count = 0;
            Type hiddenListType = new com.google.gson.reflect.TypeToken<List<HiddenItem>>() {
            }.getType();
            // Hidden records kept so far, as JSON in AppPreferences; new records are appended to
            // it.
            ArrayList<HiddenItem> pending = null;
            if (AppPreferences.getHidePhotoPref(AlbumPhotoListActivity.this).equals("")) {
                pending = new ArrayList();
            } else {
                pending = (ArrayList) gson.fromJson(AppPreferences.getHidePhotoPref(AlbumPhotoListActivity.this), hiddenListType);
            }
            for (int i = 0; i < this.items.size(); i++) {
                Log.e("old path", "" + items.get(i));
                File sourceFile = new File(this.items.get(i).getPath());
                // FileUtils.freeName picks a name not yet taken in the hidden folder, so two files
                // with the same name from different albums both survive.
                File hidden = new File(PHOTO_DIRECTORY + sourceFile.getName());
                hidden = FileUtils.freeName(hidden);
                Log.e("new path", Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/" + sourceFile.getName());
                // When rename fails, for example across volumes, the branches below copy instead,
                // and the source is deleted after them once the copy succeeded.
                boolean result = sourceFile.renameTo(hidden);
                if (this.items.get(i).getMediaType().equals("0")) {
                    ArrayList<MediaItem> pendingIntent = null;
                    if (AppPreferences.getImageList(getApplicationContext()).equals("")) {
                        pendingIntent = new ArrayList();
                    } else {
                        // Per-type list parsed on every pass, so an entry removed for an earlier
                        // item is already gone here.
                        pendingIntent = (ArrayList) gson.fromJson(AppPreferences.getImageList(getApplicationContext()), listType);
                    }
                    if (result) {
                        try {
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{sourceFile.getPath()});
                            MediaItem aItem = new MediaItem();
                            aItem.setPath(this.items.get(i).getPath());

                            if (pendingIntent.contains(aItem)) {
                                if (pendingIntent.indexOf(aItem) != -1) {

                                    int pos = pendingIntent.indexOf(aItem);
                                    HiddenItem hItem = new HiddenItem();
                                    // The hidden record keeps the original path and the hidden
                                    // file's name. The hidden file is found again as
                                    // PHOTO_DIRECTORY plus that name.
                                    hItem.setOriginalPath(sourceFile.getPath());
                                    hItem.setFileName(hidden.getName());
                                    hItem.setDisplayName(((MediaItem) pendingIntent.get(pos)).getDisplayName());
                                    hItem.setMediaType(((MediaItem) pendingIntent.get(pos)).getMediaType());
                                    hItem.setRotation(((MediaItem) pendingIntent.get(pos)).getRotation());
                                    hItem.setDateModified(((MediaItem) pendingIntent.get(pos)).getDateModified());
                                    hItem.setDateTaken(((MediaItem) pendingIntent.get(pos)).getDateTaken());
                                    hItem.setDuration(String.valueOf(((MediaItem) pendingIntent.get(pos)).getDuration()));
                                    hItem.setBucketId(((MediaItem) pendingIntent.get(pos)).getBucketId());
                                    hItem.setBucketName(((MediaItem) pendingIntent.get(pos)).getBucketName());
                                    hItem.setResolution(((MediaItem) pendingIntent.get(pos)).getResolution());
                                    pending.add(hItem);
                                    AppPreferences.setHidePhotoPref(getApplicationContext(), gson.toJson(pending));
                                    pendingIntent.remove(pos);
                                }
                                // The list is written back whenever it held the item, whether or
                                // not a record was made.
                                AppPreferences.setImageList(getApplicationContext(), gson.toJson(pendingIntent));
                                if (albumItems.contains(aItem)) {
                                    albumItems.remove(albumItems.indexOf(aItem));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        count++;
                        // Progress is published only on the rename path; an item that was copied
                        // moves on without a progress update.
                        publishProgress(new String[]{count + "/" + totalFiles});
                        continue;
                    } else {
                        try {
                            copyFile(sourceFile, hidden);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy skips the item completely: the file, its row and both
                            // lists stay as they were, and the delete after the branches is not
                            // reached.
                            continue;
                        }
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{sourceFile.getPath()});
                        MediaItem aItem1 = new MediaItem();
                        aItem1.setPath(this.items.get(i).getPath());

                        if (pendingIntent.contains(aItem1)) {
                            if (pendingIntent.indexOf(aItem1) != -1) {

                                int pos = pendingIntent.indexOf(aItem1);


                                HiddenItem hItem = new HiddenItem();
                                hItem.setOriginalPath(sourceFile.getPath());
                                hItem.setFileName(hidden.getName());
                                hItem.setDisplayName(((MediaItem) pendingIntent.get(pos)).getDisplayName());
                                hItem.setMediaType(((MediaItem) pendingIntent.get(pos)).getMediaType());
                                hItem.setRotation(((MediaItem) pendingIntent.get(pos)).getRotation());
                                hItem.setDateModified(((MediaItem) pendingIntent.get(pos)).getDateModified());
                                hItem.setDateTaken(((MediaItem) pendingIntent.get(pos)).getDateTaken());
                                hItem.setDuration(String.valueOf(((MediaItem) pendingIntent.get(pos)).getDuration()));
                                hItem.setBucketId(((MediaItem) pendingIntent.get(pos)).getBucketId());
                                hItem.setBucketName(((MediaItem) pendingIntent.get(pos)).getBucketName());
                                hItem.setResolution(((MediaItem) pendingIntent.get(pos)).getResolution());
                                pending.add(hItem);
                                AppPreferences.setHidePhotoPref(getApplicationContext(), gson.toJson(pending));
                                pendingIntent.remove(pos);
                            }
                            AppPreferences.setImageList(getApplicationContext(), gson.toJson(pendingIntent));
                            if (albumItems.contains(aItem1)) {
                                albumItems.remove(albumItems.indexOf(aItem1));
                            }
                        }
                    }
                } else {
                    ArrayList<MediaItem> pendingIntent = null;
                    if (AppPreferences.getVideoList(getApplicationContext()).equals("")) {
                        pendingIntent = new ArrayList();
                    } else {
                        pendingIntent = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getApplicationContext()), listType);
                    }
                    if (result) {
                        try {
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{sourceFile.getPath()});
                            MediaItem aItem = new MediaItem();
                            aItem.setPath(this.items.get(i).getPath());

                            if (pendingIntent.contains(aItem)) {
                                if (pendingIntent.indexOf(aItem) != -1) {
                                    int pos = pendingIntent.indexOf(aItem);

                                    HiddenItem hItem = new HiddenItem();
                                    hItem.setOriginalPath(sourceFile.getPath());
                                    hItem.setFileName(hidden.getName());
                                    hItem.setDisplayName(((MediaItem) pendingIntent.get(pos)).getDisplayName());
                                    hItem.setMediaType(((MediaItem) pendingIntent.get(pos)).getMediaType());
                                    hItem.setRotation(((MediaItem) pendingIntent.get(pos)).getRotation());
                                    hItem.setDateModified(((MediaItem) pendingIntent.get(pos)).getDateModified());
                                    hItem.setDateTaken(((MediaItem) pendingIntent.get(pos)).getDateTaken());
                                    hItem.setDuration(String.valueOf(((MediaItem) pendingIntent.get(pos)).getDuration()));

                                    hItem.setBucketId(((MediaItem) pendingIntent.get(pos)).getBucketId());

                                    hItem.setBucketName(((MediaItem) pendingIntent.get(pos)).getBucketName());
                                    hItem.setResolution(((MediaItem) pendingIntent.get(pos)).getResolution());
                                    pending.add(hItem);
                                    AppPreferences.setHidePhotoPref(getApplicationContext(), gson.toJson(pending));
                                    pendingIntent.remove(pos);
                                }
                                AppPreferences.setVideoList(getApplicationContext(), gson.toJson(pendingIntent));
                                if (albumItems.contains(aItem)) {
                                    albumItems.remove(albumItems.indexOf(aItem));
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        count++;
                        publishProgress(new String[]{count + "/" + totalFiles});
                        continue;
                    } else {
                        try {
                            copyFile(sourceFile, hidden);
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            continue;
                        }
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{sourceFile.getPath()});
                        MediaItem aItem2 = new MediaItem();
                        aItem2.setPath(this.items.get(i).getPath());

                        if (pendingIntent.contains(aItem2)) {
                            if (pendingIntent.indexOf(aItem2) != -1) {
                                int pos = pendingIntent.indexOf(aItem2);
                                HiddenItem hItem = new HiddenItem();
                                hItem.setOriginalPath(sourceFile.getPath());
                                hItem.setFileName(hidden.getName());
                                hItem.setDisplayName(((MediaItem) pendingIntent.get(pos)).getDisplayName());
                                hItem.setMediaType(((MediaItem) pendingIntent.get(pos)).getMediaType());
                                hItem.setRotation(((MediaItem) pendingIntent.get(pos)).getRotation());
                                hItem.setDateModified(((MediaItem) pendingIntent.get(pos)).getDateModified());
                                hItem.setDateTaken(((MediaItem) pendingIntent.get(pos)).getDateTaken());
                                hItem.setDuration(String.valueOf(((MediaItem) pendingIntent.get(pos)).getDuration()));

                                hItem.setBucketId(((MediaItem) pendingIntent.get(pos)).getBucketId());

                                hItem.setBucketName(((MediaItem) pendingIntent.get(pos)).getBucketName());
                                hItem.setResolution(((MediaItem) pendingIntent.get(pos)).getResolution());
                                pending.add(hItem);
                                AppPreferences.setHidePhotoPref(getApplicationContext(), gson.toJson(pending));
                                pendingIntent.remove(pos);
                            }
                            AppPreferences.setVideoList(getApplicationContext(), gson.toJson(pendingIntent));
                            if (albumItems.contains(aItem2)) {
                                albumItems.remove(albumItems.indexOf(aItem2));
                            }
                        }
                    }
                }
                // Only reached when the rename failed and the file was copied instead
                sourceFile.delete();

            }

            // Same broadcast as notifyMediaScanner, sent from the worker thread once all items are
            // done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }


        /**
         * Closes the dialog, ignoring any exception from it, and reloads the grid from the
         * shortened albumItems.
         */
        protected void onHideDone(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            }
            setupViews();
        }

        protected void onHideProgress(String... values) {
            super.onProgressUpdate(values);
            // For the third of five items the dialog reads "3/5  Hide Photos/Videos... ".
            progressDialog.setMessage( values[0] + "  Hide Photos/Videos... ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                progressDialog.setMessage("Hide photos/Videos... ");
                progressDialog.show();
            } catch (Exception ex) {
            }
        }


    }

    /**
     * Deletes the selected items under a progress dialog. The pending field holds the stored list
     * for the current item's type and is parsed again for every item.
     */
    public class DeleteTask extends AsyncTask<Void, String, Void> {
        ArrayList<MediaItem> items;
        ArrayList<MediaItem> pending;
        public DeleteTask(ArrayList<MediaItem> items) {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... params) {


            return deleteItems(params);
        }

        protected void onPostExecute(Void result) {
            onDeleteDone(result);
        }

        @Override
        protected void onProgressUpdate( String... values) {
            onDeleteProgress(values);
        }

        /**
         * For each item: delete its media store row, remove it from the stored list and from
         * albumItems when the stored list holds it, then delete the file. A failure is logged and
         * the loop goes on with the next item. Progress counts every item, so the fourth of ten
         * shows "4/10".
         */
        protected Void deleteItems(Void... params) {
            int totalFiles = this.items.size();
            for (int i = 0; i < this.items.size(); i++) {
                Log.e("old path", "" + items.get(i));
                File sourceFile = new File(this.items.get(i).getPath());
                if (this.items.get(i).getMediaType().equals("0")) {
                    if (AppPreferences.getImageList(getApplicationContext()).equals("")) {
                        pending = new ArrayList();
                    } else {
                        pending = (ArrayList) gson.fromJson(AppPreferences.getImageList(getApplicationContext()), listType);
                    }
                    try {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{sourceFile.getPath()});
                        MediaItem aItem = new MediaItem();
                        aItem.setPath(this.items.get(i).getPath());

                        if (pending.contains(aItem)) {
                            if (pending.indexOf(aItem) != -1) {
                                pending.remove(pending.indexOf(aItem));
                            }
                            // The stored list is only rewritten when it held the item; otherwise
                            // it is left as stored.
                            AppPreferences.setImageList(getApplicationContext(), gson.toJson(pending));
                            if (albumItems.contains(aItem)) {
                                albumItems.remove(albumItems.indexOf(aItem));
                            }
                        }
                        // File.delete reports failure by returning false, which is not checked, so
                        // a file that could not be deleted still counts in the progress.
                        sourceFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (AppPreferences.getVideoList(getApplicationContext()).equals("")) {
                        pending = new ArrayList();
                    } else {
                        pending = (ArrayList) gson.fromJson(AppPreferences.getVideoList(getApplicationContext()), listType);
                    }
                    try {
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{sourceFile.getPath()});
                        MediaItem aItem2 = new MediaItem();
                        aItem2.setPath(this.items.get(i).getPath());

                        if (pending.contains(aItem2)) {
                            if (pending.indexOf(aItem2) != -1) {
                                pending.remove(pending.indexOf(aItem2));
                            }
                            AppPreferences.setVideoList(getApplicationContext(), gson.toJson(pending));
                            if (albumItems.contains(aItem2)) {
                                albumItems.remove(albumItems.indexOf(aItem2));
                            }
                        }
                        sourceFile.delete();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }


                publishProgress(new String[]{(i + 1) + "/" + totalFiles});
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;

        }

        /**
         * Closes the dialog, ignoring any exception from it, reloads the grid and confirms with a
         * toast.
         */
        protected void onDeleteDone(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            }
            setupViews();
            Toast.makeText(getApplicationContext(), "Photos/videos deleted", Toast.LENGTH_LONG).show();
        }

        protected void onDeleteProgress(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage( values[0] + "  Delete Photos/videos... ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                progressDialog.setMessage("Delete photos/videos... ");
                progressDialog.show();
            } catch (Exception ex) {
            }
        }


    }

    /**
     * Finds the views again, sets the toolbar title to the album name with the count in brackets,
     * such as "Trip(12)", makes a new two-column layout manager and starts a new LoadAlbumTask.
     * loadTask keeps only the latest task, which is the one onDestroy cancels.
     */
    public void setupViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(albumName+"("+photoCount+")");


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                setResult(RESULT_OK);
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.gridAlbum);
        // A fresh manager per call means the span lookup from the previous load is gone until
        // onAlbumLoaded sets a new one.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        loadTask=new LoadAlbumTask("");
        loadTask.execute();
    }
    public LoadAlbumTask loadTask=null;
    /**
     * Rebinds the current displayedItems with the current selectedItems without reloading. The
     * adapter holds the array it was built with, so this must follow any assignment of a new array
     * to selectedItems.
     */
    public void setupAdapter(){
        photoAdapter  = new AlbumAdapter(this, R.layout.tc_list_item_photo, displayedItems, selectedItems);
        recyclerView.setAdapter(photoAdapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                if(photoAdapter.getItemViewType(position)==2){
                    return 2;
                }else{
                    return 1;
                }

            }
        });
    }
    /**
     * On KitKat and later asks the scanner to scan the storage root; on older versions sends a
     * media-mounted broadcast for the root instead.
     */
    public void notifyMediaScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(mediaScanIntent);
            return;
        }
        sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }
    /**
     * Reads the album from the intent extras "data", "albumname", "photoount" and "albumid" before
     * setupViews, since the load task sorts albumItems.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumphotolist);

        albumItems  = (ArrayList<MediaItem>) getIntent().getSerializableExtra("data");
        albumName  = getIntent().getStringExtra("albumname");
        photoCount  = getIntent().getIntExtra("photoount", 0);
        albumId  = getIntent().getStringExtra("albumid");
        setupViews();
        Log.e("newactvitiy", "newactivityl" + new Random().nextInt(5));

    }


    public void onDestroy() {
        if(loadTask!=null){
            // Only a running load is cancelled; cancel(true) may interrupt its worker thread.
            if(loadTask.getStatus()!= AsyncTask.Status.FINISHED){
                loadTask.cancel(true);
            }

        }
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_photos, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Until the first load ends there is no grid to select from.
        if (photoAdapter == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_selectall:
                // The same item works as a toggle: the first press selects every cell and turns
                // selection mode on, the next press clears both and installs an empty selection.
                if (selectAll) {
                    selectAll = false;
                    selectionMode = false;
                    selectedItems=new SparseBooleanArray();
                    setupAdapter();
                } else {
                    selectAll = true;
                    selectionMode = true;
                    selectedItems=photoAdapter.selectAll();
                    setupAdapter();
                }
                return true;
            case R.id.menu_share:

                ArrayList<MediaItem> shareItems=photoAdapter.getSelectedItems();
                if(shareItems.size()>0){
                    shareItems(shareItems);
                }else{
                    Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menu_album:
                ArrayList<MediaItem> moveItems=photoAdapter.getSelectedItems();
                if(moveItems.size()>0){
                    showAlbumPicker(moveItems);
                }else{
                    Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menu_delete:
                ArrayList<MediaItem> deleteItems=photoAdapter.getSelectedItems();
                // The dialog is shown even with an empty selection; its Yes button shows the toast
                // in that case.
                confirmDelete(deleteItems);

                return true;
            case R.id.menu_hide:
                ArrayList<MediaItem> items=photoAdapter.getSelectedItems();


                // The hidden folder is created before the task starts, because HideTask renames
                // and copies into it without creating it.
                ensureAppDirectory();

                if(items.size()>0){
                    new HideTask(items).execute(new Void[0]);
                }else{
                    Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                }



                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Offers "Internal Storage" plus one spinner entry per path from AlbumScanner.getStoragePaths,
     * using the last path segment; "/storage/card1" shows as "card1" and adds
     * "/storage/card1/PhotoGallery/Pictures" to the saved path list. Saving with a non-empty name
     * creates the album folder under the chosen root, sets albumPath and refreshes the picker's
     * album list.
     */
    public void showAddAlbumDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_add_album, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        final AlertDialog create = builder.create();
        final EditText etAlbumName = (EditText) inflate.findViewById(R.id.etAlbumName);
        TextView tvCancel = (TextView) inflate.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) inflate.findViewById(R.id.tvSave);
        final Spinner storage = (Spinner) inflate.findViewById(R.id.storage);
        com.google.gson.Gson pathListGson = new com.google.gson.Gson();
        new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType();
        List<String> paths;
        if (AppPreferences.getPathList(AlbumPhotoListActivity.this).equals("")) {
            paths = new ArrayList<>();
        } else {
            paths = new ArrayList<>();
        }
        List arrayList = new ArrayList();
        arrayList.add("Internal Storage");
        String extStorePath;
        // On Lollipop and later the primary external storage is used. Earlier versions use it too
        // when the mainTab resource is true or storage is not mounted, and otherwise the
        // EMULATED_STORAGE_TARGET environment variable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            extStorePath = Environment.getExternalStorageDirectory().getPath();
        } else {
            boolean isExternalStore = Environment.getExternalStorageState().equals("mounted");
            if (getResources().getBoolean(R.bool.mainTab)) {
                extStorePath = Environment.getExternalStorageDirectory().getPath();
            } else if (isExternalStore) {
                extStorePath = System.getenv("EMULATED_STORAGE_TARGET");
            } else {
                extStorePath = Environment.getExternalStorageDirectory().getPath();
            }
        }
        paths.add(extStorePath + "/PhotoGallery/Pictures");
        new AlbumScanner();
        for (String file : new AlbumScanner().getStoragePaths()) {
            Log.e("sdcard path", "" + file);
            String substring = file.substring(file.lastIndexOf('/') + 1);
            arrayList.add(substring);
            paths.add("/storage/" + substring + "/PhotoGallery/Pictures");
        }
        // The primary path is first, so index 0 in the saved list matches the "Internal Storage"
        // entry.
        AppPreferences.setPathList(AlbumPhotoListActivity.this, pathListGson.toJson(paths));
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storage.setAdapter(arrayAdapter);
        storage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create.dismiss();
            }
        });
        final AlertDialog alertDialog = create;
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name skips everything and only closes the dialog.
                if (etAlbumName.getText().length() > 0) {
                    String destination;
                    if (storage.getSelectedItemPosition() == 0) {
                        destination = Environment.getExternalStorageDirectory().getPath();
                    } else {
                        destination = "/storage/" + storage.getSelectedItem().toString();
                        Log.e("parentdirectory", "" + destination);
                    }
                    createAlbumFolder(destination, etAlbumName.getText().toString());
                    File file = new File(destination + "/PhotoGallery/Pictures/" + etAlbumName.getText().toString());
                    // A just-created album folder is empty, so albumPath becomes that folder. If
                    // the folder could not be made it is not a directory, and albumPath becomes
                    // its parent, the ".../PhotoGallery/Pictures" folder.
                    if (file.isDirectory()) {
                        if (file.listFiles().length == 0) {
                            albumPath = file.getPath().toString();
                        }
                    } else {
                        albumPath = file.getParent().toString();
                    }
                    AlbumScanner albumScanner=new AlbumScanner();
                    albumList = albumScanner.getAlbums( AlbumPhotoListActivity.this);
                    // The picker's list is refreshed with the new albumPath, so the new album can
                    // be picked in the still open picker.
                    albumListAdapter.setAlbums(albumList, albumPath);


                }
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
    }

    /**
     * Creates PHOTO_DIRECTORY and any missing parent folders when it is not already a directory.
     */
    public void ensureAppDirectory(){
        File imgFile = new File(PHOTO_DIRECTORY);
        if (imgFile.exists() && imgFile.isDirectory()) {
            System.out.println("Directory exist");

        } else {
            try {
                imgFile.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Image counterpart of addVideoRecord, called after an image copy. The new entry takes the
     * rotation of the source's entry and is appended to the end of the stored list. Nothing is
     * appended when the stored list is empty or lacks oldPath, and the list is written back in
     * every case once the cursor is non-null.
     */
    public void addImageRecord(String newPath, String oldPath) {
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id",
                        "orientation"}, "_data=?", new String[]{newPath}, null);
        if(cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("title");
            cursor.getColumnIndex("orientation");
            ArrayList<MediaItem> imageList;
            if(AppPreferences.getImageList(this.getApplicationContext()).equals("")) {
                imageList = new ArrayList<MediaItem>();
            } else {
                imageList = (ArrayList<MediaItem>) this.gson.fromJson(AppPreferences.getImageList(this.getApplicationContext()), this.listType);
            }
            int position = 0;
            while(true) {
                if(position >= cursor.getCount()) {
                    break;
                }

                cursor.moveToPosition(position);
                String takentime = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String modifytime = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String name = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                try {
                    MediaItem item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(name);
                    item.setDateTaken(takentime);
                    item.setDateModified(modifytime);
                    item.setBucketName(cursor.getString(bucketNameIndex));
                    item.setBucketId(cursor.getString(bucketIdIndex));
                    item.setMediaType("0");
                    item.setResolution("");
                    if(AppPreferences.getImageList(this.getApplicationContext()).equals("")) {
                        ++position;
                        continue;
                    }

                    imageList = (ArrayList<MediaItem>) this.gson.fromJson(AppPreferences.getImageList(this.getApplicationContext()), this.listType);
                    MediaItem oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    // Both checks skip rows for which the stored list has no entry at oldPath,
                    // with the position advanced before the continue.
                    if(!imageList.contains(oldItem) || imageList.indexOf(oldItem) == -1) {
                        ++position;
                        continue;
                    }
                    item.setRotation(imageList.get(imageList.indexOf(oldItem)).getRotation());
                    imageList.add(item);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                ++position;
            }

            AppPreferences.setImageList(this.getApplicationContext(), this.gson.toJson(imageList));
            cursor.close();
        }
    }


    /**
     * Creates "path/PhotoGallery/Pictures/albumName" with any missing parents, and prints whether
     * mkdirs reported success. An existing directory is left as it is and only logged.
     */
    public void createAlbumFolder(String path, String albumName) {
        File folder = new File(path + "/PhotoGallery/Pictures/" + albumName);

        if (!folder.exists() || !folder.isDirectory()) {
            try {
                System.out.println(folder.mkdirs() ? "Album created" : "Album is not created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("is directory", "true");
        }
    }
}
