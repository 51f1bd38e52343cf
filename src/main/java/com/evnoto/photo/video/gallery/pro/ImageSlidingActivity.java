/*
 * Shows a swipeable full-screen pager over a list of media items that arrives in the intent. It
 * offers share, rotate, rename, copy, move, delete, crop, edit, set-as, details and slideshow
 * actions on the page being shown. The list comes in as the "arrylist" extra and is handed back
 * under "data" with RESULT_OK when the user goes back or the last item is removed. Each file
 * change is mirrored in the file on disk, in its MediaStore row, and in JSON lists of MediaItem
 * kept in AppPreferences, with images and videos stored separately. After most edits the adapter
 * is set on the pager again and the index restored so pages redraw, and initViews must run first
 * because it fills photos, pager and the view fields the other methods use.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video.VideoColumns;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.album.AlbumAdapter2;
import com.privoto.album.ImagePagerAdapter;
import com.privoto.model.AlbumItem;
import com.privoto.model.MediaItem;
import com.privoto.utils.AlbumScanner;
import com.privoto.utils.AppLockPreferences;
import com.privoto.utils.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Keeps the paged list, the pager and the dialog choices as shared fields. Most actions read the
 * current page from pager.getCurrentItem() at the moment they run, not at the moment a menu or
 * dialog was opened. A media type of "0" is handled as an image and "1" as a video throughout this
 * class.
 */
public class ImageSlidingActivity extends Activity {
    private AdView adView;
    ImagePagerAdapter pagerAdapter;
    ViewPager pager;
    /**
     * Index to open on, read from the "position" extra with a default of 0. It is used while
     * initViews sets up the pager; after that the pager's current item is what counts.
     */
    int currentPosition;
    /**
     * Rotation in degrees of the page being shown. setTitle copies it from the item, rotateImage
     * moves it one step through 0, 90, 180 and 270, and the details screen receives it as the
     * "rotate" extra.
     */
    int rotation;
    TextView nameText;
    ListView albumList;
    AlbumAdapter2 albumAdapter;
    /**
     * Albums found by AlbumScanner for the copy/move dialog. The add-album dialog scans again and
     * replaces this list, so item clicks in the album list index into whichever list was set last.
     */
    ArrayList<AlbumItem> albums;
    final int defaultIndex = 1;
    LinearLayout shareLayout, rotateLayout, moveLayout, deleteLayout, settingLayout;
    /**
     * Static, so these two fields point at the views of the most recently created instance of this
     * activity. They are hidden before the details screen opens and made visible again when that
     * screen returns RESULT_OK with request code 11.
     */
    public static LinearLayout bottomLayout;
    public static RelativeLayout backLayout;
    /**
     * The list being paged, read from the "arrylist" extra and given to ImagePagerAdapter.
     * Renames, moves and deletes change this list, and each change is followed by setting
     * pagerAdapter on the pager again so the pages redraw.
     */
    ArrayList<MediaItem> photos;
    Gson gson = new Gson();
    /**
     * Full target path built by the copy/move OK handler: the chosen folder, a slash, then the
     * source file's name.
     */
    String movedFilePath;
    /* moving files or copying files */
    boolean isMoving = false;
    /**
     * Album label and target folder shared by the copy/move dialog, its album list click handler
     * and the add-album dialog. destinationPath starts as the folder of the current file, so
     * pressing OK without picking another album aims at the file's own path, which copyFile and
     * the move check both refuse.
     */
    String albumName,destinationPath;
    /**
     * Created anew by each startSlideshow call on the thread that calls it. The stop branch of the
     * popup menu drops every pending tick through removeCallbacksAndMessages(null).
     */
    Handler slideshowHandler;
    boolean isSlideshowRunning = false;
    /**
     * Scratch list decoded from the stored JSON by deleteImage and the rename dialog. Each use
     * overwrites it, so it carries nothing from one call to the next.
     */
    ArrayList<MediaItem> cachedPhotos = null;
    /**
     * Gson needs this TypeToken to rebuild List<MediaItem> because generic types are erased at
     * runtime. The same type decodes both the image list and the video list.
     */
    Type photoListType = new TypeToken<List<MediaItem>>() {
    }.getType();

    /**
     * Starts the system crop action for the given file URI with request code 1. Aspect 0 by 0
     * leaves the ratio free, the output is asked at 200 by 150, and return-data asks for the
     * cropped Bitmap in the result extras. onActivityResult accepts either that Bitmap or a
     * returned URI.
     */
    private void cropImage(Uri saveUri) {
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(saveUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 0);
            cropIntent.putExtra("aspectY", 0);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY", 150);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 1);
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            Toast toast = Toast
                    .makeText(this, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Builds the overflow menu on a themed context. pos is used only to decide which items are
     * visible; each action reads the pager's current item when it is tapped. The slideshow item's
     * title follows isSlideshowRunning, so the same item both starts and stops it.
     */
    private void showPopupMenu(View view, final int pos) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getApplicationContext(), R.style.YourActionBarWidget),
                view);
        popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
        if (isSlideshowRunning) {
            popup.getMenu().findItem(R.id.menu_startslideshow).setTitle("Stop slideshow");
        } else {
            popup.getMenu().findItem(R.id.menu_startslideshow).setTitle("Start slideshow");
        }
        // Video items (media type "1") lose edit, crop, set-wallpaper and slideshow, since those
        // actions hand the file over as an image.
        if (photos.get(pos).getMediaType().equals("1")) {
            popup.getMenu().findItem(R.id.menu_edit).setVisible(false);
            popup.getMenu().findItem(R.id.menu_crop).setVisible(false);
            popup.getMenu().findItem(R.id.menu_setwallpaper).setVisible(false);
            popup.getMenu().findItem(R.id.menu_startslideshow).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        confirmDelete();
                        return true;
                    case R.id.menu_setwallpaper:
                        setAsWallpaper(photos.get(pager.getCurrentItem()).getPath());
                        return true;
                    case R.id.menu_edit:
                        editImage(photos.get(pager.getCurrentItem()).getPath());
                        return true;
                    case R.id.menu_rename:
                        File file = new File(photos.get(pager.getCurrentItem()).getPath());
                        // Passes the parent folder, the full file name and the text after the last
                        // dot in the path. For "/sdcard/DCIM/a.jpg" that is "/sdcard/DCIM",
                        // "a.jpg" and "jpg", and the rename dialog later puts "jpg" back after the
                        // typed name.
                        showRenameDialog(file.getParent(), file.getName(), photos.get(pager.getCurrentItem()).getPath()
                                .substring(photos.get(pager.getCurrentItem()).getPath().lastIndexOf(".") + 1),
                                pager.getCurrentItem());
                        return true;
                    case R.id.menu_copy:
                        // isMoving false makes the shared dialog copy; the move button in
                        // setClickListeners sets it to true before opening the same dialog.
                        isMoving = false;
                        showCopyMoveDialog(photos.get(pager.getCurrentItem()).getBucketName(),
                                photos.get(pager.getCurrentItem()).getPath(), isMoving, pager.getCurrentItem());
                        return true;
                    case R.id.menu_crop:
                        cropImage(Uri.parse("file://" + photos.get(pager.getCurrentItem()).getPath()));
                        return true;
                    case R.id.menu_setting:
                        // Opens settings with request code 50. The slideshow interval is read from
                        // preferences on every tick, so a changed interval applies from the next
                        // tick on.
                        startActivityForResult(new Intent(ImageSlidingActivity.this, SettingActivity.class), 50);
                        return true;
                    case R.id.menu_details:
                        // The top and bottom bars are hidden before the details screen opens;
                        // onActivityResult shows them again for request code 11.
                        backLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        Intent i = new Intent(ImageSlidingActivity.this, ImageDetailActivity.class);
                        i.putExtra("imagepath", "" + photos.get(pager.getCurrentItem()).getPath());
                        i.putExtra("rotate", rotation);
                        i.putExtra("createdate", photos.get(pager.getCurrentItem()).getDateTaken());
                        i.putExtra("addeddate", photos.get(pager.getCurrentItem()).getDateModified());
                        i.putExtra("albumtype", "" + photos.get(pager.getCurrentItem()).getMediaType());
                        i.putExtra("resolution", "" + photos.get(pager.getCurrentItem()).getResolution());
                        startActivityForResult(i, 11);
                        return true;
                    case R.id.menu_startslideshow:
                        // Stopping clears the flag and removes every pending callback, so the next
                        // tick never runs. Starting begins from the page now on screen.
                        if (isSlideshowRunning) {
                            item.setTitle("Start slideshow");
                            isSlideshowRunning = false;
                            slideshowHandler.removeCallbacksAndMessages(null);
                        } else {
                            item.setTitle("Stop slideshow");
                            isSlideshowRunning = true;
                            startSlideshow(pager.getCurrentItem());
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Writes the Bitmap as a PNG into filePath, creating the folder if needed, then registers the
     * file in MediaStore, asks for a media scan and adds it to the stored image list. type 1 also
     * points the current item at the new file and redraws the pager; type 0 leaves the item as it
     * was.
     */
    private void saveBitmap(String filePath, String fileName, Bitmap content, int type) {
        String baseName = null;
        // The base name is everything before the last dot, taken only when a dot appears after the
        // first character. Callers pass names such as "a.jpg_123", which gives "a".
        if (fileName.indexOf(".") > 0) {
            baseName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        File dirFile = new File(filePath);
        // If the folder where the file is to be created doesn't exist
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // A fresh millisecond suffix keeps each save from overwriting the last. Tracing
        // "a.jpg_123" saved at 456 gives "a_456.png" in filePath.
        File mFile = new File(dirFile, baseName + "_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // PNG is lossless, so Bitmap.compress ignores the quality value 85 for this format.
        content.compress(Bitmap.CompressFormat.PNG, 85, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The new MediaStore row gets only the path and a date taken equal to the file's
        // last-modified time in milliseconds.
        ContentValues image = new ContentValues();
        image.put(ImageColumns.DATA, mFile.getPath());
        image.put(ImageColumns.DATE_TAKEN, mFile.lastModified());
        getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);
        getContentResolver().notifyChange(Uri.parse("file://" + mFile.getPath()), null);
        broadcastMediaScan();
        cacheImage(mFile.getPath());
        if (type == 1) {
            // The position is saved before the adapter is set again, because setting the adapter
            // can move the pager back to its first page; setCurrentItem then returns to the edited
            // page.
            int position = pager.getCurrentItem();
            photos.get(pager.getCurrentItem()).setPath(mFile.getPath());
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(position);
        }
    }

    /**
     * Copies the file through a 1024-byte buffer and returns true once every byte is written. An
     * IOException from opening, reading or writing goes to the caller instead of returning false.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {
        // Copying a file onto itself would open the output first and truncate the source before
        // any byte is read, and copying onto another file would overwrite it. So equal absolute
        // paths, or a target that already exists, return false and touch nothing. That false is
        // the only way the copy dialog shows its "already exists" toast.
        if (sourceFile.getAbsolutePath().equals(destFile.getAbsolutePath()) || destFile.exists()) {
            return false;
        }
        InputStream in = new FileInputStream(sourceFile);
        OutputStream out = new FileOutputStream(destFile);
        // transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        return true;
    }

    private String getPathFromUri(Uri uri) {
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    private void shareImage(String path, int position) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType(photos.get(position).getMediaType().equals("0") ? "image/*" : "video/*");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(i, "Share Image!"));
    }

    /**
     * Loads a default banner ad into the view with id adViewa; it needs setContentView to have run
     * first.
     */
    private void setupAdView() {
        adView = (AdView) findViewById(R.id.adViewa);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    /**
     * Reads the "position" and "arrylist" extras, binds the views and shows the starting page.
     * photos must be filled before the adapter is built and before setTitle reads from it. The
     * list is expected to be non-empty with the position inside it, because
     * photos.get(currentPosition) runs right away.
     */
    public void initViews() {
        currentPosition=getIntent().getIntExtra("position", 0);
        backLayout=(RelativeLayout) findViewById(R.id.lout_back);
        bottomLayout=(LinearLayout)findViewById(R.id.loutBottom);
        shareLayout = (LinearLayout) findViewById(R.id.lout_share);
        rotateLayout = (LinearLayout) findViewById(R.id.lout_rotate);
        moveLayout = (LinearLayout) findViewById(R.id.lout_move);
        deleteLayout = (LinearLayout) findViewById(R.id.lout_delete);
        settingLayout = (LinearLayout) findViewById(R.id.lout_setting);
        nameText = (TextView) findViewById(R.id.tvPhotoName);
        photos = (ArrayList<MediaItem>) getIntent().getSerializableExtra("arrylist");
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter(this, photos);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPosition);
        setTitle(currentPosition);
        // Rotate is offered only for images; the page-change listener below repeats the same check
        // whenever another page is selected.
        if (photos.get(currentPosition).getMediaType().equals("0")) {
            rotateLayout.setVisibility(View.VISIBLE);
        } else {
            rotateLayout.setVisibility(View.GONE);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // setTitle also reloads the rotation field from the newly selected item, so the
                // next rotate press starts from that page's own value.
                setTitle(position);
                if (photos.get(position).getMediaType().equals("0")) {
                    rotateLayout.setVisibility(View.VISIBLE);
                } else {
                    rotateLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }});
        // Listeners are attached last, after the layouts they use have been found.
        setClickListeners();

    }

    /**
     * @param position position to start
     */
    public void startSlideshow(final int position) {
        // The first tick runs after the interval, read from preferences as seconds and multiplied
        // by 1000, and shows the start index again. Starting at 2 in a list of 5 with an interval
        // of 3 shows 2 at 3 s, 3 at 6 s and 4 at 9 s, then stops because 4 is the last index.
        slideshowHandler = new Handler();
        slideshowHandler.postDelayed(new Runnable() {
            // The runnable keeps its own counter and reposts itself as this, so one object walks
            // the whole list.
            int _position = position;

            public void run() {
                pager.setCurrentItem(_position);
                // At the last index, the running flag is cleared, pending callbacks are dropped and
                // no next tick is posted.
                if (_position == (photos.size() - 1)) {
                    isSlideshowRunning = false;
                    slideshowHandler.removeCallbacksAndMessages(null);
                    return;
                } else {
                    _position++;
                }
                // The interval is read again on every tick, so a change in settings applies from
                // the next page on.
                slideshowHandler.postDelayed(this, AppLockPreferences.getIntPrefDefault3Alt(getApplicationContext(),
                        "param_valid_slideshow_interval") * 1000);
            }
        }, AppLockPreferences.getIntPrefDefault3Alt(getApplicationContext(),
                "param_valid_slideshow_interval") * 1000);
    }

    public void rotateImage(int currentRotation, int pos) {
        // Advances the rotation by 90 degrees in a cycle, so 270 wraps to 0. A value outside these
        // four leaves rotation unchanged.
        if (currentRotation == 0) {
            rotation = 90;
        } else if (currentRotation == 90) {
            rotation = 180;
        } else if (currentRotation == 180) {
            rotation = 270;
        } else if (currentRotation == 270) {
            rotation = 0;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<MediaItem>>() {
        }.getType();
        ArrayList<MediaItem> _arraylist = new ArrayList<MediaItem>();
        // An empty stored string means no image list has been saved yet, so an empty list is used.
        if (AppPreferences.getImageList(getApplicationContext()).equals("")) {
            _arraylist = new ArrayList<MediaItem>();
        } else {
            String json = AppPreferences.getImageList(getApplicationContext());
            _arraylist = gson.fromJson(json, type);
        }
        MediaItem _item = new MediaItem();
        _item.setPath(photos.get(pos).getPath());
        // Only a known path has its stored entry changed in place; the serialisation below picks
        // that change up.
        if (_arraylist.contains(_item)) {
            int index = _arraylist.indexOf(_item);// get index of the given photo object
            if (index != -1) {
                MediaItem tempItem = _arraylist.get(index);
                tempItem.setRotation(rotation);
            }
        }
        // The whole list is written back even when the path was not found, which then stores it
        // unchanged.
        String json = gson.toJson(_arraylist);
        AppPreferences.setImageList(getApplicationContext(), json);
        Log.e("rotation", rotation + "");
        // The in-memory item gets the new rotation too, and the adapter is set again so the page
        // redraws with it.
        photos.get(pager.getCurrentItem()).setRotation(rotation);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pos);
    }

    public void moveImage(File from, File to, String toAlbum, int position) {
        // File.equals compares abstract paths; equal paths skip everything, including the toast.
        if (!from.equals(to)) {
            // renameTo fails across file systems, for example when moving between internal storage
            // and a removable card. In that case the file is copied and the source deleted; a failed
            // copy stops the move and leaves the source as it was. Otherwise the old MediaStore row
            // is removed and a row for the new path is inserted.
            boolean success = from.renameTo(to);
            if (success) {
                // Remove information from Media Store
                getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{from.getPath()});
                // Notify the mediaScanner of the file change
                ContentValues image = new ContentValues();
                image.put(ImageColumns.DATA, to.getPath());
                image.put(ImageColumns.DATE_TAKEN, to.lastModified());
                getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);
                getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
            } else {
                try {
                    copyFile(from, to);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Remove information from Media Store
                getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{from.getPath()});
                // Notify the mediaScanner of the file change
                ContentValues image = new ContentValues();
                image.put(ImageColumns.DATA, to.getPath());
                image.put(ImageColumns.DATE_TAKEN, to.lastModified());
                getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);
                getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
                from.delete();
            }
            // After the file and MediaStore are updated, the scan is requested and the stored
            // entry is swapped to the new path. replaceImageInCache needs the MediaStore row at
            // the new path, which is inserted above.
            broadcastMediaScan();
            replaceImageInCache(to.getPath(), from.getPath());
            // Removing the item shifts later items down. With 3 items, removing index 2 leaves
            // size 2 and shows index 1, while removing index 0 shows the item that moved into
            // index 0.
            photos.remove(position);
            if (photos.size() > 0 && position == photos.size()) {
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(position - 1);
                setTitle(pager.getCurrentItem());
            } else if (photos.size() > 0 && position != photos.size()) {
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(position);
                setTitle(pager.getCurrentItem());
            } else {
                // Call to Select album
                Intent data = new Intent();
                // With nothing left to show, the now empty list goes back to the caller under
                // "data" and the activity closes.
                data.putExtra("data", photos);
                setResult(RESULT_OK, data);
                finish();
            }
            Toast.makeText(getApplicationContext(), "Photo/Video moved to " + toAlbum, Toast.LENGTH_SHORT).show();
        }
    }


    public void editImage(String imagePath) {
        // Opens an edit chooser with read permission granted on the file URI and request code 500.
        // onActivityResult saves a new PNG when the editor returns the same path, or points the
        // current item at the returned file otherwise.
        Uri uri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, null), 500);
    }

    public void deleteImage(String imagepath, int pos) {
        File file = new File(imagepath);
        // Images and videos use separate MediaStore tables and separate stored lists, so the media
        // type decides which pair this delete touches.
        if (photos.get(pos).getMediaType().equals("0")) {
            if (AppPreferences.getImageList(getApplicationContext()).equals("")) {
                cachedPhotos = new ArrayList<MediaItem>();
            } else {
                String json = AppPreferences.getImageList(getApplicationContext());
                cachedPhotos = gson.fromJson(json, photoListType);
            }
            // The path is put inside a single-quoted SQL literal, so quote characters are stripped
            // from it before the where clause is built.
            getContentResolver().delete(Media.EXTERNAL_CONTENT_URI,
                    "_data='" + file.getPath().replaceAll("'", "") + "'", null);
            MediaItem _item = new MediaItem();
            _item.setPath(imagepath);
            // The stored list is rewritten only when it holds an entry for this path. contains and
            // indexOf use MediaItem's own equality on a probe item that carries just the path.
            if (cachedPhotos.contains(_item)) {
                int index = cachedPhotos.indexOf(_item);// get index of the given photo object
                if (index != -1) {
                    cachedPhotos.remove(cachedPhotos.indexOf(_item));
                }
                String json = gson.toJson(cachedPhotos);
                AppPreferences.setImageList(getApplicationContext(), json);
            }
        } else {
            if (AppPreferences.getVideoList(getApplicationContext()).equals("")) {
                cachedPhotos = new ArrayList<MediaItem>();
            } else {
                String json = AppPreferences.getVideoList(getApplicationContext());
                cachedPhotos = gson.fromJson(json, photoListType);
            }
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    "_data='" + file.getPath().replaceAll("'", "") + "'", null);
            MediaItem _item = new MediaItem();
            _item.setPath(imagepath);
            if (cachedPhotos.contains(_item)) {
                int index = cachedPhotos.indexOf(_item);// get index of the given photo object
                if (index != -1) {
                    cachedPhotos.remove(cachedPhotos.indexOf(_item));
                }
                String json = gson.toJson(cachedPhotos);
                AppPreferences.setVideoList(getApplicationContext(), json);
            }
        }
        file.delete();
        broadcastMediaScan();
        // Repositioning after the removal follows the same rule as in moveImage: the last index
        // moves back by one, other indices keep their position and show the next item, and an
        // empty list ends the activity.
        photos.remove(pos);
        if (photos.size() > 0 && pos == photos.size()) {
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(pos - 1);
            setTitle(pos - 1);
        } else if (photos.size() > 0 && pos != photos.size()) {
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(pos);
            setTitle(pos);
        } else {
            // Call to Select album
            Intent data = new Intent();
            data.putExtra("data", photos);
            setResult(RESULT_OK, data);
            finish();
        }
        Toast.makeText(getApplicationContext(), "photo/video deleted", Toast.LENGTH_SHORT).show();
    }

    /* Add Recent Video to cache list */
    public void addVideoToCache(String path, String sourcePath) {
        // Adds the copied video at path to the stored video list, using MediaStore values for
        // title, dates, album, resolution and duration. The new entry is appended only when the
        // stored list is non-empty and already holds an entry for sourcePath. Otherwise the list
        // is written back without it.
        String[] video_projection = null;
        video_projection = new String[]{VideoColumns.DATA, VideoColumns.TITLE, VideoColumns.DATE_TAKEN,
                VideoColumns.DATE_MODIFIED, VideoColumns.BUCKET_DISPLAY_NAME, VideoColumns.BUCKET_ID,
                VideoColumns.DURATION, VideoColumns.RESOLUTION};
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_projection,
                VideoColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex(VideoColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursor.getColumnIndex(VideoColumns.BUCKET_ID);
            int titlecolumn = cursor.getColumnIndex(VideoColumns.TITLE);
            int durationIndex = cursor.getColumnIndex(VideoColumns.DURATION);
            int resolutionIndex = cursor.getColumnIndex(VideoColumns.RESOLUTION);
            ArrayList<MediaItem> _arraylist = new ArrayList<MediaItem>();
            // The stored list is decoded once here and again inside the loop, so the list written
            // at the end is the last decoded copy plus any appended item.
            if (!AppPreferences.getVideoList(getApplicationContext()).equals("")) {
                _arraylist = gson.fromJson(AppPreferences.getVideoList(getApplicationContext()), photoListType);
            }
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String date_taken = cursor.getString(cursor.getColumnIndexOrThrow(VideoColumns.DATE_TAKEN));
                String date_modified = cursor.getString(cursor.getColumnIndexOrThrow(VideoColumns.DATE_MODIFIED));
                String title = cursor.getString(titlecolumn);
                String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATA));
                try {
                    MediaItem _photo = new MediaItem();
                    _photo.setPath(dataPath);
                    _photo.setTitle(title);
                    _photo.setDateTaken(date_taken);
                    _photo.setDateModified(date_modified);
                    _photo.setBucketName(cursor.getString(bucketNameIndex));
                    _photo.setBucketId(cursor.getString(bucketIdIndex));
                    // Copies start with rotation 0, unlike addImageToCache, which carries over the
                    // source's stored rotation.
                    _photo.setMediaType("1");
                    _photo.setRotation(0);
                    _photo.setResolution(cursor.getString(resolutionIndex));
                    _photo.setDuration(cursor.getLong(durationIndex));
                    if (AppPreferences.getVideoList(getApplicationContext()).equals("")) {
                    } else {
                        String json = AppPreferences.getVideoList(getApplicationContext());
                        _arraylist = gson.fromJson(json, photoListType);
                        MediaItem _item = new MediaItem();
                        _item.setPath(sourcePath);
                        if (_arraylist.contains(_item)) {
                            int index = _arraylist.indexOf(_item);// get index of the given photo object
                            if (index != -1) {
                                _arraylist.indexOf(_item);
                                _arraylist.add(_photo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list is written back even when the cursor had no rows, which stores it
            // unchanged.
            String json = gson.toJson(_arraylist);
            AppPreferences.setVideoList(getApplicationContext(), json);
        }
    }

    /**
     * @param filePath Parent File Path
     * @param imageName Name of file
     */
    public void showRenameDialog(final String filePath, final String imageName, final String extension,
                                 final int pos) {
        Log.e("parent path", "" + filePath);
        Log.e("filename", "" + imageName);
        Log.e("extension", "" + extension);
        // Builds the rename dialog. filePath is the parent folder, imageName the current file
        // name, extension the text kept after the new name, and pos the list index to update.
        LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
        View popup = inflater.inflate(R.layout.dialog_lout_rename, null);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(ImageSlidingActivity.this);
        alertdialog.setView(popup);
        final AlertDialog dialog = alertdialog.create();
        TextView cancel = (TextView) popup.findViewById(R.id.tvCancel);
        TextView save = (TextView) popup.findViewById(R.id.tvSave);
        final EditText name = (EditText) popup.findViewById(R.id.etPhotoName);
        String baseName = null;
        // The edit box is prefilled with the name before its last dot. A name whose only dot is
        // its first character, such as ".nomedia", leaves the box empty.
        if (imageName.indexOf(".") > 0) {
            baseName = imageName.substring(0, imageName.lastIndexOf("."));
            name.setText(baseName);
        }
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The target keeps the folder and the old extension. Renaming "a.jpg" with "b"
                // typed gives "b.jpg"; typing "b.png" gives "b.png.jpg".
                File from = new File(filePath + "/" + imageName);
                File to = new File(filePath + "/" + name.getText() + "." + extension);
                // The item's path, MediaStore and the cached list change only when the rename
                // succeeded on disk without replacing another file. Otherwise just the failure toast
                // shows.
                if ((from.equals(to) || !to.exists()) && from.renameTo(to)) {
                    // The in-memory item takes the new path first, then the MediaStore row and the
                    // stored list of its own media type follow.
                    photos.get(pos).setPath(filePath + "/" + name.getText() + "." + extension);
                    if (photos.get(pos).getMediaType().equals("0")) {
                        if (!AppPreferences.getImageList(getApplicationContext()).equals("")) {
                            cachedPhotos = gson.fromJson(AppPreferences.getImageList(getApplicationContext()),
                                    photoListType);
                        } else {
                            cachedPhotos = new ArrayList<MediaItem>();
                        }
                        // Remove information from Media Store
                        getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{from.getPath()});
                        // Notify the mediaScanner of the file change
                        ContentValues image = new ContentValues();
                        image.put(ImageColumns.DATA, to.getPath());
                        image.put(ImageColumns.DATE_TAKEN, to.lastModified());
                        getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);
                        getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
                        MediaItem _item = new MediaItem();
                        _item.setPath(from.getPath());
                        // The stored entry's path is changed in place and the list rewritten only
                        // when an entry for the old path exists.
                        if (cachedPhotos.contains(_item)) {
                            int index = cachedPhotos.indexOf(_item);// get index of the given photo object
                            if (index != -1) {
                                MediaItem tempItem = cachedPhotos.get(cachedPhotos.indexOf(_item));
                                tempItem.setPath(to.getPath());
                            }
                            String json = gson.toJson(cachedPhotos);
                            AppPreferences.setImageList(getApplicationContext(), json);
                        }
                    } else {
                        if (!AppPreferences.getVideoList(getApplicationContext()).equals("")) {
                            cachedPhotos = gson.fromJson(AppPreferences.getVideoList(getApplicationContext()),
                                    photoListType);
                        } else {
                            cachedPhotos = new ArrayList<MediaItem>();
                        }
                        // Remove information from Media Store
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
                                new String[]{from.getPath()});
                        // Notify the mediaScanner of the file change
                        ContentValues image = new ContentValues();
                        image.put(VideoColumns.DATA, to.getPath());
                        image.put(VideoColumns.DATE_TAKEN, to.lastModified());
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image);
                        getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
                        MediaItem _item = new MediaItem();
                        _item.setPath(from.getPath());
                        if (cachedPhotos.contains(_item)) {
                            int index = cachedPhotos.indexOf(_item);// get index of the given photo object
                            if (index != -1) {
                                MediaItem tempItem = cachedPhotos.get(cachedPhotos.indexOf(_item));
                                tempItem.setPath(to.getPath());
                            }
                            String json = gson.toJson(cachedPhotos);
                            AppPreferences.setVideoList(getApplicationContext(), json);
                        }
                    }
                    // The label, the pager and the media scan are refreshed whichever media type
                    // was renamed.
                    nameText.setText(to.getName());
                    pager.setAdapter(pagerAdapter);
                    pager.setCurrentItem(pos);
                    broadcastMediaScan();
                    Toast.makeText(getApplicationContext(), "File suceesfully renamed", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to rename file", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes after both a successful and a failed rename.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * @param albumname Album Name to be displayed
     * @param imagePath Image path of the image on bases of which this method is called
     * @param ismoving Flag define move OR copy
     */
    public void showCopyMoveDialog(String albumname, final String imagePath, final boolean ismoving, final int position) {
        // Builds the album picker used for both copy and move. destinationPath starts as the
        // current file's folder, and the adapter receives it with the album list. Tapping an album
        // or creating one changes albumName and destinationPath, and OK copies or moves the file
        // into destinationPath under its own name.
        albumName = albumname;
        albums = new ArrayList<AlbumItem>();
        LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
        View popup = inflater.inflate(R.layout.layout_photomove_dialogue, null);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(ImageSlidingActivity.this);
        alertdialog.setView(popup);
        final AlertDialog dialog = alertdialog.create();
        TextView addAlbum = (TextView) popup.findViewById(R.id.tvAddAlbum);
        TextView cancel = (TextView) popup.findViewById(R.id.tvCancel);
        TextView okay = (TextView) popup.findViewById(R.id.tvOkay);
        albumList = (ListView) popup.findViewById(R.id.listAlbum);
        albumAdapter = new AlbumAdapter2(this);
        albumList.setAdapter(albumAdapter);
        destinationPath = new File(imagePath).getParent().toString();
        AlbumScanner scanner = new AlbumScanner();
        albums = scanner.getAlbums(getApplicationContext());
        albumAdapter.setAlbums(albums, destinationPath);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                albumName = albums.get(itemPosition).getBucketName();
                File _file = new File(albums.get(itemPosition).getCoverPath());
                // An album whose cover is a file targets that file's folder. A cover that is a
                // directory is used only when it is empty, which is the case for a freshly created
                // album. A directory with files leaves the previous destination in place.
                if (!_file.isDirectory()) {
                    destinationPath = _file.getParent().toString();

                } else {
                    if (_file.listFiles().length == 0) {
                        destinationPath = _file.getPath().toString();
                    }
                }
                // The adapter receives the destination again so it can show which album is now
                // chosen.
                albumAdapter.setAlbums(albums, destinationPath);
            }
        });
        addAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddAlbumDialog();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File from = new File(imagePath);
                File to;
                // For a file "a.jpg" and destination "/sdcard/Trips" the target is
                // "/sdcard/Trips/a.jpg".
                movedFilePath = destinationPath.toString()+"/"+ from.getName();
                to= new File(movedFilePath);
                if (!ismoving) {
                    boolean success = false;
                    try {
                        // copyFile returns false only when the target already exists, the source
                        // itself included.
                        success = copyFile(from, to);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        // A successful copy adds a MediaStore row to the table for its media type;
                        // videos also carry the source item's duration. The matching cache helper
                        // then copies stored details from the source entry.
                        if (photos.get(position).getMediaType().equals("0")) {
                            ContentValues image = new ContentValues();
                            image.put(ImageColumns.DATA, to.getPath());
                            image.put(ImageColumns.DATE_TAKEN, to.lastModified());
                            getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);
                            getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
                            addImageToCache(to.getPath(), from.getPath());
                        } else {
                            ContentValues image = new ContentValues();
                            image.put(VideoColumns.DATA, to.getPath());
                            image.put(VideoColumns.DATE_TAKEN, to.lastModified());
                            image.put(VideoColumns.DURATION, photos.get(position).getDuration());
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image);
                            getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
                            addVideoToCache(to.getPath(), from.getPath());
                        }
                        broadcastMediaScan();
                        Toast.makeText(getApplicationContext(), "Photo/Video copied to " + albumName, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Photo/Video already exists to " + albumName,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Moving onto the same path or onto an existing file is skipped, and the dialog
                    // closes with no toast.
                    if(!imagePath.equals(movedFilePath) && !to.exists()) {
                        if (photos.get(position).getMediaType().equals("0")) {
                            moveImage(from, to, albumName, position);
                        } else {
                            moveVideo(from, to, albumName, position);
                        }
                    }
                }
                // The dialog closes after every OK, whether the copy or move happened or not.
                dialog.cancel();
            }
        });
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog is sized from the screen metrics after show(). A 1080 by 1920 screen gives
        // 864 by 1344 pixels.
        dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) (metrics.heightPixels * 0.7));
    }

    public void setClickListeners(){
        // Back and the back key both return the possibly changed list under "data" with RESULT_OK.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("data",photos);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(photos.get(pager.getCurrentItem()).getPath(),pager.getCurrentItem());
            }
        });
        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current rotation field, which setTitle loaded for this page, so
                // rotateImage moves it one step from there.
                rotateImage(rotation,pager.getCurrentItem());
            }
        });
        moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMoving = true;
                showCopyMoveDialog(photos.get(pager.getCurrentItem()).getBucketName(),
                        photos.get(pager.getCurrentItem()).getPath(), isMoving, pager.getCurrentItem());
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PopupMenu exists from API 11 (Honeycomb), so older devices get a toast instead
                // of the menu.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    showPopupMenu(v,pager.getCurrentItem());
                }else {
                    Toast.makeText(getApplicationContext(), "Your Device have not supported", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void setTitle(int pos){
        rotation = photos.get(pos).getRotation();
        File file = new File(photos.get(pos).getPath());
        nameText.setText(file.getName());
    }


    public void moveVideo(File from, File to,  String albumName, int position) {
        // Video counterpart of moveImage without the equal-path check; the copy/move dialog calls
        // it only when the paths differ and the target does not exist. When renameTo fails, the
        // video is copied and the source deleted, and a failed copy returns before anything else
        // changes.
        boolean success = from.renameTo(to);
        if (success) {
            // Remove information from Media Store
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
                    new String[]{from.getPath()});
            // Notify the mediaScanner of the file change
            ContentValues video = new ContentValues();
            video.put(VideoColumns.DATA, to.getPath());
            video.put(VideoColumns.DATE_TAKEN, to.lastModified());
            // The duration comes from the in-memory item, because the new row is inserted by hand
            // rather than filled in by a scan.
            video.put(VideoColumns.DURATION, photos.get(position).getDuration());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
            getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
        } else {
            try {
                copyFile(from, to);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Remove information from Media Store
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
                    new String[]{from.getPath()});
            // Notify the mediaScanner of the file change
            ContentValues video = new ContentValues();
            video.put(VideoColumns.DATA, to.getPath());
            video.put(VideoColumns.DATE_TAKEN, to.lastModified());
            video.put(VideoColumns.DURATION, photos.get(position).getDuration());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
            getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
            from.delete();
        }
        broadcastMediaScan();
        // The stored video entry at the old path is replaced at its index with one built from the
        // new MediaStore row inserted above.
        replaceVideoInCache(to.getPath(), from.getPath());
        photos.remove(position);
        if (photos.size() > 0 && position == photos.size()) {
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(position - 1);
            setTitle(pager.getCurrentItem());
        } else if (photos.size() > 0 && position != photos.size()) {
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(position);
            setTitle(pager.getCurrentItem());
        } else {
            // Call to Select album
            Intent data = new Intent();
            data.putExtra("data", photos);
            setResult(RESULT_OK, data);
            finish();
        }
        Toast.makeText(getApplicationContext(), "Photo/Video moved to " + albumName, Toast.LENGTH_SHORT).show();
    }

    /** Open the "Set As" chooser for the image **/
    public void setAsWallpaper(String imagePath) {
        // Offers apps that accept an image to attach through ACTION_ATTACH_DATA, such as a
        // wallpaper or contact photo picker, with request code 200.
        Uri uri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                backLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if (requestCode == 1) {
                if (data != null) {
                    // A crop result with no URI carries the Bitmap in the "data" extra. It is
                    // saved next to the current file with type 0, so the page keeps showing the
                    // original.
                    if (data.getData() == null) {
                        Bundle extras = data.getExtras();
                        Log.e("intent data", "" + extras);
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        File file = new File(photos.get(pager.getCurrentItem()).getPath());
                        // The name passed in is "a.jpg_123" for "a.jpg", and saveBitmap cuts it at
                        // the last dot, so the saved file is "a_<millis>.png".
                        saveBitmap(file.getParent(), file.getName() + "_" + System.currentTimeMillis(), photo, 0);
                    } else {
                        // A crop result with a URI is resolved to a path, decoded and saved as a
                        // new PNG with type 1, so the current item then points at that PNG.
                        File file = new File(getPathFromUri(data.getData()));
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Log.e("imagefile", "" + file.getPath());
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                        saveBitmap(file.getParent(), file.getName() + "_" + System.currentTimeMillis(), bitmap, 1);

                    }
                }
            }
            if (requestCode == 500) {
                if (data != null) {
                    Log.e("uri", "" + data.getData());
                    File file = new File(getPathFromUri(data.getData()));
                    // When the editor wrote back to the same path, a new PNG is saved and used; a
                    // different returned file is cached and becomes the current item's path
                    // without any copy.
                    if (file.getPath().equals(photos.get(pager.getCurrentItem()).getPath())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                        saveBitmap(file.getParent(), file.getName() + "_" + System.currentTimeMillis(), bitmap, 1);
                    } else {
                        cacheImage(file.getPath());
                        int position = pager.getCurrentItem();
                        photos.get(pager.getCurrentItem()).setPath(file.getPath());
                        pager.setAdapter(pagerAdapter);
                        pager.setCurrentItem(position);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same result as the back button in the layout: the list goes back under "data" before
        // finish().
        Intent intent=new Intent();
        intent.putExtra("data",photos);
        setResult(RESULT_OK, intent);
        finish();
    }

    /* Update MediaScanner */

    public void broadcastMediaScan() {
        // Asks the media scanner to rescan external storage. From KitKat on, apps may not send
        // ACTION_MEDIA_MOUNTED, so ACTION_MEDIA_SCANNER_SCAN_FILE is sent for the storage root
        // instead.
        Intent intent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory()));
        }
        sendBroadcast(intent);
    }

    /* Add Recent Image to cache list */
    public void cacheImage(String path) {
        // Adds the image at path to the stored image list using its MediaStore row. Missing dates
        // fall back to the current time, and rotation starts at 0. An entry is appended only when
        // a list is already stored and does not yet hold an equal item, so an empty store stays
        // empty.
        String[] image_projection = null;
        image_projection = new String[]{ImageColumns.DATA, ImageColumns.TITLE, ImageColumns.DATE_TAKEN,
                ImageColumns.DATE_MODIFIED, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.BUCKET_ID,
                ImageColumns.ORIENTATION};
        // The query matches on the DATA column, so a row must already exist for this exact path,
        // as saveBitmap inserts before it calls here.
        Cursor cursorImage = this.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, image_projection,
                ImageColumns.DATA + "=?", new String[]{path}, null);
        if (cursorImage != null) {
            int bucketNameIndex = cursorImage.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursorImage.getColumnIndex(ImageColumns.BUCKET_ID);
            int titlecolumn = cursorImage.getColumnIndex(ImageColumns.TITLE);
            int rotationIndex = cursorImage.getColumnIndex(ImageColumns.ORIENTATION);
            for (int i = 0; i < cursorImage.getCount(); i++) {
                cursorImage.moveToPosition(i);
                String date_taken = cursorImage.getString(cursorImage.getColumnIndexOrThrow(ImageColumns.DATE_TAKEN));
                String date_modified = cursorImage.getString(cursorImage
                        .getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED));
                String title = cursorImage.getString(titlecolumn);
                String dataPath = cursorImage.getString(cursorImage.getColumnIndexOrThrow(ImageColumns.DATA));
                try {
                    MediaItem _photo = new MediaItem();
                    _photo.setPath(dataPath);
                    _photo.setTitle(title);
                    Calendar calendar = Calendar.getInstance();
                    _photo.setDateTaken(date_taken != null ? date_taken : String.valueOf(System.currentTimeMillis()));
                    _photo.setDateModified(date_modified == null ? String.valueOf(System.currentTimeMillis())
                            : date_modified);
                    _photo.setBucketName(cursorImage.getString(bucketNameIndex));
                    _photo.setBucketId(cursorImage.getString(bucketIdIndex));
                    _photo.setMediaType("0");
                    _photo.setResolution("");
                    _photo.setRotation(0);
                    if (AppPreferences.getImageList(getApplicationContext()).equals("")) {
                    } else {
                        String json = AppPreferences.getImageList(getApplicationContext());
                        ArrayList<MediaItem> _arraylist = gson.fromJson(json, photoListType);
                        // to stop adding duplicate photos
                        if (!_arraylist.contains(_photo)) {
                            _arraylist.add(_photo);
                            String jsoon = gson.toJson(_arraylist);
                            AppPreferences.setImageList(getApplicationContext(), jsoon);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursorImage.close();
    }

    /* Add copied Image to cache list */
    public void addImageToCache(String path, String sourcePath) {
        // Adds a copied image at path to the stored list. The MediaStore row for path must exist,
        // which the copy handler inserts first. The new entry copies the rotation of the stored
        // entry for sourcePath and is appended only when such an entry exists.
        String[] image_projection = null;
        image_projection = new String[]{ImageColumns.DATA, ImageColumns.TITLE, ImageColumns.DATE_TAKEN,
                ImageColumns.DATE_MODIFIED, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.BUCKET_ID,
                ImageColumns.ORIENTATION};
        Cursor cursorImage = this.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, image_projection,
                ImageColumns.DATA + "=?", new String[]{path}, null);
        if (cursorImage != null) {
            int bucketNameIndex = cursorImage.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursorImage.getColumnIndex(ImageColumns.BUCKET_ID);
            int titlecolumn = cursorImage.getColumnIndex(ImageColumns.TITLE);
            int rotationIndex = cursorImage.getColumnIndex(ImageColumns.ORIENTATION);
            ArrayList<MediaItem> _arraylist = new ArrayList<MediaItem>();
            if (!AppPreferences.getImageList(getApplicationContext()).equals("")) {
                _arraylist = gson.fromJson(AppPreferences.getImageList(getApplicationContext()), photoListType);
            }
            for (int i = 0; i < cursorImage.getCount(); i++) {
                cursorImage.moveToPosition(i);
                String date_taken = cursorImage.getString(cursorImage.getColumnIndexOrThrow(ImageColumns.DATE_TAKEN));
                String date_modified = cursorImage.getString(cursorImage
                        .getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED));
                String title = cursorImage.getString(titlecolumn);
                String dataPath = cursorImage.getString(cursorImage.getColumnIndexOrThrow(ImageColumns.DATA));
                try {
                    MediaItem _photo = new MediaItem();
                    _photo.setPath(dataPath);
                    _photo.setTitle(title);
                    _photo.setDateTaken(date_taken);
                    _photo.setDateModified(date_modified);
                    _photo.setBucketName(cursorImage.getString(bucketNameIndex));
                    _photo.setBucketId(cursorImage.getString(bucketIdIndex));
                    _photo.setMediaType("0");
                    _photo.setResolution("");
                    if (AppPreferences.getImageList(getApplicationContext()).equals("")) {
                    } else {
                        String json = AppPreferences.getImageList(getApplicationContext());
                        _arraylist = gson.fromJson(json, photoListType);
                        MediaItem _item = new MediaItem();
                        _item.setPath(sourcePath);
                        if (_arraylist.contains(_item)) {
                            int index = _arraylist.indexOf(_item);// get index of the given photo object
                            if (index != -1) {
                                MediaItem tempItem = _arraylist.get(_arraylist.indexOf(_item));
                                _photo.setRotation(tempItem.getRotation());
                                _arraylist.add(_photo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list is written back after the loop, including when nothing was appended.
            String json = gson.toJson(_arraylist);
            AppPreferences.setImageList(getApplicationContext(), json);
            cursorImage.close();
        }
    }

    /**
     * path is the new location and sourcePath the old one. The old entry is replaced at the same
     * index, so the list order stays the same and the stored rotation carries over.
     */
    public void replaceImageInCache(String path, String sourcePath) {
        String[] image_projection = null;
        image_projection = new String[]{ImageColumns.DATA, ImageColumns.TITLE, ImageColumns.DATE_TAKEN,
                ImageColumns.DATE_MODIFIED, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.BUCKET_ID,
                ImageColumns.ORIENTATION};
        // The row for the new path must already be in MediaStore; moveImage inserts it before
        // calling here. If no row is found, the loop does not run and the stored list is written
        // back as it was.
        Cursor cursorImage = this.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, image_projection,
                ImageColumns.DATA + "=?", new String[]{path}, null);
        if (cursorImage != null) {
            int bucketNameIndex = cursorImage.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursorImage.getColumnIndex(ImageColumns.BUCKET_ID);
            int titlecolumn = cursorImage.getColumnIndex(ImageColumns.TITLE);
            int rotationIndex = cursorImage.getColumnIndex(ImageColumns.ORIENTATION);
            ArrayList<MediaItem> _arraylist = new ArrayList<MediaItem>();
            if (!AppPreferences.getImageList(getApplicationContext()).equals("")) {
                _arraylist = gson.fromJson(AppPreferences.getImageList(getApplicationContext()), photoListType);
            }
            for (int i = 0; i < cursorImage.getCount(); i++) {
                cursorImage.moveToPosition(i);
                String date_taken = cursorImage.getString(cursorImage.getColumnIndexOrThrow(ImageColumns.DATE_TAKEN));
                String date_modified = cursorImage.getString(cursorImage
                        .getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED));
                String title = cursorImage.getString(titlecolumn);
                String dataPath = cursorImage.getString(cursorImage.getColumnIndexOrThrow(ImageColumns.DATA));
                try {
                    MediaItem _photo = new MediaItem();
                    _photo.setPath(dataPath);
                    _photo.setTitle(title);
                    _photo.setDateTaken(date_taken);
                    _photo.setDateModified(date_modified);
                    _photo.setBucketName(cursorImage.getString(bucketNameIndex));
                    _photo.setBucketId(cursorImage.getString(bucketIdIndex));
                    _photo.setMediaType("0");
                    _photo.setResolution("");
                    if (AppPreferences.getImageList(getApplicationContext()).equals("")) {
                    } else {
                        String json = AppPreferences.getImageList(getApplicationContext());
                        _arraylist = gson.fromJson(json, photoListType);
                        MediaItem _item = new MediaItem();
                        _item.setPath(sourcePath);
                        if (_arraylist.contains(_item)) {
                            int index = _arraylist.indexOf(_item);// get index of the given photo object
                            if (index != -1) {
                                MediaItem tempItem = _arraylist.get(_arraylist.indexOf(_item));
                                _photo.setRotation(tempItem.getRotation());
                                // Removing and then inserting at one index keeps the order: with
                                // [A, B, C] and the source at 1, the result is [A, B', C].
                                _arraylist.remove(index);
                                _arraylist.add(index, _photo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String json = gson.toJson(_arraylist);
            AppPreferences.setImageList(getApplicationContext(), json);
            cursorImage.close();
        }
    }

    public void confirmDelete() {
        // Yes deletes the item on screen when it is pressed, read from the pager at that moment;
        // No just cancels.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ImageSlidingActivity.this);
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteImage(photos.get(pager.getCurrentItem()).getPath(), pager.getCurrentItem());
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

    // Replace Recent Video to cache list
    public void replaceVideoInCache(String path, String sourcePath) {
        // Swaps the stored video entry for sourcePath with one built from the MediaStore row at
        // path, at the same index. Unlike the image version, rotation is reset to 0, and
        // resolution and duration come from MediaStore. The row must already exist, which
        // moveVideo inserts before calling here.
        String[] video_projection = null;
        video_projection = new String[]{VideoColumns.DATA, VideoColumns.TITLE, VideoColumns.DATE_TAKEN,
                VideoColumns.DATE_MODIFIED, VideoColumns.BUCKET_DISPLAY_NAME, VideoColumns.BUCKET_ID,
                VideoColumns.DURATION, VideoColumns.RESOLUTION};
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_projection,
                VideoColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex(VideoColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursor.getColumnIndex(VideoColumns.BUCKET_ID);
            int titlecolumn = cursor.getColumnIndex(VideoColumns.TITLE);
            int durationIndex = cursor.getColumnIndex(VideoColumns.DURATION);
            int resolutionIndex = cursor.getColumnIndex(VideoColumns.RESOLUTION);
            ArrayList<MediaItem> _arraylist = new ArrayList<MediaItem>();
            if (!AppPreferences.getVideoList(getApplicationContext()).equals("")) {
                _arraylist = gson.fromJson(AppPreferences.getVideoList(getApplicationContext()), photoListType);
            }
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String date_taken = cursor.getString(cursor.getColumnIndexOrThrow(VideoColumns.DATE_TAKEN));
                String date_modified = cursor.getString(cursor.getColumnIndexOrThrow(VideoColumns.DATE_MODIFIED));
                String title = cursor.getString(titlecolumn);
                String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATA));
                try {
                    MediaItem _photo = new MediaItem();
                    _photo.setPath(dataPath);
                    _photo.setTitle(title);
                    _photo.setDateTaken(date_taken);
                    _photo.setDateModified(date_modified);
                    _photo.setBucketName(cursor.getString(bucketNameIndex));
                    _photo.setBucketId(cursor.getString(bucketIdIndex));
                    _photo.setMediaType("1");
                    _photo.setRotation(0);
                    _photo.setResolution(cursor.getString(resolutionIndex));
                    _photo.setDuration(cursor.getLong(durationIndex));
                    if (AppPreferences.getVideoList(getApplicationContext()).equals("")) {
                    } else {
                        String json = AppPreferences.getVideoList(getApplicationContext());
                        _arraylist = gson.fromJson(json, photoListType);
                        MediaItem _item = new MediaItem();
                        _item.setPath(sourcePath);
                        if (_arraylist.contains(_item)) {
                            int index = _arraylist.indexOf(_item);// get index of the given photo object
                            if (index != -1) {
                                _arraylist.remove(index);
                                _arraylist.add(index, _photo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String json = gson.toJson(_arraylist);
            AppPreferences.setVideoList(getApplicationContext(), json);
            cursor.close();
        }
    }
    /**
     * Dialog to create an album
     */
    public void showAddAlbumDialog() {
        // Builds the new-album dialog. The spinner lists "Internal Storage" first, then the last
        // path segment of each storage path from AlbumScanner. Save creates
        // "<base>/PhotoGallery/Pictures/<name>" and makes it the copy/move destination. It
        // refreshes albumAdapter, which showCopyMoveDialog creates, and that dialog is its only
        // caller here.
        LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
        View popup = inflater.inflate(R.layout.layout_add_album, null);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(ImageSlidingActivity.this);
        alertdialog.setView(popup);
        final AlertDialog dialog = alertdialog.create();
        final EditText name = (EditText) popup.findViewById(R.id.etAlbumName);
        TextView cancel = (TextView) popup.findViewById(R.id.tvCancel);
        TextView save = (TextView) popup.findViewById(R.id.tvSave);
        final Spinner spiner = (Spinner) popup.findViewById(R.id.storage);
        // add external sdcard and internal storage list
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {}.getType();
        final List<String> pathList = new ArrayList<String>();
        if (AppPreferences.getPathList(ImageSlidingActivity.this).equals("")) {
        } else {
        }
        List<String> _list = new ArrayList<String>();
        // add the default storage
        _list.add("Internal Storage");
        String storagePath;
        // The internal root for the stored path list depends on the API level, a mainTab boolean
        // resource and the mount state; below Lollipop, mounted storage on a non-tab device takes
        // the EMULATED_STORAGE_TARGET environment variable.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            storagePath = Environment.getExternalStorageDirectory().getPath();
        }else{
            boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (ImageSlidingActivity.this.getResources().getBoolean(R.bool.mainTab)) {
                storagePath = Environment.getExternalStorageDirectory().getPath();
            } else if (isMounted) {
                storagePath = System.getenv("EMULATED_STORAGE_TARGET");
            }else{
                storagePath = Environment.getExternalStorageDirectory().getPath();
            }
        }
        pathList.add(storagePath + "/PhotoGallery/Pictures");
        AlbumScanner scanner = new AlbumScanner();
        List<String> sdcardPath = scanner.getStoragePaths();
        for (String path : sdcardPath) {
            Log.e("sdcard path", "" + path);
            // Only the last segment is kept, so "/mnt/media_rw/card" appears as "card" and is
            // stored as "/storage/card/PhotoGallery/Pictures".
            String pathname = path.substring(path.lastIndexOf('/') + 1);
            _list.add(pathname);
            pathList.add("/storage/" + pathname + "/PhotoGallery/Pictures");
        }
        // The candidate album roots are saved to preferences as a JSON list of strings each time
        // the dialog opens.
        AppPreferences.setPathList(getApplicationContext(), gson.toJson(pathList));
        // add stroage in the list
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImageSlidingActivity.this,
                android.R.layout.simple_spinner_item, _list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiner.setAdapter(adapter);
        spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name just closes the dialog without creating anything.
                if (name.getText().length() > 0) {
                    String path;
                    // Position 0 is internal storage; other positions rebuild the root as
                    // "/storage/" plus the shown name. With base "/storage/emulated/0" and name
                    // "Trips", the folder is "/storage/emulated/0/PhotoGallery/Pictures/Trips".
                    if (spiner.getSelectedItemPosition() == 0) {
                        path = Environment.getExternalStorageDirectory().getPath();
                    } else {
                        path = File.separator + "storage" + File.separator + spiner.getSelectedItem().toString();
                    }
                    createAlbumFolder(path, name.getText().toString());
                    File selectedFile ;
                    selectedFile = new File(path + "/PhotoGallery/Pictures/" + name.getText().toString());
                    // folder is empty
                    if(!selectedFile.isDirectory()){
                        destinationPath = selectedFile.getParent().toString();
                    }else {
                        if (selectedFile.listFiles().length == 0) {
                            destinationPath = selectedFile.getPath().toString();
                        }
                    }
                    albumName = name.getText().toString();
                    AlbumScanner scanner = new AlbumScanner();
                    // The album list is scanned again and the adapter reset so the new album and
                    // the chosen destination show in the picker.
                    albums = scanner.getAlbums(getApplicationContext());
                    albumAdapter.setAlbums(albums, destinationPath);
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * Create A folder
     */
    public void createAlbumFolder(String path, String name) {
        // Creates "<path>/PhotoGallery/Pictures/<name>" along with any missing parents. When a
        // plain file already sits at that path, mkdirs returns false and only the "not created"
        // line is printed.
        File folder = new File(path + "/PhotoGallery/Pictures/" + name);
        if (!folder.exists() || !folder.isDirectory()) {
            try {
                boolean success = folder.mkdirs();
                if (success) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, and the fullscreen flag
        // hides the status bar for the pager.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_imagesliding);
        // initViews runs before setupAdView and fills every field the rest of the class reads. The
        // random number below is only written to the log.
        initViews();
        setupAdView();
        Random rand = new Random();
        int n = rand.nextInt(5);
        Log.e("newactvitiy","newactivityl"+n);
    }
}
