/*
 * RecyclerView adapter that turns each JSONObject in the given list into a row with a title, a
 * remote image and a click that opens a URL through ACTION_VIEW. Keys are read with optString, so
 * a missing key yields empty text instead of an exception.
 */
package com.privoto.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnoto.photo.video.gallery.pro.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Rows of the Info tab's banner list. Each object is {"title": text, "image": image URL,
 * "link": URL to open} ("package" opens the store page when there is no link).
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    Activity activity;
    /**
     * Kept as given; the adapter never notifies itself, so the caller must signal any change to
     * this list.
     */
    List<JSONObject> banners;

    public BannerAdapter(Activity activity, List<JSONObject> banners) {
        this.activity = activity;
        this.banners = banners;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        // Declared final so the click listener captures this row's object; a recycled holder gets
        // a new listener on each bind.
        final JSONObject banner = banners.get(position);
        holder.title.setText(banner.optString("title"));
        Glide.with(activity).load(banner.optString("image")).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = banner.optString("link");
                // An empty link falls back to a store URI built from "package"; if both keys are
                // missing, the id in that URI is empty.
                if (link.isEmpty()) {
                    link = "market://details?id=" + banner.optString("package");
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * Caches the image and title views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public BannerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.ivBanner);
            title = (TextView) itemView.findViewById(R.id.tvBanner);
        }
    }
}
