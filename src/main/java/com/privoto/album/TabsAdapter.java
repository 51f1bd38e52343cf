/*
 * FragmentPagerAdapter that maps each tab position, by the same index, to a fragment from the
 * caller's list and a title from its array.
 */
package com.privoto.album;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main screen's tabs; getItem hands back the caller's own fragment instances.
 */
public class TabsAdapter extends FragmentPagerAdapter {
    CharSequence[] titles;
    /**
     * The tab count comes from this list, so titles needs an entry for every fragment position.
     */
    List<Fragment> fragments;

    public TabsAdapter(FragmentManager fm, CharSequence[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
