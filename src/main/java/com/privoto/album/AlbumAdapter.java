/*
 * Binds a list of album rows into a RecyclerView and offers hide and delete actions for each
 * album. Row type 1 shows an album cover, name and count, and row type 2 holds a native ad. Photo
 * covers load through Glide, rotated or brightness-filtered depending on the album orientation and
 * a stored preference. Video covers are built by a background task and kept in a weak cache keyed
 * by path. A long press opens an options dialog that starts HideAlbumTask, which moves the
 * bucket's photos and then its videos into hiddenDir and moves each saved record into the saved
 * hidden list, or, after a confirmation, DeleteAlbumTask, which removes the bucket's media-store
 * rows and saved records. Both tasks share one progress dialog and end by asking the media scanner
 * to rescan external storage.
 */
package com.privoto.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdView;
import com.privoto.model.AlbumItem;
import com.privoto.model.HiddenItem;
import com.privoto.model.MediaItem;
import com.privoto.utils.FileUtils;
import com.privoto.utils.AppLockPreferences;
import com.privoto.utils.AppPreferences;
import com.privoto.utils.BrightnessFilter;
import com.evnoto.photo.video.gallery.pro.AlbumPhotoListActivity;
import com.evnoto.photo.video.gallery.pro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Held by reference. Each entry's row type picks its view type, and DeleteAlbumTask removes
	 * entries from this same list.
	 */
	ArrayList<AlbumItem> albums;
	Activity activity;
	/**
	 * Hide results reach the screen by calling this fragment's setupViews. Delete results instead
	 * edit albums directly.
	 */
	com.privoto.fragments.AlbumFragment listener;
	/**
	 * Video cover bitmaps keyed by file path. A key mapped to null marks a ThumbnailTask already
	 * started for that path, so a rebind reads the cache instead of starting another task. Entries
	 * can drop out once a key string is no longer referenced elsewhere, which only causes a
	 * rebuild on the next bind.
	 */
	WeakHashMap<String, Bitmap> thumnailCache = new WeakHashMap();
	/**
	 * Gson needs this token to rebuild the saved image and video lists as List<MediaItem> from
	 * their stored JSON strings. Both tasks share it along with gson.
	 */
	Type itemListType = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {
	}.getType();
	com.google.gson.Gson gson = new com.google.gson.Gson();
	/**
	 * Ends with a separator, so a file name can be appended directly. A name already taken here
	 * gets an "n_" prefix when a file is hidden.
	 */
	public static final String hiddenDir = Environment
			.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
	/**
	 * Read by the album click listener, which opens nothing while it is true. The long-press
	 * handler raises it around showOptionsDialog and lowers it again as soon as that call returns.
	 */
	public boolean selecting = false;
	/**
	 * Shared by HideAlbumTask and DeleteAlbumTask. Each task creates and shows a new dialog in
	 * onPreExecute and dismisses whatever this field holds in onPostExecute.
	 */
	ProgressDialog progressDialog;

	/**
	 * Stores references only. Nothing is loaded until the RecyclerView asks for holders.
	 */
	public AlbumAdapter(Activity activity, ArrayList<AlbumItem> albums,
			com.privoto.fragments.AlbumFragment fragment) {

		this.activity = activity;
		this.albums = albums;
		this.listener = fragment;
	}

	@Override
	public int getItemCount() {

		// One row for each entry, ad rows included, since ads are AlbumItem entries with row type
		// 2.
		return albums.size();
	}

	/**
	 * Holder for view type 2. Creating it starts an ad request at once, so each holder created
	 * makes one request. The rendered ad is added only if loading succeeds, and the error,
	 * impression and click callbacks do nothing.
	 */
	public static class NativeAdHolder extends RecyclerView.ViewHolder {

		private NativeAd nativeAd;

		public NativeAdHolder(View itemView, final Context context,
				int adNo) {
			super(itemView);
			// The placement id is read from a string resource through the given context.
			nativeAd = new NativeAd(context, context.getResources()
					.getString(R.string.fbNativeId));
			nativeAd.setAdListener(new com.facebook.ads.AdListener() {
				@Override
				public void onAdLoaded(com.facebook.ads.Ad ad) {
					// Runs when the ad arrives, which is after the constructor has returned. The
					// ad is rendered in the library's fixed-height template and appended to the
					// row's container, so the container stays empty if loading fails.
					View adView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_100);

					LinearLayout nativeAdContainer = (LinearLayout) itemView
							.findViewById(R.id.native_ad_containera);
					nativeAdContainer.addView(adView);
				}

				@Override
				public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
				}

				@Override
				public void onLoggingImpression(com.facebook.ads.Ad ad) {
				}

				@Override
				public void onAdClicked(com.facebook.ads.Ad ad) {
				}
			});
			nativeAd.loadAd();
		}

	}

	/**
	 * Returns an 80 by 80 bitmap cropped from the platform's micro video thumbnail. The result is
	 * null if a step throws before the crop is assigned, because the catch only logs and small
	 * keeps its null start value. OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the micro
	 * thumbnail after cropping, so only the crop is kept.
	 */
	public Bitmap createVideoThumbnail(String filePath) {
		Bitmap bitmap = null, small = null;

		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			small = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			small.compress(Bitmap.CompressFormat.JPEG, 20,
					new ByteArrayOutputStream());
		} catch (Exception e) {

			try {
				e.printStackTrace();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return small;
	}

	/**
	 * Decodes the whole file, scales it to 512 pixels wide keeping the aspect ratio, then rotates
	 * it by angle degrees with filtering.
	 */
	public Bitmap decodeRotatedBitmap(String path, int angle, ImageView imageView) {
		Bitmap src = BitmapFactory.decodeFile(path);
		// Integer arithmetic rounds the height down. For example, a 4000 by 3000 photo becomes 512
		// by 384 (3000 * 512 / 4000), and a 90 degree turn then yields 384 by 512.
		src = Bitmap.createScaledBitmap(src, 512, src.getHeight() * 512 / src.getWidth(), true);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),matrix, true);
	}

	/**
	 * Only album rows are bound here. Ad rows need nothing, since their holder loads its own ad.
	 * Photo covers (media type "0") go through Glide, and every other media type goes through the
	 * video thumbnail cache.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		switch (holder.getItemViewType()) {
		case 1:
			AlbumHolder cellViewHolder = (AlbumHolder) holder;

			String urlToLoad = albums.get(position).getCoverPath();
			// The tag is set before any load starts. ThumbnailTask compares this tag with its own
			// path before drawing, so a recycled view does not show a late frame belonging to
			// another album.
			cellViewHolder.thumbnail.setTag(R.id.ivAlbum, urlToLoad);
			// A null or empty cover path skips image loading, so the view keeps whatever image it
			// last held. Title, count and listeners are still set below.
			if (urlToLoad != null && !urlToLoad.equals("")) {
				if (albums.get(position).getMediaType().equals("0")) {
					// The branches cross orientation (zero or not) with the brightness preference
					// (0 or 1). The cases are a plain load, a rotated load, a brightness-filtered
					// load, and the final else. That else covers a nonzero orientation with
					// preference 1 and also any other preference value, and it does a rotated load
					// without the filter.
					if (albums.get(position).getOrientation() == 0
							&& AppLockPreferences.getIntPrefDefault0Alt(
									activity, "param_valid_brightness") == 0) {
						Glide.with(activity).load("file://" + urlToLoad)
								.into(cellViewHolder.thumbnail);
					} else if (albums.get(position).getOrientation() != 0
							&& AppLockPreferences.getIntPrefDefault0Alt(
									activity, "param_valid_brightness") == 0) {

						// Glide decodes a bitmap only to trigger setResource. The override ignores
						// that bitmap and shows decodeRotatedBitmap's result, which decodes the
						// file again on the main thread where Glide delivers resources.
						Glide.with(activity)
								.load("file://" + urlToLoad)
								.asBitmap()
								.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(cellViewHolder.thumbnail) {
									@Override
									protected void setResource(Bitmap bitmap) {
										super.setResource(decodeRotatedBitmap(
												albums.get(position).getCoverPath(),
												albums.get(position).getOrientation(), cellViewHolder.thumbnail));
									}
								});

					} else if (albums.get(position).getOrientation() == 0
							&& AppLockPreferences.getIntPrefDefault0Alt(
									activity, "param_valid_brightness") == 1) {
						// BrightnessFilter with 0.1f runs as a Glide bitmap transformation.
						// Orientation zero needs no rotation here.
						Glide.with(activity)
								.load("file://" + urlToLoad)
								.bitmapTransform(new Transformation[] { new BrightnessFilter(activity, 0.1f) })
								.into(cellViewHolder.thumbnail);
					} else {
						Glide.with(activity)
								.load("file://" + urlToLoad)
								.asBitmap()
								.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(cellViewHolder.thumbnail) {
									@Override
									protected void setResource(Bitmap bitmap) {
										super.setResource(decodeRotatedBitmap(
												albums.get(position).getCoverPath(),
												albums.get(position).getOrientation(), cellViewHolder.thumbnail));
									}
								});
					}

				} else {
					try {

						// containsKey is used rather than a null check. A key mapped to null means
						// a task is already running, so setImageBitmap(null) clears the view. That
						// earlier task draws only into the view it was given, and only if that
						// view's tag still matches its path.
						if (thumnailCache.containsKey(urlToLoad)) {
							cellViewHolder.thumbnail
									.setImageBitmap(thumnailCache
											.get(urlToLoad));
						} else {
							ThumbnailTask task = new ThumbnailTask(
									cellViewHolder.thumbnail);
							task.execute(new String[] { urlToLoad });
							// cache a null until AsyncTask completes
							thumnailCache.put(urlToLoad, null);
						}

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}

			// Set for every album row whether or not a cover loaded. The count is shown as plain
			// decimal text.
			cellViewHolder.title.setText(albums.get(position).getBucketName());

			cellViewHolder.count
					.setText("" + albums.get(position).getMediaCount());
			cellViewHolder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// An album opens only outside selecting mode and only when it has media, so a
					// tap on an empty album does nothing.
					if (!selecting) {
						if (albums.get(position).getMediaCount() > 0) {

							// Started for a result with request code 49, so the hosting activity's
							// onActivityResult receives the outcome. The media list goes under
							// "data", name and id go as strings, and the count goes under
							// "photoount".
							Intent intent = new Intent(activity,
									AlbumPhotoListActivity.class);
							intent.putExtra("data",
									albums.get(position).getMediaList());
							intent.putExtra("albumname",
									""
											+ albums.get(position)
													.getBucketName());
							intent.putExtra("albumid",
									""
											+ albums.get(position)
													.getBucketId());
							intent.putExtra("photoount",
									albums.get(position).getMediaCount());
							activity.startActivityForResult(intent, 49);
						}
					}
				}
			});

			cellViewHolder.container
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View view) {
							// selecting is lowered once showOptionsDialog returns, which happens
							// right after the dialog is shown, not when the user picks an option.
							selecting = true;
							if (selecting) {
								showOptionsDialog(position);
								selecting = false;
							}
							return true;// true consumes this event.
						}
					});

			break;
		case 2:

			break;

		}

	}

	@Override
	public int getItemViewType(int position) {
		// The stored row type is used directly as the view type: 1 for albums, 2 for native ads.
		return albums.get(position).getRowType();
	}

	/**
	 * Inflates with attachToRoot false because RecyclerView attaches rows itself. Ad holders get
	 * the activity as their context, not the parent's context.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(viewGroup
				.getContext());
		switch (viewType) {
		case 1:
			View albumLayout = layoutInflater.inflate(
					R.layout.tc_list_item_album, viewGroup, false);
			return new AlbumHolder(albumLayout);
		case 2:
			View nativeAdLayout = layoutInflater.inflate(
					R.layout.layout_native_ad, viewGroup, false);
			return new NativeAdHolder(nativeAdLayout, activity, 2);
		}
		// Reached only for a row type other than 1 or 2.
		return null;
	}

	/**
	 * Looks up the album row's views once, so binding needs no findViewById. When the item view is
	 * an AdView, all four fields stay null.
	 */
	public class AlbumHolder extends RecyclerView.ViewHolder {

		ImageView thumbnail;
		TextView title;
		TextView count;
		RelativeLayout container;

		public AlbumHolder(View itemView) {
			super(itemView);
			if(itemView instanceof AdView){
			}
			else{
				thumbnail = (ImageView) itemView.findViewById(R.id.ivAlbum);
				title = (TextView) itemView.findViewById(R.id.tvAlbum);
				count = (TextView) itemView.findViewById(R.id.tvAlbumCount);
				container = (RelativeLayout) itemView.findViewById(R.id.lout_main);
			}
		}
	}

	/**
	 * Creates hiddenDir and any missing parents, and leaves an existing directory alone. It is
	 * called before each hide so the task's target paths have a parent directory.
	 */
	public void createHiddenDir() {
		File direc = new File(hiddenDir);
		if (direc.exists() && direc.isDirectory()) {
			System.out.println("Directory exist");
		} else {
			try {
				direc.mkdirs();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns false without copying when both files resolve to the same absolute path, so a file
	 * is never copied onto itself. Any IOException from FileUtils.copy passes to the caller.
	 */
	private boolean copyFile(File from, File to) throws IOException {
		if (from.getAbsolutePath().equals(to.getAbsolutePath()))
			return false;
		FileUtils.copy(from, to);
		return true;
	}
	/**
	 * On KitKat and later, sends a scan-file broadcast for the external storage root. Older
	 * versions get a media-mounted broadcast for the same root instead.
	 */
	public void refreshMediaScanner(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    Intent intent =
		          new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    intent.setData(Uri.parse("file://"+ Environment.getExternalStorageDirectory()));
		    activity.sendBroadcast(intent);
		} else {
		    activity.sendBroadcast(new Intent(
		        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	// Moves the bucket's photos and videos into the hidden folder and records them as hidden items.
	public class HideAlbumTask extends AsyncTask<Void, String, Void> {

		/**
		 * The bucket whose photos and videos are hidden. It is set once by the constructor and
		 * embedded in both media-store queries.
		 */
		String bucketId;

		public HideAlbumTask(String bId) {
			this.bucketId = bId;
		}

		/**
		 * Runs two passes, photos then videos, each querying the media store for the bucket's
		 * rows, newest first. For each file it picks a free name in hiddenDir, moves the file by
		 * rename or by copy then delete, and deletes its media-store row. If the saved list has an
		 * entry with that path, it turns the entry into a HiddenItem, appends it to the saved
		 * hidden list and drops it from the saved list. Both lists are written back after each
		 * matched file, so already moved files stay recorded if the run stops.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			Cursor cursor;
			int column_index_data;
			ArrayList<MediaItem> itemList;
			ArrayList<HiddenItem> hiddenItems;
			// The saved hidden list is loaded once and appended to across both passes, so photos
			// and videos end up in one JSON array.
			Type hideItemType = new com.google.gson.reflect.TypeToken<List<HiddenItem>>() {
			}.getType();
			// An empty stored string means nothing is hidden yet. Any other value is parsed as
			// JSON.
			if (AppPreferences.getHidePhotoPref(activity).equals("")) {
				hiddenItems = new ArrayList<>();
			} else {
				hiddenItems = (ArrayList<HiddenItem>) gson.fromJson(AppPreferences.getHidePhotoPref(activity),
						hideItemType);
			}

			try {
				String absolutePathOfImage = null;

				String[] projection = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DATE_TAKEN,
						MediaStore.Images.Media.DATE_MODIFIED };
				final String orderBy = MediaStore.Images.Media.DATE_TAKEN;

				// The selection puts bucketId inside double quotes. Rows are sorted by date taken,
				// newest first, which is also the order the progress count follows.
				cursor = activity.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, "bucket_id = \"" + this.bucketId + "\"",
						null, orderBy + " DESC");

				// The total for this pass only. It is the denominator of the progress text, for
				// example "3/12".
				int count = cursor.getCount();

				// An empty bucket skips loading the saved image list, and the cursor is just
				// closed.
				if (cursor.getCount() > 0) {

					if (AppPreferences.getImageList(activity).equals("")) {
						itemList = new ArrayList<MediaItem>();
					} else {
						itemList = (ArrayList<MediaItem>) gson.fromJson(
								AppPreferences.getImageList(activity),
								itemListType);

					}

					column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					// Each row is handled on its own. A row whose copy throws is skipped with
					// continue, and the loop goes on with the next row.
					for (int i = 0; i < cursor.getCount(); i++) {

						cursor.moveToPosition(i);
						absolutePathOfImage = cursor
								.getString(column_index_data);
						File f = new File(absolutePathOfImage);
						File newFile = new File(hiddenDir + f.getName());
						// freeName may change the target so an existing hidden file is not
						// overwritten. newFile's final name is what gets recorded, while the log
						// line shows the name from before that change.
						newFile = FileUtils.freeName(newFile);
						Log.e("new path", hiddenDir + f.getName());
						// A rename only moves the file where the filesystem allows it. Otherwise
						// the else branch copies to newFile and then deletes the original.
						if (f.renameTo(newFile)) {
							try {
								// Removes the row under the old path so media-store listings no
								// longer show the moved file.
								activity.getContentResolver().delete(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Images.Media.DATA + "=?",
										new String[] { f.getPath() });
								// contains and indexOf use MediaItem.equals, and this probe has
								// only its path set. A saved entry found this way supplies all the
								// metadata copied below.
								MediaItem itemTemp = new MediaItem();
								itemTemp.setPath(absolutePathOfImage);
								if (itemList.contains(itemTemp)) {
									if (itemList.indexOf(itemTemp) != -1) {
										int ind = itemList.indexOf(itemTemp);

										HiddenItem item = new HiddenItem();
										item.setOriginalPath(f
												.getPath());
										item.setFileName(newFile
												.getName());
										item.setDateTaken(itemList.get(
												ind).getDateTaken());
										item.setDateModified(itemList.get(
												ind).getDateModified());
										item.setMediaType(itemList.get(
												ind).getMediaType());
										// String.valueOf stores the saved duration as text, for
										// example 15000 becomes "15000".
										item.setDuration(String.valueOf(itemList.get(
												ind).getDuration()));
										// setOriginalPath is called twice, and this later call,
										// using the saved entry's path, is the value kept.
										item.setOriginalPath(itemList.get(
												ind).getPath());
										item.setRotation(itemList.get(
												ind).getRotation());
										item.setTitle(itemList.get(
												ind).getTitle());
										item.setMimeType(itemList.get(
												ind).getMimeType());
										item.setSize(itemList.get(
												ind).getSize());
										hiddenItems
												.add(item);
										// The hidden list is written right after each append. The
										// shortened image list is written just after, once the
										// entry has been removed.
										AppPreferences
												.setHidePhotoPref(
														activity,
														gson.toJson(hiddenItems));
										itemList.remove(ind);
									}

									AppPreferences
											.setImageList(
													activity,
													gson.toJson(itemList));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Counts each file moved, whether or not a saved record matched.
							progressStatus++;
							publishProgress(progressStatus + "/" + count);
						} else {
							try {
								// Only an IOException skips this file, leaving the original and
								// its media-store row untouched. After a copy, the row is removed
								// here and the original is deleted at the end of the branch.
								copyFile(f, newFile);
							} catch (IOException e) {
								e.printStackTrace();
								continue;
							}
							activity.getContentResolver().delete(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media.DATA + "=?",
									new String[] { f.getPath() });

							MediaItem itemTemp = new MediaItem();
							itemTemp.setPath(absolutePathOfImage);
							if (itemList.contains(itemTemp)) {
								if (itemList.indexOf(itemTemp) != -1) {
									int ind = itemList.indexOf(itemTemp);

									HiddenItem item = new HiddenItem();
									item.setOriginalPath(f.getPath());
									item.setFileName(newFile.getName());
									item.setDateTaken(itemList.get(ind).getDateTaken());
									item.setDateModified(itemList.get(ind).getDateModified());
									item.setMediaType(itemList.get(ind).getMediaType());
									item.setDuration(String.valueOf(itemList.get(ind).getDuration()));
									item.setOriginalPath(itemList.get(ind).getPath());
									item.setRotation(itemList.get(ind)
											.getRotation());
									item.setTitle(itemList.get(ind).getTitle());
									item.setMimeType(itemList.get(ind).getMimeType());
									item.setSize(itemList.get(ind).getSize());
									hiddenItems.add(item);
									AppPreferences.setHidePhotoPref(activity,
											gson.toJson(hiddenItems));
									itemList.remove(ind);
								}

								AppPreferences.setImageList(activity,
										gson.toJson(itemList));
							}
							// Deletes the original only after the copy and the bookkeeping, which
							// completes the move.
							f.delete();
							progressStatus++;
							publishProgress(progressStatus + "/" + count);
						}

					}

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			progressStatus = 0;
			try {
				String absolutePathOfImage = null;
				String[] projection = { MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DATE_TAKEN,
						MediaStore.Video.Media.DATE_MODIFIED,
						MediaStore.Video.Media.DURATION };
				final String orderBy = MediaStore.Video.Media.DATE_TAKEN;

				// The video pass repeats the photo steps against the video table and the saved
				// video list. The hidden list loaded earlier keeps growing.
				cursor = activity.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						projection, "bucket_id = \"" + this.bucketId + "\"",
						null, orderBy + " DESC");

				int count = cursor.getCount();

				if (cursor.getCount() > 0) {

					if (AppPreferences.getVideoList(activity).equals("")) {
						itemList = new ArrayList<MediaItem>();
					} else {
						itemList = (ArrayList<MediaItem>) gson.fromJson(
								AppPreferences.getVideoList(activity),
								itemListType);

					}

					column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

					for (int i = 0; i < cursor.getCount(); i++) {

						cursor.moveToPosition(i);
						absolutePathOfImage = cursor
								.getString(column_index_data);
						File f = new File(absolutePathOfImage);
						File newFile = new File(hiddenDir + f.getName());
						newFile = FileUtils.freeName(newFile);
						Log.e("new path", hiddenDir + f.getName());
						if (f.renameTo(newFile)) {
							try {
								activity.getContentResolver().delete(
										MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Images.Media.DATA + "=?",
										new String[] { f.getPath() });
								MediaItem itemTemp = new MediaItem();
								itemTemp.setPath(absolutePathOfImage);
								if (itemList.contains(itemTemp)) {
									if (itemList.indexOf(itemTemp) != -1) {
										int ind = itemList.indexOf(itemTemp);

										HiddenItem item = new HiddenItem();
										item.setOriginalPath(f
												.getPath());
										item.setFileName(newFile
												.getName());
										item.setDateTaken(itemList.get(
												ind).getDateTaken());
										item.setDateModified(itemList.get(
												ind).getDateModified());
										item.setMediaType(itemList.get(
												ind).getMediaType());
										item.setDuration(String.valueOf(itemList.get(
												ind).getDuration()));
										item.setOriginalPath(itemList.get(
												ind).getPath());
										item.setRotation(itemList.get(
												ind).getRotation());
										item.setTitle(itemList.get(
												ind).getTitle());
										item.setMimeType(itemList.get(
												ind).getMimeType());
										item.setSize(itemList.get(
												ind).getSize());
										hiddenItems
												.add(item);
										AppPreferences
												.setHidePhotoPref(
														activity,
														gson.toJson(hiddenItems));
										itemList.remove(ind);
									}

									AppPreferences
											.setVideoList(
													activity,
													gson.toJson(itemList));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressStatus++;
							publishProgress(progressStatus + "/" + count);
						} else {
							try {
								copyFile(f, newFile);
							} catch (IOException e) {
								e.printStackTrace();
								continue;
							}
							activity.getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media.DATA + "=?",
									new String[] { f.getPath() });

							MediaItem itemTemp = new MediaItem();
							itemTemp.setPath(absolutePathOfImage);
							if (itemList.contains(itemTemp)) {
								if (itemList.indexOf(itemTemp) != -1) {
									int ind = itemList.indexOf(itemTemp);

									HiddenItem item = new HiddenItem();
									item.setOriginalPath(f.getPath());
									item.setFileName(newFile.getName());
									item.setDateTaken(itemList.get(ind).getDateTaken());
									item.setDateModified(itemList.get(ind).getDateModified());
									item.setMediaType(itemList.get(ind).getMediaType());
									item.setDuration(String.valueOf(itemList.get(ind).getDuration()));
									item.setOriginalPath(itemList.get(ind).getPath());
									item.setRotation(itemList.get(ind)
											.getRotation());
									item.setTitle(itemList.get(ind).getTitle());
									item.setMimeType(itemList.get(ind).getMimeType());
									item.setSize(itemList.get(ind).getSize());
									hiddenItems.add(item);
									AppPreferences.setHidePhotoPref(activity,
											gson.toJson(hiddenItems));
									itemList.remove(ind);
								}

								AppPreferences.setVideoList(activity,
										gson.toJson(itemList));
							}
							f.delete();
							progressStatus++;
							publishProgress(progressStatus + "/" + count);
						}

					}
				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent once from the background thread after both passes, covering every moved file.
			refreshMediaScanner();
			return null;
		}

		/**
		 * Reset before the video pass, since count is taken per query.
		 */
		int progressStatus = 0;

		/**
		 * Runs on the main thread before doInBackground. A failure to build or show the dialog is
		 * swallowed, so the task still runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Hide Album... ");
			progressDialog.show();
			}
			catch(Exception e){}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Shows the "done/total" text from publishProgress, for example "3/12  Hide Album...
			// ". The numerator starts again at 1 when the video pass begins.
			progressDialog.setMessage(values[0]+"  Hide Album... ");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
			// A dialog that was never created throws here, and the empty catch absorbs it so the
			// album list is still rebuilt.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			}
			catch(Exception e){}
			// Called on the main thread after the dialog closes, so the album list is rebuilt only
			// once both passes have ended, and only while the album screen is still there.
			if (listener.isAdded())
				listener.setupViews();
		}
	}

	/**
	 * Item indexes map to actions by list order: 0 hides, 1 asks to confirm deletion, 2 cancels.
	 * Reordering stringList means changing the checks in the click handler too.
	 */
	public void showOptionsDialog(final int position) {

		final List<String> stringList = new ArrayList<String>();
		stringList.add("Hide");

		stringList.add("Delete Album");
		stringList.add("Cancel");

		final CharSequence[] cs = stringList.toArray(new String[stringList
				.size()]);
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

		builder.setItems(cs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 2) {// cancel
					dialog.cancel();
				} else if (which == 1) {
					showDeleteConfirm(position);
				} else if (which == 0) {
					// The directory must exist before the task renames or copies into it, so it is
					// created here on the main thread first.
					createHiddenDir();
					// The bucket id is read when the user picks the option, from whichever entry
					// is at position at that moment.
					HideAlbumTask task = new HideAlbumTask(albums.get(position)
							.getBucketId());
					task.execute();

				}

			}

		});

		android.support.v7.app.AlertDialog dialog = builder.create();

		dialog.show();

	}

	/**
	 * Only "Yes" starts DeleteAlbumTask. "No", the back key or an outside tap just closes the
	 * dialog, because it is cancelable.
	 */
	public void showDeleteConfirm(final int position) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				activity);

		builder.setMessage("Do you want to Delete it?");
		builder.setCancelable(true);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DeleteAlbumTask task = new DeleteAlbumTask();
				// The order matters: doInBackground casts params[0] to String and params[1] to
				// Integer.
				task.execute(albums.get(position).getBucketId(), position);
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});

		android.support.v7.app.AlertDialog dialog = builder.create();

		dialog.show();

	}

	// Removes the bucket's photos and videos from the media store and from the saved lists.
	public class DeleteAlbumTask extends AsyncTask<Object, String, String> {

		/**
		 * Both fields are set from params on the background thread and read in onPostExecute,
		 * which AsyncTask runs after doInBackground finishes.
		 */
		String bucketId;
		int position;

		/**
		 * Uses the same two passes and queries as HideAlbumTask, but moves nothing. Each row is
		 * deleted from the media store by its path, and a matching entry is dropped from the saved
		 * image or video list, which is written back after each match. A row that throws is
		 * logged, and the loop continues.
		 */
		@Override
		protected String doInBackground(Object... params) {
			Cursor cursor;
			int column_index_data;
			ArrayList<MediaItem> itemList;
			bucketId = (String) params[0];
			position = (Integer) params[1];
			try {
				String absolutePathOfImage = null;
				String[] projection = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DATE_TAKEN,
						MediaStore.Images.Media.DATE_MODIFIED };
				final String orderBy = MediaStore.Images.Media.DATE_TAKEN;

				cursor = activity.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, "bucket_id = \"" + this.bucketId + "\"",
						null, orderBy + " DESC");

				int count = cursor.getCount();

				if (cursor.getCount() > 0) {

					if (AppPreferences.getImageList(activity).equals("")) {
						itemList = new ArrayList<MediaItem>();
					} else {
						itemList = (ArrayList<MediaItem>) gson.fromJson(
								AppPreferences.getImageList(activity),
								itemListType);

					}

					column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					for (int i = 0; i < cursor.getCount(); i++) {

						cursor.moveToPosition(i);
						absolutePathOfImage = cursor
								.getString(column_index_data);
						File f = new File(absolutePathOfImage);
						try {
							activity.getContentResolver().delete(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media.DATA + "=?",
									new String[] { f.getPath() });
							MediaItem itemTemp = new MediaItem();
							itemTemp.setPath(absolutePathOfImage);
							if (itemList.contains(itemTemp)) {
								if (itemList.indexOf(itemTemp) != -1) {
									int ind = itemList.indexOf(itemTemp);
									itemList.remove(ind);
								}
								AppPreferences.setImageList(activity,
										gson.toJson(itemList));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String absolutePathOfImage = null;
				String[] projection = { MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DATE_TAKEN,
						MediaStore.Video.Media.DATE_MODIFIED,
						MediaStore.Video.Media.DURATION };
				final String orderBy = MediaStore.Video.Media.DATE_TAKEN;

				cursor = activity.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						projection, "bucket_id = \"" + this.bucketId + "\"",
						null, orderBy + " DESC");

				int count = cursor.getCount();

				if (cursor.getCount() > 0) {

					if (AppPreferences.getVideoList(activity).equals("")) {
						itemList = new ArrayList<MediaItem>();
					} else {
						itemList = (ArrayList<MediaItem>) gson.fromJson(
								AppPreferences.getVideoList(activity),
								itemListType);

					}

					column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

					for (int i = 0; i < cursor.getCount(); i++) {

						cursor.moveToPosition(i);
						absolutePathOfImage = cursor
								.getString(column_index_data);
						File f = new File(absolutePathOfImage);

						try {
							activity.getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Video.Media.DATA + "=?",
									new String[] { f.getPath() });
							MediaItem itemTemp = new MediaItem();
							itemTemp.setPath(absolutePathOfImage);
							if (itemList.contains(itemTemp)) {
								if (itemList.indexOf(itemTemp) != -1) {
									int ind = itemList.indexOf(itemTemp);

									itemList.remove(ind);

								}

								AppPreferences.setVideoList(activity,
										gson.toJson(itemList));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The same broadcast as refreshMediaScanner, sent here from the background thread.
			// onPostExecute sends it once more.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			    Intent intent =
			          new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    intent.setData(Uri.parse("file://"+ Environment.getExternalStorageDirectory()));
			    activity.sendBroadcast(intent);
			} else {
			    activity.sendBroadcast(new Intent(
			        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Delete Album... ");
			progressDialog.show();
			}
			catch(Exception e){}
		}

		@Override
		protected void onPostExecute(String result) {
			try{
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			}
			catch(Exception e){}
			refreshMediaScanner();
			albums.remove(position);
			notifyDataSetChanged();
			Toast.makeText(activity, "Album deleted", Toast.LENGTH_LONG)
					.show();

		}
	}

	/**
	 * Carries one video path and the ImageView it was started for. The path is kept in a field so
	 * onPostExecute can compare it with the view's tag.
	 */
	private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {

		String path;
		private ImageView imageView;

		public ThumbnailTask(ImageView iv) {
			this.imageView = iv;
		}

		// Builds the video thumbnail in background.
		@Override
		protected Bitmap doInBackground(String... params) {
			path = params[0];
			Bitmap bmp = createVideoThumbnail(params[0]);
			// Written on the worker thread even when the bitmap is null. A file with no readable
			// frame therefore stays marked in the cache and is not retried while its key remains.
			thumnailCache.put(path, bmp);
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A cancelled task never touches the view, nor does one whose view is now bound to
			// another album, and a null thumbnail leaves the view as it was.
			if (isCancelled()) {
				result = null;
			}
			// For example, a view bound to album A starts a task for A and is then rebound to B.
			// The tag now holds B's path, so A's bitmap goes only into the cache.
			if (imageView != null && result != null && path.equals(imageView.getTag(R.id.ivAlbum))) {
				imageView.setImageBitmap(result);
			}
		}
	}

}
