/*
 * Shows the photos listed in a JSON image list kept in preferences as a sectioned grid, and lets
 * the user select photos to hide, delete, share, or move or copy into an album folder. initGrid
 * sets up the columns and starts LoadPhotosTask, which sorts and groups the list off the UI
 * thread; its onPostExecute then wraps a PhotoAdapter in a SectionedGridAdapter. Selection lives
 * in selectedSet, which the fragment and the adapter share, and in the static selectionMode flag,
 * which also decides which menu items onPrepareOptionsMenu shows. MoveCopyTask, DeletePhotosTask
 * and HidePhotosTask each update the media store and the stored JSON lists, then call initGrid to
 * reload. Album transfers run showAlbumPickerDialog, then showTransferDialog, which sets
 * albumPath, then MoveCopyTask, which writes into albumPath.
 */
package com.privoto.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privoto.album.AlbumAdapter2;
import com.privoto.model.AlbumItem;
import com.privoto.model.HiddenItem;
import com.privoto.model.MediaItem;
import com.privoto.sectionedgridview.SectionedGridAdapter;
import com.privoto.utils.FileUtils;
import com.privoto.utils.AlbumScanner;
import com.privoto.utils.AppLockPreferences;
import com.privoto.utils.AppPreferences;
import com.privoto.utils.BrightnessFilter;
import com.privoto.utils.ScreenUtils;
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
import java.util.Locale;

/**
 * Fragment that owns the photo grid, its selection state, and the background tasks that change
 * files; the inner tasks and the adapter reach its fields directly.
 */
public class PhotoGridFragment extends Fragment {

    /**
     * Folder that HidePhotosTask moves photos into. It is built once, when the class loads, from
     * the primary external storage root, and both folder names start with a dot, which by
     * convention hides them from ordinary file listings.
     */
    public static final String photoDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * One Gson instance that every task here uses to read and write the stored image and hidden
     * lists.
     */
    public static com.google.gson.Gson gson = new com.google.gson.Gson();
    View rootView;
    /**
     * Captures the generic type List<MediaItem> in an anonymous TypeToken subclass so Gson can
     * rebuild MediaItem elements; a plain List.class would lose the element type to erasure.
     */
    public static Type photoListType = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {
    }.getType();
    /**
     * selectionEnabled is changed only by toggleSelectionMode. The static selectionMode is also
     * turned on by a long press and off when the selected count drops to zero, and
     * onPrepareOptionsMenu reads it. Because it is static, every instance of this fragment sees
     * the same value.
     */
    boolean selectionEnabled = false;
    public static boolean selectionMode;
    private GridView gridView;
    /**
     * Placeholder only; initGrid replaces it with a width worked out from the screen width and the
     * column count.
     */
    private int columnWidth = 100;
    ProgressBar progressBar;
    private PhotoAdapter photoAdapter;
    /**
     * Parallel lists from the last load: entry i of sectionPositions is the index in photoList
     * where the section titled sectionTitles[i] begins. onPostExecute replaces all three at once.
     */
    ArrayList<Integer> sectionPositions;
    ArrayList<String> sectionKeys, sectionTitles;
    private ArrayList<SectionedGridAdapter.Section> sectionItems;
    /**
     * The converted items the grid shows. A tap outside selection mode also passes the whole list
     * to the viewer activity.
     */
    public ArrayList<MediaItem> photoList;
    public LoadPhotosTask loadTask;
    /**
     * Keyed by item index in photoList. The same object is handed to PhotoAdapter, so taps in the
     * adapter and reads by the fragment see one selection. Each load replaces it with an empty
     * one.
     */
    SparseBooleanArray selectedSet;
    /**
     * Shared by the three file tasks; each assigns a new dialog in onPreExecute and dismisses it
     * in onPostExecute.
     */
    ProgressDialog progressDialog = null;
    /**
     * Set by initImageLoader, which every new PhotoAdapter calls from its constructor.
     */
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    public ArrayList<AlbumItem> albums;
    /**
     * Indexed with month - 1, where month is Calendar.MONTH + 1. For March, Calendar.MONTH is 2,
     * month is 3, and monthNames[2] gives "March".
     */
    String[] monthNames = {"January", "February", "March",
            "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};
    /**
     * Set by showAlbumPickerDialog. The add-album dialog's OK handler also refreshes albumAdapter,
     * so the new album shows up in the open picker.
     */
    AlbumAdapter2 albumAdapter;
    ListView albumListView;
    /**
     * Destination folder for MoveCopyTask. It is set by showTransferDialog from the chosen album,
     * or by the add-album OK handler after it creates a folder.
     */
    String albumPath;
    /**
     * Shows a dialog to name a new album and choose a storage volume. It builds spinner labels in
     * list and matching PhotoGallery/Pictures roots in albumList, then saves albumList as JSON
     * through AppPreferences.setPathList. On OK it creates the folder, sets albumPath and reloads
     * the album picker.
     */
    public void showAddAlbumDialog() {

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View dialogView = factory.inflate(
                R.layout.layout_add_album, null);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        final android.app.AlertDialog dialog = dialogBuilder.create();

        final EditText etAlbumName = (EditText) dialogView.findViewById(R.id.etAlbumName);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        final TextView tvOk = (TextView) dialogView.findViewById(R.id.tvSave);
        final Spinner storage = (Spinner) dialogView.findViewById(R.id.storage);
        // list and albumList stay index-aligned: entry 0 pairs "Internal Storage" with the primary
        // root, and each scanned volume then adds one entry to each list.
        ArrayList<String> albumList=null;
        List<String> list = new ArrayList<String>();
        com.google.gson.Gson pathGson = new com.google.gson.Gson();
        new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType();
        if(AppPreferences.getPathList(getActivity()).equals(""))
        {
            albumList = new ArrayList<>();
        }
        else {
            albumList = new ArrayList<>();
        }
        list.add("Internal Storage");
        // From Lollipop on, the primary external storage root is used. On older versions the root
        // depends on the mainTab boolean resource and on whether storage is mounted; mounted
        // storage without mainTab takes its root from the EMULATED_STORAGE_TARGET environment
        // variable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            albumList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        }
        else
        {
            Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if(getResources().getBoolean(R.bool.mainTab))
            {
                albumList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            }
            else {

                if (isSDPresent) {
                    String sdCardPath = System.getenv("EMULATED_STORAGE_TARGET");
                    albumList.add(sdCardPath + "/PhotoGallery/Pictures");
                } else {
                    albumList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
                }
            }
        }
        AlbumScanner  albumScanner = new AlbumScanner();
        List<String> listSDCard = albumScanner.getStoragePaths();

        // Each path from AlbumScanner gives its last segment as a spinner label and a root under
        // /storage. For example "/storage/sdcard1" adds the label "sdcard1" and
        // "/storage/sdcard1/PhotoGallery/Pictures".
        for(String sdPath:listSDCard)
        {
            Log.e("sdcard path",""+sdPath);
          String volumeName = sdPath.substring(sdPath.lastIndexOf("/") + 1);
            list.add(volumeName);
            albumList.add("/storage/" + volumeName + "/PhotoGallery/Pictures");
        }
        // Saves the roots as a JSON string array so other code can read the same path list back
        // from preferences.
        AppPreferences.setPathList(getActivity(),pathGson.toJson(albumList));
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        storage.setAdapter(dataAdapter);
        // The listener does nothing; the OK handler reads the current spinner position when it
        // runs.
        storage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvCancel
                .setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        tvOk
                .setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View v) {
                        // With an empty name, OK just closes the dialog and creates nothing.
                        if (etAlbumName.getText().length() > 0)
                            {

                                String parentDirectory;
                                // Position 0 is the "Internal Storage" label and maps to the
                                // primary external storage root. Any other position rebuilds
                                // /storage/<label>, the same prefix the scan loop used for that
                                // volume.
                                if (storage.getSelectedItemPosition() == 0)
                                {
                                    parentDirectory = Environment.getExternalStorageDirectory().getPath();
                                }
                                else
                                {
                                    parentDirectory = "/storage/" + storage.getSelectedItem().toString() ;
                                    Log.e("parentdirectory",""+parentDirectory);
                                }

                                // createAlbum builds the same parent/PhotoGallery/Pictures/<name>
                                // path as albumDir, so albumDir names the folder it just tried to
                                // make.
                                createAlbum(parentDirectory, etAlbumName.getText().toString());
                                File albumDir = new File(parentDirectory + "/PhotoGallery/Pictures/" + etAlbumName.getText().toString());

                                // If the folder does not exist after createAlbum, albumPath falls
                                // back to its parent, the PhotoGallery/Pictures root. If it exists
                                // and is empty, albumPath becomes the new folder. If it already
                                // holds files, albumPath keeps its previous value.
                                if (!albumDir.isDirectory())
                                {
                                    albumPath = albumDir.getParent().toString();
                                }
                                else
                                {
                                    if ((albumDir.listFiles().length == 0))
                                        albumPath = albumDir.getPath().toString();
                                }
                                AlbumScanner albumScanner = new AlbumScanner();
                                // Rescans albums so the picker list includes the new folder, and
                                // passes albumPath so the adapter gets the new destination.
                                albums = albumScanner.getAlbums(getActivity());
                                albumAdapter.setAlbums(albums, albumPath);
                            }
                        dialog.dismiss();
                    }
                });
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows around the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }


    /**
     * The grid is set up only when storage permission is already granted. Otherwise
     * checkStoragePermission starts the request and returns false, and the grid stays empty here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tc_photos, container,
                false);
        if(checkStoragePermission()) {

            initGrid();
        }
        // setHasOptionsMenu makes the framework call onPrepareOptionsMenu for this fragment.
        // invalidateOptionsMenu, available from Honeycomb on, makes it prepare the menu again
        // right away.
        setHasOptionsMenu(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActivity().invalidateOptionsMenu();
        return rootView;
    }
    /**
     * Switches between two sets of menu items. Hide, delete, album, select-all and share show
     * while this fragment or VideoListFragment is in selection mode; the layout, sort, hidden,
     * settings and add-folder items show otherwise.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (selectionMode || VideoListFragment.selectionMode) {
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

            // Once selection has ended but taps have left entries in selectedSet, the grid is
            // redrawn so each cell binds its check state again.
            if (selectionChanged && (selectedSet.size() > 0))
                photoAdapter.notifyDataSetChanged();
        }

        super.onPrepareOptionsMenu(menu);
    }
    /**
     * Collects the checked paths from the adapter in grid order; with none checked it only shows a
     * toast.
     */
    public void pickAlbumForSelected() {
        ArrayList<String> selectedPaths = photoAdapter.getSelectedPaths();
        if (selectedPaths.size() > 0) {
            showAlbumPickerDialog(selectedPaths);
        } else
            Toast.makeText(getActivity(), "Please select at least one photo first!..",
                    Toast.LENGTH_SHORT).show();

    }

    /**
     * Same guard as pickAlbumForSelected, but asks for confirmation before DeletePhotosTask runs.
     */
    public void confirmDeleteSelected() {
        ArrayList<String> selectedPath = photoAdapter.getSelectedPaths();
        if (selectedPath.size() > 0)
            confirmDelete(selectedPath);
        else
            Toast.makeText(getActivity(), "Please select at least one photo first!..",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Same guard, then hands the paths to shareImages.
     */
    public void shareSelected() {
        ArrayList<String> selectedPath = photoAdapter.getSelectedPaths();
        if (selectedPath.size() > 0)
            shareImages(selectedPath);
        else
            Toast.makeText(getActivity(), "Please select at least one photo first!..",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the hidden folder before the task starts so each rename into photoDir has a target.
     * The folder is made even when nothing is selected.
     */
    public void hideSelected() {
        ArrayList<String> selectedPath = photoAdapter.getSelectedPaths();
         ensurePhotoDirectory();
        if (selectedPath.size() > 0){
            HidePhotosTask hideTask = new HidePhotosTask(selectedPath);
            hideTask.execute();
        }
        else

            Toast.makeText(getActivity(), "Please select at least one photo first!..",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Turning selection on checks every item through allSelectedMap; turning it off installs an
     * empty map. Both rebuild the grid because PhotoAdapter keeps the map it was built with, so a
     * new map needs a new adapter. The action bar title shows the count, for example "12" with 12
     * photos or "0" after clearing.
     */
    public void toggleSelectionMode() {
        if (selectionEnabled) {
            selectionEnabled = false;
            selectionMode = false;
            selectedSet = new SparseBooleanArray();
            buildSectionedGrid();
            ((MainActivity) getActivity()).setActionBarTitle(""+selectedSet.size());
        } else {
            selectionEnabled = true;
            selectionMode = true;
            selectedSet = photoAdapter.allSelectedMap();
            ((MainActivity) getActivity()).setActionBarTitle(""+selectedSet.size());
            buildSectionedGrid();
        }
    }

    /**
     * mkdirs also creates any missing parent, so a fresh device gets both .PhotoApp and .Photos in
     * one call.
     */
    public void ensurePhotoDirectory() {
        File photoFile = new File(photoDir);

        if (photoFile.exists() && photoFile.isDirectory()) {

            System.out.println("Directory exist");
        } else {
            try {
                photoFile.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Set to true by cell taps in selection mode and read by onPrepareOptionsMenu.
     */
    private boolean selectionChanged = false;
    /**
     * Rebuilds both adapters from the fragment's current lists without reloading preferences. A
     * LoadPhotosTask must have finished first, because sectionPositions and sectionTitles are only
     * assigned in its onPostExecute.
     */
    public void buildSectionedGrid() {

        photoAdapter = new PhotoAdapter(getActivity(),
                R.layout.tc_list_item_photo, photoList, selectedSet);

        sectionItems = new ArrayList<SectionedGridAdapter.Section>();

        // Pairs each start index with its title; SectionedGridAdapter inserts one header before
        // that index in the wrapped adapter.
        for (int i = 0; i < sectionPositions.size(); i++) {
            sectionItems.add(new SectionedGridAdapter.Section(sectionPositions
                    .get(i), sectionTitles.get(i)));
        }

        // The sectioned adapter wraps photoAdapter and draws headers from grid_item_header,
        // putting each title into R.id.header.
        SectionedGridAdapter mSectionedAdapter = new SectionedGridAdapter(getActivity(),
                photoAdapter, R.layout.grid_item_header, R.id.header_layout,
                R.id.header);

        mSectionedAdapter.setGridView(gridView);
        mSectionedAdapter.setSections(sectionItems.toArray(new SectionedGridAdapter.Section[0]));

        gridView.setAdapter(mSectionedAdapter);
    }

    /**
     * Reads the stored image list, sorts it by the mode stored under param_valid_sort, and builds
     * display copies and section lists in its own fields. Modes 0 and 1 sort by title A to Z and Z
     * to A, modes 2 and 3 by date modified, newest first and oldest first, mode 4 keeps the stored
     * order, and any other value sorts by date taken.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before the background work; any exception from showing the spinner
         * is ignored so the load still runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }

        }

        /**
         * These fields shadow the fragment's fields of the same names; dateKey holds the key
         * computed for the current item.
         */
        private String dateKey;
        ArrayList<MediaItem> photoList;
        ArrayList<String> sectionKeys, sectionTitles;
        ArrayList<Integer> sectionPositions;

        @Override
        protected Void doInBackground(Void... params) {

            // These are the task's own lists, filled on the background thread; onPostExecute hands
            // them to the fragment on the UI thread, so the grid never reads half-built lists.
            photoList = new ArrayList<MediaItem>();
            sectionKeys = new ArrayList<String>();
            sectionTitles = new ArrayList<String>();
            sectionPositions = new ArrayList<Integer>();

            // The mode is read here; the branches below read the same preference again.
            int sortBy = AppLockPreferences.getIntPrefDefault2(getActivity(), "param_valid_sort");
            // sort by name, sections by first letter
            if (sortBy == 0 || AppLockPreferences.getIntPrefDefault2(getActivity(), "param_valid_sort") == 1) {

                // An empty stored string means no photos; the task then hands empty lists to the
                // grid.
                if (AppPreferences.getImageList(getActivity()).equals("")) {
                    photoList = new ArrayList<MediaItem>();
                } else {
                    // MainActivity.photoCount gets the raw stored count before any conversion.
                    ArrayList<MediaItem> imageList = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);
                    MainActivity.photoCount = imageList.size();
                    if (imageList.size() > 0) {
                        // compareToIgnoreCase ignores case, so "apple" and "Apple" sort together;
                        // mode 0 runs A to Z and mode 1 runs Z to A.
                        Collections.sort(imageList, (AppLockPreferences.getIntPrefDefault2(getActivity(), "param_valid_sort") == 0) ?
                                new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem lhs, MediaItem rhs) {
                                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                            }
                        } : new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem lhs, MediaItem rhs) {
                                return rhs.getTitle().compareToIgnoreCase(lhs.getTitle());
                            }
                        });

                        for (int i = 0; i < imageList.size(); i++)

                        {
                            Calendar calendar = Calendar.getInstance();
                            // In these modes getDateTaken is read as epoch milliseconds; an empty value
                            // stands for the current time.
                            calendar
                                    .setTimeInMillis((imageList.get(i).getDateTaken()
                                            .equals("")) ? System.currentTimeMillis()
                                            : Long.parseLong(imageList.get(i).getDateTaken()));
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);
                            int sec = calendar.get(Calendar.SECOND);
                            // The key is the title's first character in upper case, so "Apple"
                            // and "avocado", which the sort keeps side by side, share a section.
                            // An empty title has no first character and keys as "".
                            String first = imageList.get(i).getTitle().length() > 0 ? imageList.get(i).getTitle().substring(0,1) : "";
                            dateKey = first.toUpperCase(Locale.ROOT) + " : Name start";

                            // A section starts only where its key first appears, and the sort
                            // keeps equal keys together. For titles "apple", "Avocado", "beach" at
                            // 0, 1, 2, the keys are "A", "A", "B", so sectionPositions becomes [0,
                            // 2].
                            if (!sectionKeys.contains(dateKey)) {
                                // The title keeps the case of the first item in its section, so
                                // the example above gets the header "a : Name start" even though
                                // its key is upper case.
                                String item = first + " : Name start";
                                sectionKeys.add(dateKey);
                                sectionTitles.add(item);
                                sectionPositions.add(i);
                            }

                            // Display string: day, month name, year, then hour, minute and second
                            // without zero padding, so minute 7 shows as "7", not "07".
                            String timeStamp = day + " " + monthNames[month - 1]
                                    + " " + year + " " + hour + " :" + min + " :" + sec;

                            // A new item is built field by field. dateTaken is replaced by the
                            // display string, dateModified is formatted from seconds by
                            // formatTimestamp, and the media type is set to "0".
                            MediaItem photo = new MediaItem();
                            photo.setPath(imageList.get(i).getPath());
                            photo.setTitle(imageList.get(i).getTitle());
                            photo.setDateTaken(timeStamp);
                            photo.setDateModified(formatTimestamp(imageList.get(i).getDateModified()));
                            photo.setBucketName(imageList.get(i).getBucketName());
                            photo.setBucketId(imageList.get(i).getBucketId());
                            photo.setMediaType("0");
                            photo.setSize(imageList.get(i).getSize());
                            photo.setRotation(imageList.get(i).getRotation());
                            photoList.add(photo);
                        }
                    }
                }


            } else {
                // Modes 2 and 3 sort by date modified with String.compareTo, which compares
                // character by character, so "900" sorts after "1000". Mode 2 uses reverse order
                // and mode 3 ascending order.
                if (AppLockPreferences.getIntPrefDefault2(getActivity(), "param_valid_sort") == 2 || AppLockPreferences.getIntPrefDefault2(getActivity(), "param_valid_sort") == 3) {

                    if (AppPreferences.getImageList(getActivity()).equals("")) {
                        photoList = new ArrayList<MediaItem>();
                    } else {
                        ArrayList<MediaItem> imageList = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);
                        MainActivity.photoCount = imageList.size();
                        if (imageList.size() > 0) {
                            Collections.sort(imageList, (AppLockPreferences.getIntPrefDefault2(getActivity(), "param_valid_sort") == 2)?
                                    new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem lhs, MediaItem rhs) {
                                    return rhs.getDateModified().compareTo(
                                            lhs.getDateModified());
                                }
                            } : new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem lhs, MediaItem rhs) {
                                    return lhs.getDateModified().compareTo(
                                            rhs.getDateModified());
                                }
                            });


                            for (int i = 0; i < imageList.size(); i++)

                            {
                                Log.e("created date",""+imageList.get(i).getDateTaken());
                                Calendar calendar = Calendar.getInstance();
                                // Here the timestamp is in seconds and is scaled by 1000, unlike
                                // getDateTaken above, which is already in milliseconds.
                                calendar
                                        .setTimeInMillis((imageList.get(i).getDateModified()
                                                .equals("")) ? System.currentTimeMillis()
                                                : Long.parseLong(imageList.get(i).getDateModified()) * 1000);
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int min = calendar.get(Calendar.MINUTE);
                                int sec = calendar.get(Calendar.SECOND);
                                // Sections here group by calendar day in the device's default time
                                // zone. The key is day/month/year without padding, such as
                                // "5/3/…", and the header spells out the month name.
                                dateKey = day + "/" + month + "/" + year;

                                if (!sectionKeys.contains(dateKey)) {
                                    String item = day + " " + monthNames[month - 1]
                                            + " " + year;
                                    sectionKeys.add(dateKey);
                                    sectionTitles.add(item);
                                    sectionPositions.add(i);
                                }

                                String timeStamp = day + " " + monthNames[month - 1]
                                        + " " + year + " " + hour + " :" + min + " :" + sec;

                                MediaItem photo = new MediaItem();
                                photo.setPath(imageList.get(i).getPath());
                                photo.setTitle(imageList.get(i).getTitle());
                                // The stored date taken is in milliseconds while formatDateOrNow
                                // expects seconds, so it is divided by 1000 and any remainder is
                                // dropped. An empty value passes "" and shows the current time.
                                photo.setDateTaken(formatDateOrNow(imageList.get(i).getDateTaken().equals("") ? "" : String.valueOf(Long.parseLong(imageList.get(i).getDateTaken()) / 1000)));
                                // In these modes dateModified carries the display string and
                                // dateTaken carries the formatted date taken.
                                photo.setDateModified(timeStamp);
                                photo.setBucketName(imageList.get(i).getBucketName());
                                photo.setBucketId(imageList.get(i).getBucketId());
                                photo.setMediaType("0");
                                photo.setSize(imageList.get(i).getSize());
                                photo.setRotation(imageList.get(i).getRotation());
                                photoList.add(photo);
                            }
                        }
                    }
                } else {
                    // Every mode other than 0 to 3 ends up here and groups sections by the day the
                    // photo was taken.
                    if (AppPreferences.getImageList(getActivity()).equals(""))
                    {
                        photoList = new ArrayList<MediaItem>();
                    } else {
                        ArrayList<MediaItem> imageList = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);

                        MainActivity.photoCount = imageList.size();
                        if (imageList.size() > 0) {
                            // Mode 4 keeps the stored order; any other value sorts by getDateTaken as a
                            // string.
                            if (AppLockPreferences.getIntPrefDefault2(getActivity(), "param_valid_sort") != 4)
                            {
                                Collections.sort(imageList, new Comparator<MediaItem>() {
                                    @Override
                                    public int compare(MediaItem lhs, MediaItem rhs) {
                                        return lhs.getDateTaken().compareTo(rhs.getDateTaken());
                                    }
                                });
                            }
                            // MediaStore keeps DATE_TAKEN in milliseconds and DATE_MODIFIED in
                            // seconds, which is why the date taken is used here without the × 1000
                            // scaling.
                            for (int i = 0; i < imageList.size(); i++)

                            {
                                Calendar calendar = Calendar.getInstance();
                                calendar
                                        .setTimeInMillis((imageList.get(i).getDateTaken()
                                                .equals("")) ? System.currentTimeMillis()
                                                : Long.parseLong(imageList.get(i).getDateTaken()));
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int min = calendar.get(Calendar.MINUTE);
                                int sec = calendar.get(Calendar.SECOND);
                                dateKey = day + "/" + month + "/" + year;


                                if (!sectionKeys.contains(dateKey)) {
                                    String item = day + " " + monthNames[month - 1]
                                            + " " + year;
                                    sectionKeys.add(dateKey);
                                    sectionTitles.add(item);
                                    sectionPositions.add(i);
                                }

                                String timeStamp = day + " " + monthNames[month - 1]
                                        + " " + year + " " + hour + " :" + min + " :" + sec;

                                MediaItem photo = new MediaItem();
                                photo.setPath(imageList.get(i).getPath());
                                photo.setTitle(imageList.get(i).getTitle());
                                photo.setDateTaken(timeStamp);
                                photo.setDateModified(formatTimestamp(imageList.get(i).getDateModified()));
                                photo.setBucketName(imageList.get(i).getBucketName());
                                photo.setBucketId(imageList.get(i).getBucketId());
                                photo.setMediaType("0");
                                photo.setSize(imageList.get(i).getSize());
                                photo.setRotation(imageList.get(i).getRotation());
                                photoList.add(photo);
                            }
                        }
                    }
                }

            }
            return null;
        }

        /**
         * Nothing calls publishProgress in this task, so this is never triggered.
         */
        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread after doInBackground, so the fragment's fields are only replaced
         * once the lists are complete. The remaining steps match buildSectionedGrid.
         */
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            PhotoGridFragment.this.photoList = photoList;
            PhotoGridFragment.this.sectionKeys = sectionKeys;
            PhotoGridFragment.this.sectionTitles = sectionTitles;
            PhotoGridFragment.this.sectionPositions = sectionPositions;
            // A fresh selection on each load keeps old indices from marking the wrong photos in a
            // list that may now be ordered differently.
            selectedSet = new SparseBooleanArray();
            photoAdapter = new PhotoAdapter(getActivity(),
                    R.layout.tc_list_item_photo, photoList, selectedSet);

            sectionItems = new ArrayList<SectionedGridAdapter.Section>();

            for (int i = 0; i < sectionPositions.size(); i++) {
                sectionItems.add(new SectionedGridAdapter.Section(sectionPositions
                        .get(i), sectionTitles.get(i)));
            }

            SectionedGridAdapter mSectionedAdapter = new SectionedGridAdapter(getActivity(),
                    photoAdapter, R.layout.grid_item_header, R.id.header_layout,
                    R.id.header);

            mSectionedAdapter.setGridView(gridView);
            mSectionedAdapter.setSections(sectionItems.toArray(new SectionedGridAdapter.Section[0]));

            gridView.setAdapter(mSectionedAdapter);

        }
    }

    /**
     * Grid adapter over a list of MediaItem. Check state sits in a SparseBooleanArray keyed by
     * position, and a tap either toggles that state or opens the viewer.
     */
    public class PhotoAdapter extends BaseAdapter {

        Context context;
        /**
         * Overwritten on every bind with 90 and 0 for the flip-in animation.
         */
        private float startRotation = 0, endRotation;
        private com.nostra13.universalimageloader.core.ImageLoader cacheLoader;

        SparseBooleanArray selected;

        LayoutInflater inflater;

        ArrayList<MediaItem> items;

        public PhotoAdapter(Context context, int layoutId,
                            ArrayList<MediaItem> items, SparseBooleanArray selected) {
            // Thumbnails are loaded in getView through Glide; the universal image loader is
            // fetched and configured here but getView does not call it.
            cacheLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.selected = selected;
            this.items = new ArrayList<MediaItem>();
            // Keeps the caller's list reference, so the adapter and the fragment's photoList are
            // the same list.
            this.items = items;
            initImageLoader();
        }

        /**
         * Marks each index as selected; three items give {0: true, 1: true, 2: true}.
         */
        public SparseBooleanArray allSelectedMap() {
            SparseBooleanArray allSelected = new SparseBooleanArray();
            for (int i = 0; i < items.size(); i++)
                allSelected.put(i, true);
            return allSelected;
        }

        /**
         * SparseBooleanArray.get returns false for absent keys, so only indices explicitly set to
         * true count. Paths come out in grid order.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> selectedPaths = new ArrayList<String>();

            for (int i = 0; i < items.size(); i++)
                if (selected.get(i))
                    selectedPaths.add(items.get(i).getPath());

            return selectedPaths;
        }

        /**
         * Same scan as getSelectedPaths; keys at or beyond items.size() are not counted.
         */
        public Integer countSelected() {
            Integer selectedCount = 0;
            for (int i = 0; i < items.size(); i++) {
                if (selected.get(i))
                    selectedCount++;
            }
            return selectedCount;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the ID, so IDs follow the current order and are not tied to
            // a photo across reloads.
            return position;
        }

        /**
         * Recycles row views through ViewHolder. Each bind redraws the check state, starts a
         * thumbnail load, sets the click and long-press handlers, and plays a flip animation.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tc_list_item_photo,
                        null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.ivPhoto);
                holder.checkBox = (ImageView) convertView
                        .findViewById(R.id.rememberMeCheckBox);
                holder.pictureView = (ImageView) convertView
                        .findViewById(R.id.picture);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Check state is set in both directions on every bind, since a recycled view still
            // shows whatever the previous item drew.
            try {
                boolean isChecked = selected.get(position);

                if (isChecked) {
                    holder.checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                    // A translucent black layer over checked photos dims them beneath the check
                    // mark.
                    holder.pictureView.setBackgroundColor(Color.parseColor("#55000000"));
                } else {
                    holder.checkBox.setBackgroundResource(0);
                    holder.pictureView.setBackgroundColor(0);
                }
                String path = items.get(position).getPath();
                // A null or empty path makes no image request.
                if ((path != null) && !(path.equals(""))) {
                    // Picks a load by rotation and the value under param_valid_brightness.
                    // Unrotated with value 0 loads plainly. Rotated with value 0 goes through
                    // loadRotatedBitmap. Unrotated with value 1 applies BrightnessFilter with
                    // 0.1f. Every other case, including rotated photos with value 1, goes through
                    // loadRotatedBitmap with no filter.
                    if(items.get(position).getRotation() == 0 && AppLockPreferences.getIntPrefDefault0Alt(getActivity(), "param_valid_brightness") == 0)
                    {
                        Glide.with(context).load("file://"+path).into(holder.thumbnail);
                    }
                    else if(items.get(position).getRotation() != 0 && AppLockPreferences.getIntPrefDefault0Alt(getActivity(), "param_valid_brightness") == 0) {
                        // Glide's decoded bitmap is ignored here; setResource decodes the file
                        // again with loadRotatedBitmap so the rotation stored for the item is
                        // applied.
                        Glide.with(context).load("file://"+path)
                                .asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.thumbnail) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        super.setResource(loadRotatedBitmap(items.get(position).getPath(), items.get(position).getRotation(), holder.thumbnail));
                                    }
                                });
                    }
                    else if(items.get(position).getRotation() == 0 && AppLockPreferences.getIntPrefDefault0Alt(getActivity(), "param_valid_brightness") == 1) {
                        Glide.with(context).load("file://" + path).bitmapTransform(new com.bumptech.glide.load.Transformation[]{ new BrightnessFilter(context, 0.1f) }).into(holder.thumbnail);
                    } else {
                        Glide.with(context).load("file://"+path)
                                .asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.thumbnail) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        super.setResource(loadRotatedBitmap(items.get(position).getPath(), items.get(position).getRotation(), holder.thumbnail));
                                    }
                                });
                    }
                }

                // A new listener is attached on each bind so it captures this bind's position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (selectionMode == true) {
                            boolean isChecked = selected.get(position);
                            ImageView check = (ImageView) v
                                    .findViewById(R.id.rememberMeCheckBox);
                            ImageView picture = (ImageView) v
                                    .findViewById(R.id.picture);

                            // The tapped cell's views are updated directly, so the whole grid is
                            // not redrawn.
                            if (isChecked == true) {
                                check.setBackgroundResource(0);
                                picture.setBackgroundColor(0);
                            }
                            if (isChecked == false) {
                                check
                                        .setBackgroundResource(R.drawable.iv_photo_checked);
                                picture.setBackgroundColor(Color.parseColor("#55000000"));
                            }

                            selected.put(position, !isChecked);

                            // The count is taken after the toggle. Unchecking the last checked
                            // photo gives 0, which ends selection mode, rebuilds the menu and
                            // resets the drawer.
                            int count = countSelected();

                            ((MainActivity) getActivity())
                                    .setActionBarTitle(""+count);

                            selectionChanged = true;

                            if (count == 0) {
                                selectionMode = false;
                                getActivity().invalidateOptionsMenu();
                                ((MainActivity) getActivity()).resetDrawer();
                            }
                        } else {
                            // Opens the viewer with the fragment's whole photoList and the tapped
                            // index; items is that same list, so the index matches. Request code
                            // 49 sends the result back to the activity.
                            Intent toImageSlidingActivity = new Intent(getActivity(),
                                    ImageSlidingActivity.class);
                            Log.e("position", "" + position);
                            toImageSlidingActivity
                                    .putExtra("arrylist", photoList);
                            toImageSlidingActivity.putExtra("position",
                                    position);
                            getActivity().startActivityForResult(toImageSlidingActivity,
                                    49);
                        }
                    }
                });

                // A long press turns selection mode on and clears the selection, then performClick
                // runs the click handler above. That handler now sees selection mode and checks
                // this cell, so selection starts with exactly this photo.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectionMode = true;
                        ((MainActivity) getActivity()).setupHomeButton();

                        selected.clear();

                        v.performClick();
                        // Returning true consumes the long press, so the release fires no second click.
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Each bind plays a flip-in from edge-on (90 degrees about the Y axis) to flat over
            // 500 ms, slowing at the end; recycled views animate again as the user scrolls.
            startRotation = 90;
            endRotation = 0;
            ObjectAnimator animation = ObjectAnimator.ofFloat(convertView, "rotationY", startRotation, endRotation);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            animation.start();
            return convertView;
        }
    }

    /**
     * Holds a row's child views in the row's tag so getView does not look them up again for
     * recycled rows.
     */
    public static class ViewHolder {
        ImageView thumbnail, checkBox, pictureView;
    }

    /**
     * Moves or copies photos into albumPath. Its parameters arrive as an Object array [paths,
     * cover path, move flag, album name], in the order showTransferDialog builds them.
     */
    public class MoveCopyTask extends AsyncTask<Object, String, String> {
        boolean move;
        String albumName;
        ArrayList<String> paths;
        String destPath;

        @Override
        protected String doInBackground(Object... params) {
            return moveCopyPhotos(params);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The message reads "Move photos... " for copies as well.
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Move photos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String result) {

            showMoveCopyResult(result);
        }

        protected String moveCopyPhotos(Object... params) {
            // The casts require that exact order; a mismatched array throws ClassCastException on
            // the background thread.
            paths = (ArrayList<String>) params[0];
            destPath = (String) params[1];
            move = (Boolean) params[2];
            albumName = (String) params[3];

            for (int i = 0; i < paths.size(); i++) {

                File photoFile = new File(paths.get(i));
                // The target folder comes from the fragment's albumPath; the destination path
                // passed in params[1] is overwritten here for each file.
                destPath = albumPath.toString() + "/" + photoFile.getName();
                File out = new File(destPath);
                // When the target differs from the source, FileUtils.freeName supplies the name
                // actually written. When it is the source itself, out is left as is: moveFile then
                // does nothing and copyFile returns false.
                if (!out.equals(photoFile)) {
                    out = FileUtils.freeName(out);
                }
                // The album name and count arguments to moveFile are not used by it.
                if (move) {
                    moveFile(photoFile, out, "", 0);
                } else {
                    boolean copied = false;
                    try {
                        copied = copyFile(photoFile, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // After a copy, a media store row is inserted with the new path and the file's
                    // modified time as DATE_TAKEN. appendMediaEntry then adds the copy to the
                    // stored list with the source's rotation.
                    if (copied) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA,
                                out.getPath());
                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                                out.lastModified());
                        getActivity().getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);

                        getActivity().getContentResolver()
                                .notifyChange(
                                        Uri.parse("file://" + out.getPath()),
                                        null);
                        appendMediaEntry(out.getPath(),photoFile.getPath());
                    }
                }
            }
            return null;

        }

        /**
         * Runs on the UI thread: closes the progress dialog, asks the media scanner to rescan,
         * rebuilds the menu and drawer, and reloads the grid through initGrid before showing the
         * toast.
         */
        protected void showMoveCopyResult(String result) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            notifyMediaScanner();
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).resetDrawer();
            initGrid();
            if (move)
                Toast.makeText(getActivity(), "Photos moved to " + albumName,
                        Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), "Photos Copied to " + albumName,
                        Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Looks up media store rows whose DATA equals newPath and turns each into a MediaItem. The
     * item is appended to the stored list only when oldPath is already in it, and it takes that
     * entry's rotation. The list is written back afterwards even when nothing was added.
     */
    public void appendMediaEntry(String newPath,String oldPath)
    {
        Cursor returnCursor =
                getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.TITLE,
                                MediaStore.Images.Media.DATE_TAKEN,
                                MediaStore.Images.Media.DATE_MODIFIED,
                                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.Media.BUCKET_ID,
                                MediaStore.Images.Media.ORIENTATION
                        }, MediaStore.Images.Media.DATA + "=?", new String[]{newPath}, null);
        if (returnCursor != null) {
            ArrayList<MediaItem> imageList1;
            if (AppPreferences.getImageList(getActivity()).equals(""))
                imageList1 = new ArrayList<MediaItem>();
            else
                imageList1 = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);

            int bucketNameIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int photoBucketIdIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int photoOrientation = returnCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

            for (int i = 0; i < returnCursor.getCount(); i++) {
                returnCursor.moveToPosition(i);
                // MediaStore keeps DATE_TAKEN in milliseconds and DATE_MODIFIED in seconds; both
                // are stored as strings, and LoadPhotosTask scales them to match.
                String created = returnCursor
                        .getString(returnCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String modified = returnCursor
                        .getString(returnCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

                String photoName = returnCursor.getString(titleIndex);
                //Create media object and add into list
                String path = returnCursor
                        .getString(returnCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    MediaItem photo = new MediaItem();
                    photo.setPath(path);
                    photo.setTitle(photoName);
                    photo.setDateTaken(created);
                    photo.setDateModified(modified);
                    photo.setBucketName(returnCursor.getString(bucketNameIndex));
                    photo.setBucketId(returnCursor.getString(photoBucketIdIndex));
                    // Size and resolution are left empty and rotation starts at 0, to be replaced
                    // by the source entry's rotation if one is found.
                    photo.setRotation(0);
                    photo.setSize("");
                    photo.setMediaType("0");
                    photo.setResolution("");

                    if (AppPreferences.getImageList(getActivity()).equals("")) {

                    } else {
                        // The stored list is parsed again here, so the add works on the latest
                        // saved copy.
                        imageList1 = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);

                        MediaItem photoTemp = new MediaItem();
                        photoTemp.setPath(oldPath);
                        
                        // The probe carries only oldPath, so the match depends on MediaItem
                        // equality using the path.
                        if (imageList1.contains(photoTemp)) {
                            if (imageList1.indexOf(photoTemp) != -1) {
                                photo.setRotation(imageList1
                                        .get(imageList1.indexOf(photoTemp))
                                        .getRotation());
                                imageList1.add(photo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            returnCursor.close();
            // With no stored list or no matching row, the list is written back unchanged.
            AppPreferences.setImageList(getActivity(), gson.toJson(imageList1));
        }
    }

    /**
     * Moves src to out and updates the media store and the stored list. A rename is tried first;
     * File.renameTo can fail, for example across storage volumes, and then the file is copied and
     * the source deleted. When src and out are equal nothing happens.
     */
    public void moveFile(File src, File out, String albumName, int moveCount) {

        if (!(src.equals(out))) {
            boolean renamed = src.renameTo(out);
            // On either path the source's media store row is deleted before the new one is
            // inserted, so the store never lists both paths for the moved photo.
            if (renamed) {

                getActivity().getContentResolver()
                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?",
                                new String[]{src.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, out.getPath());
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                        out.lastModified());

                getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                getActivity().getContentResolver()
                        .notifyChange(Uri.parse("file://" + out.getPath()),
                                null);

            } else {
                try {
                    copyFile(src, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy returns at once and leaves the source file and its media store
                    // row as they were.
                    return;
                }
                getActivity().getContentResolver()
                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?",
                                new String[]{src.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, out.getPath());
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                        out.lastModified());

                getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                getActivity().getContentResolver()
                        .notifyChange(Uri.parse("file://" + out.getPath()),
                                null);
                // The source is deleted only after the copy has succeeded and the media store has
                // been updated.
                src.delete();
            }
            // The stored list entry is swapped for the new path only after the file is in place
            // and indexed.
            replaceMediaEntry(out.getPath(),src.getPath());
        }
    }
    /**
     * Like appendMediaEntry, but the new item replaces the old entry at the same index, so the
     * stored order holds. For example, an old path at index 5 leaves the new item at index 5 with
     * the same rotation.
     */
    public void replaceMediaEntry(String newPath,String oldPath)
    {
        Cursor returnCursor =
                getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.TITLE,
                                MediaStore.Images.Media.DATE_TAKEN,
                                MediaStore.Images.Media.DATE_MODIFIED,
                                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.Media.BUCKET_ID,
                                MediaStore.Images.Media.ORIENTATION
                        }, MediaStore.Images.Media.DATA + "=?", new String[]{newPath}, null);
        if (returnCursor != null) {
            ArrayList<MediaItem> imageList1;
            if (AppPreferences.getImageList(getActivity()).equals(""))
                imageList1 = new ArrayList<MediaItem>();
            else
                imageList1 = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);

            int bucketNameIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int photoBucketIdIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int photoOrientation = returnCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            for (int i = 0; i < returnCursor.getCount(); i++) {
                returnCursor.moveToPosition(i);
                String created = returnCursor
                        .getString(returnCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String modified = returnCursor
                        .getString(returnCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

                String photoName = returnCursor.getString(titleIndex);
                //Create media object and add into list
                String path = returnCursor
                        .getString(returnCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    MediaItem photo = new MediaItem();
                    photo.setPath(path);
                    photo.setTitle(photoName);
                    photo.setDateTaken(created);
                    photo.setDateModified(modified);
                    photo.setBucketName(returnCursor.getString(bucketNameIndex));
                    photo.setBucketId(returnCursor.getString(photoBucketIdIndex));
                    photo.setRotation(0);
                    photo.setSize("");
                    photo.setMediaType("0");
                    photo.setResolution("");

                    if (AppPreferences.getImageList(getActivity()).equals("")) {

                    } else {
                        imageList1 = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);
                        MediaItem photoTemp = new MediaItem();
                        photoTemp.setPath(oldPath);
                        // The probe item has only its path set, so a match depends on
                        // MediaItem equality looking at that field alone.
                        if (imageList1.contains(photoTemp)) {
                            if (imageList1.indexOf(photoTemp) != -1) {
                                int aboutToBeReplacedIndex = imageList1
                                        .indexOf(photoTemp);
                                photo.setRotation(imageList1
                                        .get(aboutToBeReplacedIndex)
                                        .getRotation());
                                // Removing and then inserting at the same index keeps the list
                                // size and every other position unchanged.
                                imageList1.remove(aboutToBeReplacedIndex);
                                imageList1.add(aboutToBeReplacedIndex,photo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppPreferences.setImageList(getActivity(), gson.toJson(imageList1));
            returnCursor.close();
        }
    }

    /**
     * Returns false without copying when both files have the same absolute path, so a file is
     * never copied onto itself. Otherwise it returns true after FileUtils.copy; any IOException
     * reaches the caller.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {

        if (sourceFile.getAbsolutePath().toString()
                .equals(destFile.getAbsolutePath().toString()))
            return false;
        FileUtils.copy(sourceFile, destFile);
        return true;
    }

    /**
     * Creates parent/PhotoGallery/Pictures/<albumName> along with any missing parents; an existing
     * directory is left untouched.
     */
    public void createAlbum(String parentDirectory, String albumName) {
        File navStruct = new File(parentDirectory + "/PhotoGallery/Pictures/" + albumName);
        if ((navStruct.exists()) && (navStruct.isDirectory()))
        {
            Log.e("is directory", "true");
            return;
        }
        try {
            boolean success = navStruct.mkdirs();
            System.out.println(success ? "Album created" : "Album is not created");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From KitKat on it asks the media scanner to scan the storage root; older versions get the
     * MEDIA_MOUNTED broadcast for the root instead. DeletePhotosTask and HidePhotosTask send the
     * same broadcasts inline.
     */
    public void notifyMediaScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        } else {
            getActivity().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Initialises the universal image loader singleton with its default configuration and builds
     * display options. RGB_565 uses 2 bytes per pixel instead of 4, and loaded images are cached
     * in memory and on disk.
     */
    private void initImageLoader() {
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(getActivity());

        imageLoader.init(config);

        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_photo_back)
                .resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ic_photo_back)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();
    }

    /**
     * Needs rootView from onCreateView. It leaves selection mode, sets the column count stored
     * under param_valid_column, and starts a new load. The last three tasks end by calling it, so
     * each file operation reloads the whole grid.
     */
    public void initGrid() {
        selectionMode = false;
        gridView = (GridView) rootView.findViewById(R.id.grid);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        int imageCoulmn = AppLockPreferences.getIntPrefDefault3(getActivity(), "param_valid_column");
        gridView.setNumColumns(imageCoulmn);
        // Screen width minus one 4 dp gap per column plus one, divided evenly with integer
        // division. At 1080 px and 3 columns with 4 dp = 12 px, that is (1080 − 48) / 3 = 344 px.
        // A stored count of 0 would make this division throw ArithmeticException.
        columnWidth = (ScreenUtils.screenSize.x - (ScreenUtils
                .dpToPx(4.0F) * (imageCoulmn + 1))) / imageCoulmn;

        gridView.setColumnWidth(columnWidth);
        // Only the most recent task is kept in loadTask, which onDestroy checks.
        loadTask = new LoadPhotosTask();
        loadTask.execute();
    }


    /**
     * cancel(true) interrupts the running load; a cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so a finished load does not touch a destroyed view.
     */
    @Override
    public void onDestroy() {
        if ((loadTask != null)
                && (loadTask.getStatus() != AsyncTask.Status.FINISHED))
            loadTask.cancel(true);

        super.onDestroy();
    }

    /**
     * "Yes" starts DeletePhotosTask for the given paths; "No", back, or a touch outside the dialog
     * cancels it without deleting anything.
     */
    public void confirmDelete(final ArrayList<String> paths) {

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Do you want to Delete it?");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DeletePhotosTask deleteTask = new DeletePhotosTask(paths);
                        deleteTask.execute();
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Takes a time in seconds and formats it like the grid timestamps. An empty or non-numeric
     * value falls back to the current time, while "90" becomes 90000 ms.
     */
    public String formatDateOrNow(String timestamp) {
        Calendar calendar = Calendar.getInstance();
        try {
            if (timestamp.equals("")) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                calendar.setTimeInMillis(Long.parseLong(timestamp) * 1000);
            }

        } catch (NumberFormatException e) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int sec = calendar.get(Calendar.SECOND);
        int min = calendar.get(Calendar.MINUTE);
        String timeStamp = day + " " + monthNames[month - 1] + " "
                + year + " " + hour + " :" + min + " :" + sec;
        return timeStamp;
    }

    /**
     * Same as formatDateOrNow, but with no empty check; Long.parseLong throws
     * NumberFormatException for "" or null, so those cases also end at the current time.
     */
    public String formatTimestamp(String timestamp) {
        Calendar calendar = Calendar.getInstance();
        try {

            calendar.setTimeInMillis(Long.parseLong(timestamp) * 1000);
        } catch (NumberFormatException e) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int sec = calendar.get(Calendar.SECOND);
        int min = calendar.get(Calendar.MINUTE);
        String timeStamp = day + " " + monthNames[month - 1] + " "
                + year + " " + hour + " :" + min + " :" + sec;
        return timeStamp;
    }

    /**
     * Deletes each path from the media store and disk and removes its entry from the stored list.
     * It publishes "done/total" after each file, saves the list once at the end, and asks for a
     * rescan.
     */
    public class DeletePhotosTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> paths;
        ArrayList<MediaItem> mediaList;

        public DeletePhotosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Delete photos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // Shows the running count, for example "3/10  Delete Photos... ".
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0] + "  Delete Photos... ");
        }

        @Override
        protected Void doInBackground(Void... params) {
            int deletedCount = 0;
            int total = paths.size();
            if (!AppPreferences.getImageList(getActivity()).equals("")) {
                
                mediaList = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);
                // photoCount here is the stored count before any removal.
                MainActivity.photoCount = mediaList.size();
            } else
                mediaList = new ArrayList<MediaItem>();

            for (int i = 0; i < paths.size(); i++) {
                File photoFile = new File(paths.get(i));
                try {
                    getActivity().getContentResolver()
                            .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "=?",
                                    new String[]{photoFile.getPath()});
                    photoFile.delete();

                    MediaItem photo = new MediaItem();
                    photo.setPath(paths.get(i));
                    // The probe has only its path set, so removal depends on MediaItem equality by
                    // path.
                    if (mediaList.contains(photo)) {
                        if (mediaList.indexOf(photo) != -1) {
                            int aboutToBeReplacedIndex = mediaList
                                    .indexOf(photo);
                            mediaList.remove(aboutToBeReplacedIndex);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The counter also advances when the try block failed, so progress always reaches
                // total/total.
                deletedCount++;
                publishProgress(new String[]{(deletedCount) + "/" + total});
            }

            AppPreferences.setImageList(getActivity(),gson.toJson(mediaList));


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * Runs on the UI thread: closes the progress dialog, rebuilds the menu and drawer, and
         * reloads the grid.
         */
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).resetDrawer();
            initGrid();
            Toast.makeText(getActivity(), "Photos deleted", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Moves each photo into photoDir, records a HiddenItem holding its original path, new file
     * name and metadata in the hidden list, and removes it from the stored image list; then asks
     * for a rescan.
     */
    public class HidePhotosTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> paths;

        public HidePhotosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Hide photos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0] + "  Hide Photos... ");
        }

        @Override
        protected Void doInBackground(Void... params) {
            int hidedCount = 0;
            int total = paths.size();
            ArrayList<MediaItem> imageList = null;
            if (AppPreferences.getImageList(getActivity()).equals("")) {
                imageList = new ArrayList<MediaItem>();
            } else {
                imageList = gson.fromJson(AppPreferences.getImageList(getActivity()), photoListType);
                MainActivity.photoCount = imageList.size();
            }
            Type hiddenListType = new com.google.gson.reflect.TypeToken<List<HiddenItem>>() {
            }.getType();
            ArrayList<HiddenItem> hiddenPhotoList;
            if (AppPreferences.getHidePhotoPref(getActivity()).equals("")) {
                hiddenPhotoList = new ArrayList<HiddenItem>();
            } else {
                hiddenPhotoList = gson.fromJson(AppPreferences.getHidePhotoPref(getActivity()), hiddenListType);
            }

            // Each file lands under photoDir with its own name, or with the name freeName returns
            // when that one is already taken.
            for (int i = 0; i < paths.size(); i++) {
                Log.e("old path",""+paths.get(i));
                File photoFile = new File(paths.get(i));
               File out = new File(photoDir + photoFile.getName());
               out = FileUtils.freeName(out);
                Log.e("new path",photoDir + photoFile.getName());
               
                // A rename is tried first; when it fails the file is copied instead and the
                // original deleted afterwards.
                boolean renamed = photoFile.renameTo(out);
                if (renamed) {

                    try {
                        getActivity().getContentResolver()
                                .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Images.Media.DATA + "=?",
                                        new String[]{photoFile.getPath()});

                        MediaItem photo = new MediaItem();
                        photo.setPath(paths.get(i));
                        if (imageList.contains(photo)) {
                            if (imageList.indexOf(photo) != -1) {
                                int aboutToBeReplacedIndex = imageList
                                        .indexOf(photo);

                                HiddenItem hiddenMedia = new HiddenItem();
                                hiddenMedia.setOriginalPath(photoFile.getPath());

                                hiddenMedia.setFileName(out.getName());

                                hiddenMedia.setBucketName(imageList.get(aboutToBeReplacedIndex).getBucketName());
                                hiddenMedia.setRotation(imageList.get(aboutToBeReplacedIndex).getRotation());
                                // The original path is set again from the stored entry, which
                                // matched by the same path.
                                hiddenMedia.setOriginalPath(imageList.get(aboutToBeReplacedIndex).getPath());
                                hiddenMedia.setSize(String.valueOf(imageList.get(aboutToBeReplacedIndex).getSize()));
                                hiddenMedia.setDateTaken(imageList.get(aboutToBeReplacedIndex).getDateTaken());
                                hiddenMedia.setDateModified(imageList.get(aboutToBeReplacedIndex).getDateModified());
                                hiddenMedia.setBucketId(imageList.get(aboutToBeReplacedIndex).getBucketId());

                                hiddenPhotoList.add(hiddenMedia);
                                // The hidden list is saved after each photo, so records already
                                // written stay saved if a later file fails.
                                AppPreferences.setHidePhotoPref(getActivity(), gson.toJson(hiddenPhotoList));

                                imageList.remove(aboutToBeReplacedIndex);


                            }
                            // The image list is also saved after each matched photo, keeping both
                            // lists in step with the files already moved.
                            AppPreferences.setImageList(getActivity(),gson.toJson(imageList));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hidedCount++;
                    publishProgress(new String[]{(hidedCount) + "/" + total});
                } else {
                    try {
                        copyFile(photoFile, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy skips this photo and leaves the file and both stored lists
                        // unchanged.
                        continue;
                    }
                    getActivity().getContentResolver()
                            .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "=?",
                                    new String[]{photoFile.getPath()});

                    MediaItem photo = new MediaItem();
                    photo.setPath(paths.get(i));
                    if (imageList.contains(photo)) {
                        if (imageList.indexOf(photo) != -1) {
                            int aboutToBeReplacedIndex = imageList
                                    .indexOf(photo);


                            HiddenItem hiddenMedia = new HiddenItem();
                            hiddenMedia.setOriginalPath(photoFile.getPath());

                            hiddenMedia.setFileName(out.getName());
                            hiddenMedia.setBucketName(imageList.get(aboutToBeReplacedIndex).getBucketName());
                            hiddenMedia.setRotation(imageList.get(aboutToBeReplacedIndex).getRotation());
                            hiddenMedia.setOriginalPath(imageList.get(aboutToBeReplacedIndex).getPath());
                            hiddenMedia.setSize(String.valueOf(imageList.get(aboutToBeReplacedIndex).getSize()));
                            hiddenMedia.setDateTaken(imageList.get(aboutToBeReplacedIndex).getDateTaken());
                            hiddenMedia.setDateModified(imageList.get(aboutToBeReplacedIndex).getDateModified());
                            hiddenMedia.setBucketId(imageList.get(aboutToBeReplacedIndex).getBucketId());

                            hiddenPhotoList.add(hiddenMedia);
                            AppPreferences.setHidePhotoPref(getActivity(), gson.toJson(hiddenPhotoList));
                            imageList.remove(aboutToBeReplacedIndex);

                        }
                        AppPreferences.setImageList(getActivity(),gson.toJson(imageList));

                    }

                    // The source is deleted only once copyFile has succeeded.
                    photoFile.delete();
                }

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).resetDrawer();
            initGrid();
        }
    }
    /**
     * From API 23 on, write access must be granted at run time. Without it, a request with code 1
     * is sent and false is returned at once, because the answer arrives later through the
     * activity's permission callback.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard","Permission is granted");
                return true;
            } else {

                Log.v("sdcard","Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard","Permission is granted");
            return true;
        }
    }

    /**
     * Decodes the whole file, scales it to 512 px wide keeping its aspect, then rotates it by the
     * given degrees with filtering. A 4000 × 3000 photo becomes 512 × 384 (3000 × 512 / 4000), and
     * with rotation 90 it becomes 384 × 512.
     */
    public Bitmap loadRotatedBitmap(String imageFilePath, final int rotation, ImageView mImageView) {
        Bitmap srcBitmap = BitmapFactory.decodeFile(imageFilePath);
        Bitmap newBitmap = Bitmap.createScaledBitmap(srcBitmap, 512, srcBitmap.getHeight() * 512 / srcBitmap.getWidth(), true);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Show the album picker dialog for selected photos
     * @param selectedPaths of selected photos
     */
    public void showAlbumPickerDialog(final ArrayList<String> selectedPaths) {
        // albums is replaced by a fresh scan below; showTransferDialog later looks up the tapped
        // row in this same list.
        albums = new ArrayList<>();
        LayoutInflater factory = LayoutInflater.from(getActivity());

        final View dialogView = factory.inflate(
                R.layout.layout_photomove_dialogue, null);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        final android.app.AlertDialog dialog = dialogBuilder.create();
        final TextView tvAlbum = (TextView) dialogView.findViewById(R.id.tvAddAlbum);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        final TextView tvOk = (TextView) dialogView.findViewById(R.id.tvOkay);
        albumListView = (ListView) dialogView
                .findViewById(R.id.listAlbum);
        albumAdapter = new AlbumAdapter2(getActivity());
        albumListView
                .setAdapter(albumAdapter);
        // The first button is blanked and the OK button is relabelled "Cancel", so the only
        // visible action closes the picker.
        tvCancel.setText("");
        tvOk.setText("Cancel");
        tvOk.setTextColor(getResources().getColor(R.color.tabsScrollColor));
        AlbumScanner albumScanner = new AlbumScanner();
        albums = albumScanner.getAlbums(getActivity());
        albumAdapter.setAlbums(albums, "");
        // A tap passes the album's index to showTransferDialog and closes the picker.
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTransferDialog(selectedPaths, position);
                dialog.dismiss();
            }
        });

        // Opens the add-album dialog, which refreshes albumAdapter while this picker stays open.
        tvAlbum.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                showAddAlbumDialog();
            }
        });

        tvOk.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        // The size is set after show() so it overrides the dialog's own layout: 80% of screen
        // width by 70% of height, for example 864 × 1344 on a 1080 × 1920 screen.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (int) (displaymetrics.widthPixels * 0.8);
        int height = (int) (displaymetrics.heightPixels * 0.7);
        dialog.getWindow().setLayout(width, height);
    }
    /**
     * Show the move/copy dialog for selected photos for the given album position
     * @param selectedPaths of selected photos
     * @param position of album
     */
    public void showTransferDialog(final ArrayList<String> selectedPaths, final int position) {

       // albumPath is taken from the album's cover path. A file gives its parent folder, an empty
       // directory gives itself, and a non-empty directory leaves albumPath unchanged.
       File cover = new File(albums.get(position).getCoverPath());
        if (!cover.isDirectory())
            albumPath = cover.getParent().toString();
        else {
            if ((cover.listFiles().length == 0))
                albumPath = cover.getPath().toString();
        }
        List<String> option = new ArrayList<String>();
        option.add("Move" );
        option.add("Copy" );
        option.add("Cancel");
        // Index 0 is Move, 1 is Copy and 2 is Cancel; the handler below branches on these indices.
        final CharSequence[] options = option.toArray(new String[option.size()]);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    // Array order must match moveCopyPhotos: paths, cover path, move flag, album
                    // name used in the toast.
                    Object[] objArray = new Object[4];
                    objArray[0] = selectedPaths;
                    objArray[1] = albums.get(position).getCoverPath();
                    objArray[2] = true;
                    objArray[3] = albums.get(position).getBucketName();

                    if (selectedPaths.size() > 0) {
                        MoveCopyTask moveTask = new MoveCopyTask();
                        moveTask.execute(objArray);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Please select at least one photo first!..",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (which == 1) {
                    Object[] objArray = new Object[4];
                    objArray[0] = selectedPaths;
                    objArray[1] = albums.get(position).getCoverPath();
                    objArray[2] = false;
                    objArray[3] = albums.get(position).getBucketName();

                    if (selectedPaths.size() > 0) {
                        MoveCopyTask moveTask = new MoveCopyTask();
                        moveTask.execute(objArray);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Please select at least one photo first!..",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (which == 2) {
                        dialog.cancel();
                    }
                    // Cancel returns before the dismiss below, so no task is started.
                    return;
                }
                dialog.dismiss();
            }
        }).create().show();
    }
    /**
     * Sends every path as a file URI in one ACTION_SEND_MULTIPLE intent typed image/jpeg, whatever
     * each file's real format. It calls startActivity directly, without wrapping the intent in a
     * chooser.
     */
    public void shareImages(ArrayList<String> paths) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Here are some files.");
        shareIntent.setType("image/jpeg");
        ArrayList<Uri> files = new ArrayList<Uri>();

        for (String path : paths) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(shareIntent);
    }
}
