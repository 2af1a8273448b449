/*
 * Pager with exactly one page, a MyWatchFaceFragment; FragmentPagerAdapter calls getItem only when
 * that page's fragment is not already held by the FragmentManager.
 */
package com.yf.smart.weloopx.module.device.module.watchface.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.yf.smart.weloopx.module.device.module.watchface.ui.MyWatchFaceFragment;

public class SingleWatchfacePagerAdapter extends FragmentPagerAdapter {
    public SingleWatchfacePagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public android.app.Fragment getItem(int position) {
        return MyWatchFaceFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
