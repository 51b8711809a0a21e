/*
 * Feeds a ViewPager from two caller-owned lists held by reference: position i selects
 * fragments.get(i) as the page and titles.get(i) as its tab label.
 */
package com.lansavio.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 可动态改变标题的pager适配器
 */

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<CharSequence> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // A null fragment list shows no pages, because getCount then reports 0.
        if (fragments == null) {
            return null;
        } else {
            return fragments.get(position);
        }
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        } else {
            return fragments.size();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null or empty titles fall back to the base adapter's title; otherwise titles needs an
        // entry for every page position.
        if (titles == null || titles.size() == 0) {
            return super.getPageTitle(position);
        } else {
            return titles.get(position);
        }
    }

}
