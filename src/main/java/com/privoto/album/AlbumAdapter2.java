/*
 * List adapter for choosing an album. setAlbums replaces the albums and the selected folder path
 * together and refreshes the list, and getView builds each row from an AlbumItem's name and cover
 * path. The cover path also gives the album's folder, which is either the parent of a file or the
 * folder itself, and that folder is compared with selectedPath to decide the check mark.
 */
package com.privoto.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnoto.photo.video.gallery.pro.R;
import com.privoto.model.AlbumItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the album-picker dialog, one per album in the given order; the album whose folder equals
 * the selected path carries the check mark.
 */
public class AlbumAdapter2 extends BaseAdapter {
    Context context;
    /**
     * Empty until setAlbums is called, so getCount is 0 until then.
     */
    ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
    String selectedPath = "";

    public AlbumAdapter2(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is kept by reference, so later edits by the caller appear on the next
     * refresh.
     */
    public void setAlbums(ArrayList<AlbumItem> albums, String selectedPath) {
        this.albums = albums;
        this.selectedPath = selectedPath;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; otherwise the old row's views are
            // reused, so every branch below must set the thumbnail, name and mark.
            convertView = LayoutInflater.from(context).inflate(R.layout.tc_list_item_album, parent, false);
        }
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.ivAlbum);
        TextView name = (TextView) convertView.findViewById(R.id.tvAlbum);
        TextView mark = (TextView) convertView.findViewById(R.id.tvAlbumCount);
        File cover = new File(albums.get(position).getCoverPath());
        name.setText(albums.get(position).getBucketName());
        // A new empty album has its folder as cover path; it shows a placeholder.
        if (cover.isDirectory()) {
            // Clearing cancels any pending Glide load on a recycled row, so a late image cannot
            // replace the placeholder.
            Glide.clear(thumbnail);
            thumbnail.setImageResource(android.R.drawable.ic_menu_gallery);
        } else {
            Glide.with(context).load(cover).into(thumbnail);
        }
        // A cover of /sdcard/Pictures/a.jpg gives the folder /sdcard/Pictures. The match is exact
        // string equality, so a selectedPath with a trailing slash never matches.
        String folder = cover.isDirectory() ? cover.getPath() : cover.getParent();
        boolean selected = folder.equals(selectedPath);
        mark.setText(selected ? "\u2713" : "");
        mark.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.ic_checked : R.drawable.ic_unchecked, 0);
        return convertView;
    }
}
