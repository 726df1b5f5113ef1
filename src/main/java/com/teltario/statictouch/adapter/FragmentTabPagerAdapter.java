package com.teltario.statictouch.adapter;

import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.v;

import java.util.List;

/**
 * tab适配器
 */
public class FragmentTabPagerAdapter extends v {

    /**
     * fragments and titles are index-paired: each position reads both lists. titles must therefore
     * be at least as long as fragments, or the title lookup throws.
     */
    private List<m> fragments;
    private List<String> titles;

    public FragmentTabPagerAdapter(r fm, List<m> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public m a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {

        return titles.get(position);
    }
}
