/*
 * ViewPager adapter that inflates one page per MediaItem on demand and removes it when the pager
 * drops it. Items whose mediaType is "1" get a full-screen video frame and a play mark that hands
 * the file to a video viewer. All other items are decoded from disk, downsampled to about the
 * display size and turned by their stored rotation. The list is held by reference, and getCount
 * reads its size directly.
 */
package com.privoto.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnoto.photo.video.gallery.pro.R;
import com.privoto.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pages over the caller's own list: images shown turned by their rotation, videos as a
 * frame with a play mark that opens the video.
 */
public class ImagePagerAdapter extends PagerAdapter {
    Activity activity;
    ArrayList<MediaItem> photos;

    public ImagePagerAdapter(Activity activity, ArrayList<MediaItem> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * The caller edits the list in place and sets the adapter again, so every page is rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        // Each rebuild decodes the visible images from disk again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.page_image, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.ivPage);
        ImageView play = (ImageView) page.findViewById(R.id.ivPagePlay);
        final MediaItem item = photos.get(position);
        // Only the exact text "1" selects the video branch.
        if (item.getMediaType().equals("1")) {
            image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
            // The play mark is shown even when no frame could be extracted, so the video can still
            // be opened.
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(item.getPath())), "video/*");
                    activity.startActivity(intent);
                }
            });
        } else {
            // Decoded at about screen size, then turned by the stored rotation.
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass decodes only the bounds into outWidth and outHeight.
            BitmapFactory.decodeFile(item.getPath(), options);
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more would still leave a side at least as
            // large as the screen. For a 4000x3000 image on a 1080x1920 screen, 2000 is at least
            // 1080, so the size becomes 2; next, 1000 and 750 are both too small, so the loop
            // stops and a 2000x1500 bitmap is decoded.
            while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels
                    || options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
            // Skipped at rotation 0 and when decoding failed. createBitmap with filtering makes a
            // new turned copy; 90 degrees swaps its width and height.
            if (bitmap != null && item.getRotation() != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(item.getRotation());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            image.setImageBitmap(bitmap);
        }
        // The page must be added to the container before it is returned, or the pager shows
        // nothing at that position.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
