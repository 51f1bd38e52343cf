/*
 * Info tab. It shows photo, video and album counts taken from static fields on MainActivity, plus
 * a list of banners fetched over HTTP. The count views are static so that PagerFragment can
 * refresh them through updateCounts without holding this fragment. Each onCreateView rebinds them
 * and starts a banner fetch. Returning to the screen rescans and refreshes the counts. Banners
 * come from an OkHttp call on a worker thread and are parsed and bound on the UI thread.
 */
package com.privoto.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privoto.album.BannerAdapter;
import com.evnoto.photo.video.gallery.pro.MainActivity;
import com.evnoto.photo.video.gallery.pro.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncFragment extends Fragment {

    View rootView;

    /**
     * One client per fragment instance, used only by loadBanners.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    static TextView imageCountView;
    static TextView videoCountView;
    static TextView albumCountView;

    /**
     * Appending to a string makes setText take text. An int on its own would pick the resource-id
     * overload. The views must be bound first.
     */
    static void updateCounts() {
        imageCountView.setText(MainActivity.photoCount + "");
        albumCountView.setText(MainActivity.albumCount + "");
        videoCountView.setText(MainActivity.videoCount + "");
    }

    private void loadBanners() {
        // Takes the base URL from the "banner_url" default preference, or the built-in default
        // when unset. It then appends the action and this app's package name as query parameters.
        Request request = new Request.Builder()
                .url(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("banner_url", "https://banners.example/api/webservice.php")
                        + "?action=getBanners&package=" + getActivity().getPackageName())
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, and the banner list stays empty.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-success status closes the response and throws before any UI work, so no
                // banners are shown.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response.body().toString());
                }

                // The body is read here, off the main thread; a detached fragment drops it.
                final String body = response.body().string();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects an object with a "data" array of objects, for example
                            // {"data":[{...},{...}]} giving two banner rows. Any missing key or
                            // malformed entry is logged, and nothing is bound.
                            JSONObject resObj = new JSONObject(body);

                            JSONArray items = resObj.getJSONArray("data");
                            List<JSONObject> bannerItems = new ArrayList<JSONObject>();

                            for (int i = 0; i < items.length(); i++) {
                                bannerItems.add(items.getJSONObject(i));
                            }

                            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.app_list);
                            recyclerView.setHasFixedSize(false);

                            LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(verticalLayoutmanager);
                            // Turns off nested scrolling for this list.
                            recyclerView.setNestedScrollingEnabled(false);
                            recyclerView.setAdapter(new BannerAdapter(getActivity(), bannerItems));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tc_sync, container, false);
        setHasOptionsMenu(true);
        bindViews();

        // Runs on every view creation, so recreating the tab fetches the banners again.
        loadBanners();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_hide).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_album).setVisible(false);
        menu.findItem(R.id.menu_selectall).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_twocolums).setVisible(false);
        menu.findItem(R.id.menu_threecolums).setVisible(false);
        menu.findItem(R.id.menu_sort).setVisible(false);
        menu.findItem(R.id.menu_hidden).setVisible(false);
        menu.findItem(R.id.menu_setting).setVisible(true);
        menu.findItem(R.id.action_add_folder).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    public void bindViews() {
        // These static fields are shared with updateCounts and point at the views of the most
        // recently created instance.
        imageCountView = (TextView) rootView.findViewById(R.id.img_count);
        videoCountView = (TextView) rootView.findViewById(R.id.video_count);
        albumCountView = (TextView) rootView.findViewById(R.id.album_count);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume rescans through MainActivity before the static counts are written into the
        // views.
        MainActivity.scanAlbums(getActivity());
        updateCounts();
    }
}
