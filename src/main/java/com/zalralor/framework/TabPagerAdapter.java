/*
 * Keeps fragments and their titles in two parallel lists that only addFragment writes, always
 * together, so an index is valid in both. The pager asks for pages by position, and the title
 * lookups find a page by its text.
 */
package com.zalralor.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, each under its tab title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * TabLayout.setupWithViewPager also uses this as each tab's text.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * The fragment under exactly this title, or null.
     */
    public Fragment getFragmentByTitle(String title) {
        int position = getPositionByTitle(title);
        return position == -1 ? null : fragments.get(position);
    }

    /**
     * The position of exactly this title, or -1.
     */
    public int getPositionByTitle(String title) {
        // indexOf compares with equals and returns the first match, so with duplicate titles only
        // the earlier page is found.
        return titles.indexOf(title);
    }
}
