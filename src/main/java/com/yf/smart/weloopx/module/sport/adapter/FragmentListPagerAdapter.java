/*
 * Serves a fixed list of framework Fragments to a ViewPager through FragmentPagerAdapter, with
 * guards so that a null list reads as zero pages.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        // A null list or an index at or past the end returns null instead of throwing; while
        // getCount is correct, the pager never asks for those.
        if (fragments != null) {
            if (i < fragments.size()) {
                return fragments.get(i);
            }

        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 pages.
        if (fragments != null) {
            if (fragments.size() > 0) {
                return fragments.size();
            }
        }
        return 0;
    }
}
