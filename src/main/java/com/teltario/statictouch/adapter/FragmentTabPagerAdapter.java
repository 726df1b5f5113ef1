/*
 * Supplies a fixed list of fragments to a ViewPager together with a parallel list of tab titles.
 * The same index selects both a page and its title, and the page count comes from the fragment
 * list.
 */
package com.teltario.statictouch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * tab适配器
 */
public class FragmentTabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentTabPagerAdapter(FragmentManager fm, List<Fragment> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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

        // The count comes only from fragments, so titles must have at least as many entries or
        // this throws IndexOutOfBoundsException.
        return titles.get(position);
    }
}
