/*
 * Builds the watch face category pages for a pager; FragmentPagerAdapter asks getItem for a new
 * fragment only when the page at that position is not already held by the FragmentManager.
 */
package com.yf.smart.weloopx.module.device.module.watchface.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.yf.smart.weloopx.module.device.module.watchface.activity.WatchfaceActivity;
import com.yf.smart.weloopx.module.device.module.watchface.ui.WatchFaceFragment;

/**
 * One watch face page per entry of WatchfaceActivity.tabTitles; the page's position is the
 * fragment's category.
 */
public class WatchfacePagerAdapter extends FragmentPagerAdapter {
    public WatchfacePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public android.app.Fragment getItem(int position) {
        return WatchFaceFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Adding or removing a tab title changes the page count with no change needed here.
        return WatchfaceActivity.tabTitles.length;
    }
}
