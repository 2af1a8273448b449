/*
 * Builds one StatisticsItemFragment per pager page, using the type and page count set through
 * update, and turns each page position into the offset that fragment is created with. Because
 * getItemPosition always returns POSITION_NONE, every page is rebuilt after update, so the pages
 * pick up the new type.
 */
package com.yf.smart.weloopx.module.statistic.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.statistic.fragment.StatisticsItemFragment;

public class StatisticsPagerAdapter extends FragmentStatePagerAdapter {
    private int count = 0;
    private int lastIndex = 0;
    private StatisticsType statisticsType = StatisticsType.MOTION_WEEK;

    public StatisticsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void update(StatisticsType type, int windowCount) {
        this.statisticsType = type;
        this.count = windowCount;
        // Cached for toOffset. With a count of 0 it becomes -1.
        lastIndex = count - 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        int offset = toOffset(position);
        return StatisticsItemFragment.newInstance(offset, statisticsType);
    }

    // 首尾两页的偏移量为1，其余页面按位置换算为偏移量
    public int toOffset(int position) {
        if (position == lastIndex || position == 0) {
            return 1;
        } else {
            // For a count of 5, positions 1, 2 and 3 give -2, -1 and 0. So the page just before
            // the last gets 0, and earlier pages get more negative offsets.
            return -getCount() + position + 2;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces all fragments to be recreated on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
