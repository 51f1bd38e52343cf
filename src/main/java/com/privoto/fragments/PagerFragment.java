/*
 * Hosts a three-tab ViewPager (photo grid, video list, info) with a SlidingTabLayout strip. It
 * forwards selection actions to whichever of the first two tabs is current. The pager is a static
 * field, so these calls always act on the pager built most recently. Any page scroll resets the
 * activity title and clears both tabs' static selection modes. Changes in scroll state refresh the
 * counts on the info tab.
 */
package com.privoto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privoto.album.TabsAdapter;
import com.privoto.utils.SlidingTabLayout;
import com.evnoto.photo.video.gallery.pro.MainActivity;
import com.evnoto.photo.video.gallery.pro.R;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class PagerFragment extends Fragment {

    View rootView;
    /**
     * Static and overwritten by every setupPager call.
     */
    public static ViewPager pager;
    public VideoListFragment videosTab;
    TabsAdapter pagerAdapter;
    SlidingTabLayout tabLayout;
    /**
     * Used as the offscreen page limit, which covers all three tabs, so none of them is torn down
     * while the user switches between them.
     */
    int tabCount = 3;
    CharSequence[] tabTitles = {"PHOTOS", "VIDEOS", "INFO"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_tc_photo, container, false);

        setHasOptionsMenu(true);

        setupPager();
        Log.e("newactvitiy", "newactivityl" + new Random().nextInt(5));


        return rootView;
    }

    public void refreshPhotos() {
        // Each of these actions reaches the photo tab only while it (position 0) is showing; the
        // selection actions reach the videos tab (position 1) while that one is showing.
        if (pager.getCurrentItem() == 0) {
            ((PhotoGridFragment) pager.getAdapter().instantiateItem(pager, 0)).initGrid();
        }
    }

    /**
     * On the third tab (position 2) this and the other forwarding methods do nothing.
     */
    public void toggleSelection() {
        if (pager.getCurrentItem() == 0) {
            ((PhotoGridFragment) pager.getAdapter().instantiateItem(pager, 0)).toggleSelectionMode();
        } else if (pager.getCurrentItem() == 1) {
            videosTab.toggleSelection();
        }
    }

    public void hideSelected() {
        if (pager.getCurrentItem() == 0) {
            ((PhotoGridFragment) pager.getAdapter().instantiateItem(pager, 0)).hideSelected();
        } else if (pager.getCurrentItem() == 1) {
            videosTab.hideSelected();
        }
    }

    public void shareSelected() {
        if (pager.getCurrentItem() == 0) {
            ((PhotoGridFragment) pager.getAdapter().instantiateItem(pager, 0)).shareSelected();
        } else if (pager.getCurrentItem() == 1) {
            videosTab.shareSelected();
        }
    }

    public void deleteSelected() {
        if (pager.getCurrentItem() == 0) {
            ((PhotoGridFragment) pager.getAdapter().instantiateItem(pager, 0)).confirmDeleteSelected();
        } else if (pager.getCurrentItem() == 1) {
            videosTab.deleteSelected();
        }
    }

    public void moveSelected() {
        if (pager.getCurrentItem() == 0) {
            ((PhotoGridFragment) pager.getAdapter().instantiateItem(pager, 0)).pickAlbumForSelected();
        } else if (pager.getCurrentItem() == 1) {
            videosTab.moveSelected();
        }
    }

    public void setupPager() {

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        List<Fragment> fragments = new Vector<Fragment>();

        PhotoGridFragment photoTab = new PhotoGridFragment();
        fragments.add(photoTab);

        VideoListFragment vidsTab = new VideoListFragment();
        fragments.add(vidsTab);

        SyncFragment syncTab = new SyncFragment();
        fragments.add(syncTab);

        pagerAdapter = new TabsAdapter(getChildFragmentManager(), tabTitles, fragments);
        // Kept so video actions call that fragment directly instead of looking it up through
        // instantiateItem.
        videosTab = (VideoListFragment) pagerAdapter.getItem(1);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(tabCount);

        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);

        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Returns the same colour for every position, so the indicator never changes
                // colour between tabs.
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        tabLayout.setViewPager(pager);

        ViewPager.OnPageChangeListener tabScroller = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                ((MainActivity) getActivity()).resetTitle();
                PhotoGridFragment.selectionMode = false;
                VideoListFragment.selectionMode = false;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // This writes into SyncFragment's static text views, so that tab must already have
                // run bindViews. Otherwise updateCounts throws on a null view.
                SyncFragment.updateCounts();
            }
        };

        pager.addOnPageChangeListener(tabScroller);
    }

}
