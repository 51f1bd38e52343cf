/*
 * Hosts a navigation drawer that swaps a photo pager, an album list or a video list into
 * R.id.content_frame under the tags "photo", "album" and "video", and forwards options-menu
 * actions to whichever tagged fragment is present. Column count and sort order are written to
 * preferences, and then refreshFragments reloads whatever is showing. The menu's item set depends
 * on the static selectionMode flags of PhotoGridFragment and VideoListFragment, so code that
 * changes those flags calls invalidateOptionsMenu. onCreate also loads a banner ad and a native ad
 * and fills the static media counters through scanAlbums.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privoto.fragments.AlbumFragment;
import com.privoto.fragments.PagerFragment;
import com.privoto.fragments.PhotoGridFragment;
import com.privoto.fragments.VideoListFragment;
import com.privoto.model.AlbumItem;
import com.privoto.model.MediaItem;
import com.privoto.utils.AlbumScanner;
import com.privoto.utils.AppLockPreferences;
import com.privoto.utils.AppPreferences;
import com.privoto.utils.ExitDialog;
import com.privoto.utils.RateDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Built once when the class loads, from the external storage root at that moment.
	 */
	public static final String hiddenPhotosDir = Environment
			.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
	DrawerLayout drawerLayout;
	NavigationView navigationView;
	ActionBarDrawerToggle drawerToggle;
	Toolbar toolbar;
	/**
	 * Static, so they are shared by every instance and keep the values from the latest scanAlbums
	 * call.
	 */
	public static int photoCount, albumCount, videoCount;
	/**
	 * These three fields hold the instances created in onNavigationItemSelected. Later calls go
	 * through them after a tag lookup, so each must be the same object the fragment manager holds
	 * under its tag.
	 */
	PagerFragment photoFragment;
	AlbumFragment albumFragment;
	VideoListFragment videoFragment;
	/**
	 * Counts the taps on the hidden-items entry in this activity instance and decides when the
	 * rate dialog appears instead of Login.
	 */
	private int loginAttempts = 0;
	/**
	 * Assigned at the end of onCreate and read in onOptionsItemSelected. It is static and is
	 * replaced each time an instance is created.
	 */
	public static SharedPreferences prefs;
	public static boolean isRated;
	String versionName;

	private NativeAd nativeAd;
	private AdView adView;

	/**
	 * Opens a chooser with a subject naming the app and a body holding a Play Store link built
	 * from this package's name.
	 */
	private void shareApp() {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		String sAux = "Download "
				+ getResources().getString(R.string.app_name)
				+ " Application";
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, sAux);

		sAux = "Please Download Amazing Application :" + "\n";
		sAux = sAux
				+ "http://play.google.com/store/apps/details?id="
				+ getPackageName();
		sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
		startActivity(Intent.createChooser(sendIntent, "Share link!"));
	}

	/**
	 * Reads the JSON video and image lists stored by AppPreferences and sets videoCount and
	 * photoCount from their sizes. A null parse counts as zero. It then groups the images into
	 * album entries only to count them.
	 */
	public static void scanAlbums(Context mContext) {

		String videoListJson = AppPreferences.getVideoList(mContext);
		ArrayList<MediaItem> videoList = VideoListFragment.gson.fromJson(
				videoListJson, VideoListFragment.videoListType);
		videoCount = videoList == null ? 0 : videoList.size();

		String imageListJson = AppPreferences.getImageList(mContext);
		ArrayList<MediaItem> imgItemList = PhotoGridFragment.gson.fromJson(
				imageListJson, PhotoGridFragment.photoListType);
		photoCount = imgItemList == null ? 0 : imgItemList.size();

		// With no stored images, albumCount is not touched and keeps its earlier value, which is 0
		// before any scan.
		if (imgItemList != null && imgItemList.size() > 0) {
			AlbumScanner albumScanner = new AlbumScanner();

			ArrayList<AlbumItem> itemList = new ArrayList<>();
			// Each image produces a candidate entry. contains() compares entries with
			// AlbumItem.equals, so that method decides which images belong to the same album and
			// how large albumCount becomes.
			for (int i = 0; i < imgItemList.size(); i++) {
				ArrayList<MediaItem> mediaItems = new ArrayList<>();
				AlbumItem item = new AlbumItem();
				item.setCoverPath(imgItemList.get(i).getPath());
				item.setBucketId(imgItemList.get(i).getBucketId());
				item.setBucketName(imgItemList.get(i).getBucketName());
				item.setDate(imgItemList.get(i).getDateTaken());

				// Only the first media item of each album creates an entry
				if (!itemList.contains(item)) {
					// Overwrites the image path set above with the scanner's cover for the bucket.
					// Each new entry records only this one image and a media count of 1, because
					// later images of the same album are skipped.
					item.setCoverPath(albumScanner.getCoverPath(item.getBucketId(), mContext));
					item.setStatus("0");
					item.setMediaCount(1);
					mediaItems.add(imgItemList.get(i));
					item.setMediaList(mediaItems);
					itemList.add(item);
				}
			}
			albumCount = itemList.size();
		}
	}

	/**
	 * Looks up the banner view in activity_main, so it must run after setContentView.
	 */
	private void loadBannerAd() {
		adView = (AdView) findViewById(R.id.adViewm);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * When the ad loads, it is rendered with the 100-pixel-high template and appended to
	 * native_ad_container. The error and click callbacks do nothing, so a failed load leaves the
	 * container empty.
	 */
	private void loadNativeAd() {

		nativeAd = new NativeAd(this, getResources().getString(
				R.string.fbNativeId));
		nativeAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				View adView = NativeAdView.render(MainActivity.this, nativeAd,
						NativeAdView.Type.HEIGHT_100);
				LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
				nativeAdContainer.addView(adView);
			}

			@Override
			public void onError(Ad ad, AdError adError) {

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		nativeAd.loadAd();
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Builds the target as parent + "/PhotoGallery/Pictures/" + name. mkdirs also creates any
	 * missing parent folders. An existing directory is only logged. If the path exists as a plain
	 * file, mkdirs returns false and "Album is not created" is printed.
	 */
	public void createAlbumFolder(String parentDirectory, String newDirectoryName) {

		File directory = new File(parentDirectory + "/PhotoGallery/Pictures/"
				+ newDirectoryName);

		if (directory.exists() && directory.isDirectory()) {
			Log.e("is directory", "true");
		} else {
			// If directory does not exists, create it
			try {
				boolean result = directory.mkdirs();
				if (result) {
					System.out.println("Album created");
				} else {
					System.out.println("Album is not created");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each fragment entry builds a new fragment and replaces whatever is in content_frame. This
	 * leaves at most one of the "photo", "album" and "video" tags in use. Settings opens with
	 * request code 50, which onActivityResult handles.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		// Handle navigation view item clicks here.
		int id = menuItem.getItemId();

		if (id == R.id.nav_photo) {
			photoFragment = new PagerFragment();
			// Create new transaction
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.content_frame, photoFragment,
					"photo");
			transaction.commit();

		} else if (id == R.id.nav_album) {

			albumFragment = new AlbumFragment();
			// Create new transaction
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.content_frame, albumFragment,
					"album");
			transaction.commit();

		} else if (id == R.id.nav_video) {

			videoFragment = new VideoListFragment();
			// Create new transaction
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.content_frame, videoFragment,
					"video");
			transaction.commit();

		} else if (id == R.id.nav_setting) {
			Intent settingIntent = new Intent(MainActivity.this,
					SettingActivity.class);
			startActivityForResult(settingIntent, 50);
		} else if (id == R.id.nav_share) {
			// Show choser for sharing app
			shareApp();

		} else if (id == R.id.nav_rate) {

			rateApp();
		}

		// Closes the drawer for every item, including the share, rate and settings items that do
		// not change the fragment.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	/**
	 * Stores the column count (2 or 3 from the menu) and reloads the visible fragment so it picks
	 * up the new value.
	 */
	public void setColumnCount(int column_count) {
		AppLockPreferences.setIntPref3(getApplicationContext(),
				"param_valid_column", column_count);
		refreshFragments();
	}

	/**
	 * Stores the sort code 0–5 in the order the menu uses: asc, desc, newest created, oldest
	 * created, newest added, oldest added. Then it reloads the visible fragment.
	 */
	public void setSortOrder(int sort_order) {
		AppLockPreferences.setIntPref2(getApplicationContext(),
				"param_valid_sort", sort_order);
		refreshFragments();
	}

	/**
	 * Installs the toolbar as the action bar, links the drawer toggle and registers this activity
	 * as the navigation listener. It then opens the photo entry. Because this step calls
	 * onNavigationItemSelected, the listener must be set first.
	 */
	public void setupDrawer() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		toolbar.setTitleTextColor(getResources().getColor(R.color.gblack));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// This call runs onNavigationItemSelected for nav_photo, which shows the PagerFragment
		// when the activity starts.
		navigationView.getMenu().performIdentifierAction(R.id.nav_photo, 0);
		navigationView.getMenu().getItem(0).setChecked(true);

		// Reads the version name only for logging. A NameNotFoundException is printed and
		// versionName stays null.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pinfo.versionName;
			Log.e("versioncode", "" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dialog that takes an album name and a storage choice, then creates the folder when
	 * Save is pressed. Each time it opens, it also rebuilds the list of storage paths and saves it
	 * as JSON through AppPreferences.
	 */
	public void showAddAlbumDialog() {

		final LayoutInflater inflater = LayoutInflater.from(this);
		View albumView = inflater.inflate(R.layout.layout_add_album, null);

		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		mAlertDialog.setView(albumView);
		final AlertDialog dialog = mAlertDialog.create();

		final EditText albumNameEdit = (EditText) albumView
				.findViewById(R.id.etAlbumName);

		TextView cancel_calc = (TextView) albumView.findViewById(R.id.tvCancel);
		TextView save_btn = (TextView) albumView.findViewById(R.id.tvSave);
		final Spinner storage = (Spinner) albumView.findViewById(R.id.storage);

		Gson gson = new Gson();
		Type pathListType = new TypeToken<List<String>>() {
		}.getType();

		ArrayList<String> pathList;

		// Both branches start from an empty list, so the stored path list is rebuilt from scratch
		// each time and never extended.
		if (AppPreferences.getPathList(this).equals("")) {
			pathList = new ArrayList<String>();
		} else {
			pathList = new ArrayList<String>();
		}

		List<String> folderList = new ArrayList<String>();

		folderList.add("Internal Storage");

		Log.e("folder", "" + System.getenv("EMULATED_STORAGE_TARGET"));
		// Adds one entry to the path list for the primary storage. On older releases,
		// R.bool.mainTab or an unmounted state selects the external storage directory. Otherwise
		// the EMULATED_STORAGE_TARGET environment value is used as the root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			pathList.add(Environment.getExternalStorageDirectory().getPath()
					+ "/PhotoGallery/Pictures");
		} else {
			Boolean isSDPresent = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (getResources().getBoolean(R.bool.mainTab)) {
				pathList.add(Environment.getExternalStorageDirectory().getPath()
						+ "/PhotoGallery/Pictures");
			} else if (isSDPresent) {
				pathList.add(System.getenv("EMULATED_STORAGE_TARGET")
						+ "/PhotoGallery/Pictures");

			} else {
				pathList.add(Environment.getExternalStorageDirectory().getPath()
						+ "/PhotoGallery/Pictures");
			}
		}
		new AlbumScanner();
		// Each scanner path adds its last segment as a spinner label and a matching /storage path.
		// For example, "/storage/sdcard1" gives the label "sdcard1" and the path
		// "/storage/sdcard1/PhotoGallery/Pictures". Spinner position 0 is always "Internal
		// Storage".
		for (String str : new AlbumScanner().getStoragePaths()) {

			String temp = str.substring(str.lastIndexOf('/') + 1);
			folderList.add(temp);

			String path = "/storage/" + temp + "/PhotoGallery/Pictures";
			pathList.add(path);
		}

		String stringList = gson.toJson(pathList);
		AppPreferences.setPathList(getApplicationContext(), stringList);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, folderList);

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		storage.setAdapter(dataAdapter);

		storage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		cancel_calc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// An empty name creates nothing, but the album list is still reloaded and the dialog
		// closed. Position 0 uses the external storage root. Any other position rebuilds
		// "/storage/" + label, so the label must be the real folder name under /storage.
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String folderPathToCreate;

				if (albumNameEdit.getText().length() > 0) {
					if (storage.getSelectedItemPosition() == 0) {
						folderPathToCreate = Environment
								.getExternalStorageDirectory().getPath();

					} else {
						folderPathToCreate = "/storage/"
								+ storage.getSelectedItem().toString();
						Log.e("parentdirectory", "" + folderPathToCreate);
					}

					createAlbumFolder(folderPathToCreate, albumNameEdit.getText()
							.toString());

				}
				// The tag check only decides whether to reload. The reload goes through the
				// albumFragment field.
				if (getSupportFragmentManager().findFragmentByTag("album") instanceof AlbumFragment) {
					albumFragment.reloadAlbums();

				}
				dialog.dismiss();
			}
		});

		// A transparent window background lets the inflated layout's own background and shape show
		// without the default dialog frame.
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * Hides the drawer icon so the toolbar shows the up arrow during selection mode, and rebuilds
	 * the menu. Tapping the arrow rebuilds the drawer toggle, clears both selectionMode flags,
	 * invalidates the menu so the normal items return, restores the title and reloads the
	 * fragments.
	 */
	public void setupHomeButton() {
		drawerToggle.setDrawerIndicatorEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("first fragment");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toolbar = (Toolbar) findViewById(R.id.toolbar);

				drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				drawerToggle = new ActionBarDrawerToggle(MainActivity.this,
						drawerLayout, toolbar, R.string.navigation_drawer_open,
						R.string.navigation_drawer_close);
				drawerLayout.setDrawerListener(drawerToggle);
				drawerToggle.syncState();
				drawerToggle.setDrawerIndicatorEnabled(true);

				// The flags must be cleared before invalidateOptionsMenu, because
				// onCreateOptionsMenu reads them to choose which items are visible.
				PhotoGridFragment.selectionMode = false;
				VideoListFragment.selectionMode = false;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					invalidateOptionsMenu();

				getSupportActionBar().setTitle(R.string.app_name);
				refreshFragments();
			}
		});
	}

	/**
	 * Acts only on RESULT_OK. Codes 49 and 51 reload the fragments. Code 50, from settings, also
	 * rebuilds the menu and reloads albums before the general refresh. Code 55 from rateApp is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 49) {
				refreshFragments();
			}

			if (requestCode == 50) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					invalidateOptionsMenu();
				if (getSupportFragmentManager().findFragmentByTag("album") instanceof AlbumFragment) {
					albumFragment.reloadAlbums();
				}
				refreshFragments();
			}

			if (requestCode == 51) {
				refreshFragments();
			}
		}
	}

	/**
	 * Always shows ExitDialog and never calls super, so the back key never closes the activity
	 * directly.
	 */
	@Override
	public void onBackPressed() {
		new ExitDialog(MainActivity.this).show();
	}

	/**
	 * setupDrawer needs the inflated layout and installs the first fragment. The ads need their
	 * containers from the same layout. prefs is assigned last, which is in time because only a
	 * menu tap reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupDrawer();
		loadNativeAd();
		loadBannerAd();
		MainActivity.scanAlbums(this);
		prefs = getApplicationContext().getSharedPreferences("tryAds",
				Context.MODE_PRIVATE);

	}

	/**
	 * Runs again after each invalidateOptionsMenu call. The selection flags choose between the
	 * action set (hide, delete, album, select all, share) and the browsing set (columns, sort,
	 * hidden, settings, add folder). It then marks the stored column and sort choices as checked.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		if (PhotoGridFragment.selectionMode
				|| VideoListFragment.selectionMode) {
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
		}

		// Only 2 and 3 check a column item. Any other stored value leaves both unchecked.
		if (AppLockPreferences.getIntPrefDefault3(
				getApplicationContext(), "param_valid_column") == 3) {
			MenuItem column3 = menu.findItem(R.id.menu_threecolums);
			column3.setChecked(true);
		} else if (AppLockPreferences.getIntPrefDefault3(
				getApplicationContext(), "param_valid_column") == 2) {
			MenuItem column2 = menu.findItem(R.id.menu_twocolums);
			column2.setChecked(true);
		}

		// A stored sort value outside 0–5 returns early, so no sort item is checked. The method
		// still returns true, so the menu is shown.
		int sort_selection = R.id.sort_asc;
		if (AppLockPreferences.getIntPrefDefault2(
				getApplicationContext(), "param_valid_sort") == 0) {
			sort_selection = R.id.sort_asc;
		} else if (AppLockPreferences.getIntPrefDefault2(
				getApplicationContext(), "param_valid_sort") == 1) {
			sort_selection = R.id.sort_desc;
		} else if (AppLockPreferences.getIntPrefDefault2(
				getApplicationContext(), "param_valid_sort") == 2) {
			sort_selection = R.id.sort_newest_created;
		} else if (AppLockPreferences.getIntPrefDefault2(
				getApplicationContext(), "param_valid_sort") == 3) {
			sort_selection = R.id.sort_oldest_created;
		} else if (AppLockPreferences.getIntPrefDefault2(
				getApplicationContext(), "param_valid_sort") == 4) {
			sort_selection = R.id.sort_newest_added;
		} else if (AppLockPreferences.getIntPrefDefault2(
				getApplicationContext(), "param_valid_sort") == 5) {
			sort_selection = R.id.sort_oldest_added;
		} else {
			return true;
		}
		MenuItem sort_selected = menu.findItem(sort_selection);
		sort_selected.setChecked(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Rebuilds the menu before handling the tap. Visibility and check marks then come from the
		// stored preferences and flags, not from the toggles below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();

		// Handle item selection
		switch (item.getItemId()) {

			case R.id.action_add_folder:
				showAddAlbumDialog();
				return true;

			case R.id.menu_selectall:
				selectAll();
				return true;

			case R.id.menu_hide:
				hideSelected();
				return true;

			case R.id.menu_share:
				shareSelected();
				return true;

			case R.id.menu_album:
				addToAlbum();
				return true;

			case R.id.menu_delete:
				deleteSelected();
				return true;

			// isRated is read again on every tap. When not rated, the first two taps open Login
			// (the count goes 0 to 1, then 1 to 2). Every later tap shows RateDialog and the count
			// stays at 2. Once rated, each tap opens Login and the count keeps rising.
			case R.id.menu_hidden:

				isRated = prefs.getBoolean("isRated", false);
				if (isRated || loginAttempts < 2) {
					loginAttempts = loginAttempts + 1;
					Intent loginIntent = new Intent(MainActivity.this,
							Login.class);
					startActivity(loginIntent);
				} else if (loginAttempts == 2) {
					new RateDialog(MainActivity.this).show();
				}

				return true;

			case R.id.menu_setting:
				Intent settingIntent = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivityForResult(settingIntent, 50);
				return true;

			// The checked state flipped here is replaced when the menu is rebuilt from the stored
			// column value, so only setColumnCount has a lasting effect.
			case R.id.menu_twocolums:
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				setColumnCount(2);
				return true;

			case R.id.menu_threecolums:
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				setColumnCount(3);
				return true;

			case R.id.sort_asc:
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				setSortOrder(0);
				return true;

			case R.id.sort_desc:
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				setSortOrder(1);
				return true;

			case R.id.sort_newest_created:
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				setSortOrder(2);
				return true;

			case R.id.sort_oldest_created:
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				setSortOrder(3);
				return true;

			case R.id.sort_newest_added:
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				setSortOrder(4);
				return true;

			case R.id.sort_oldest_added:
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				setSortOrder(5);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only the first result is checked, and an empty array (a cancelled request) does nothing. For
	 * request code 1, the album list and visible fragments are reloaded once access is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			Log.e("result", "Permission: " + permissions[0] + "was "
					+ grantResults[0]);

			if (requestCode == 1) {
				if (getSupportFragmentManager().findFragmentByTag("album") instanceof AlbumFragment) {
					albumFragment.reloadAlbums();
				}
				refreshFragments();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Rebuilds the drawer toggle and shows its icon again, rebuilds the menu and restores the
	 * title. Unlike the up-arrow handler, it leaves the selection flags and fragment content
	 * unchanged.
	 */
	public void resetDrawer() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();
		drawerToggle.setDrawerIndicatorEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
		getSupportActionBar().setTitle(R.string.app_name);
	}

	public void resetTitle() {
		getSupportActionBar().setTitle(R.string.app_name);
	}

	/**
	 * Each tag is looked up separately, and the matching field's reload is called. A photo pager
	 * reloads both its photos and its videosTab. Since content_frame holds one fragment after each
	 * replace, usually only one branch runs.
	 */
	public void refreshFragments() {
		Fragment photo = getSupportFragmentManager().findFragmentByTag(
				"photo");
		Fragment video = getSupportFragmentManager().findFragmentByTag(
				"video");
		Fragment album = getSupportFragmentManager().findFragmentByTag(
				"album");
		if (photo instanceof PagerFragment) {
			photoFragment.refreshPhotos();
			photoFragment.videosTab.reloadVideos();
		}
		if (video instanceof VideoListFragment) {
			videoFragment.reloadVideos();
		}
		if (album instanceof AlbumFragment) {
			albumFragment.reloadAlbums();
		}
	}

	/**
	 * Uses request code 55, which onActivityResult does not handle. If no app handles the market
	 * URI, ActivityNotFoundException is caught and a toast is shown instead.
	 */
	public void rateApp() {

		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse("market://details?id=" + getPackageName()));
		try {
			startActivityForResult(goToMarket, 55);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Forwards the select-all action to the photo pager or video list, whichever is under its tag.
	 * The share, hide, delete and add-to-album methods below follow the same pattern.
	 */
	public void selectAll() {

		Fragment photo = getSupportFragmentManager().findFragmentByTag(
				"photo");
		Fragment video = getSupportFragmentManager().findFragmentByTag(
				"video");
		if (photo instanceof PagerFragment) {
			photoFragment.toggleSelection();
		}
		if (video instanceof VideoListFragment) {
			videoFragment.toggleSelection();
		}
	}

	public void shareSelected() {

		Fragment photo = getSupportFragmentManager().findFragmentByTag(
				"photo");
		Fragment video = getSupportFragmentManager().findFragmentByTag(
				"video");
		if (photo instanceof PagerFragment) {
			photoFragment.shareSelected();
		}
		if (video instanceof VideoListFragment) {
			videoFragment.shareSelected();
		}
	}

	public void hideSelected() {

		Fragment photo = getSupportFragmentManager().findFragmentByTag(
				"photo");
		Fragment video = getSupportFragmentManager().findFragmentByTag(
				"video");
		if (photo instanceof PagerFragment) {
			photoFragment.hideSelected();
		}
		if (video instanceof VideoListFragment) {
			videoFragment.hideSelected();
		}
	}

	public void deleteSelected() {

		Fragment photo = getSupportFragmentManager().findFragmentByTag(
				"photo");
		Fragment video = getSupportFragmentManager().findFragmentByTag(
				"video");
		if (photo instanceof PagerFragment) {
			photoFragment.deleteSelected();
		}
		if (video instanceof VideoListFragment) {
			videoFragment.deleteSelected();
		}
	}

	/**
	 * The album action calls moveSelected on the fragment, so the selected items are handed to
	 * that fragment's move operation.
	 */
	public void addToAlbum() {
		Fragment photo = getSupportFragmentManager().findFragmentByTag(
				"photo");
		Fragment video = getSupportFragmentManager().findFragmentByTag(
				"video");
		if (photo instanceof PagerFragment) {
			photoFragment.moveSelected();
		}
		if (video instanceof VideoListFragment) {
			videoFragment.moveSelected();
		}
	}
}
