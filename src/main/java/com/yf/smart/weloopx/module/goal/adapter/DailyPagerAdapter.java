/*
 * Pages through one DailyFragment per registered day, deriving each page's date from the register
 * date and the position with DateHelper.formatDate. The page count and the dates are both read
 * from UserManager. notifyDataSetChanged re-reads the count before the pager rebuilds.
 */
package com.yf.smart.weloopx.module.goal.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.goal.fragment.DailyFragment;
import com.yf.smart.weloopx.util.DateHelper;

public class DailyPagerAdapter extends FragmentStatePagerAdapter {

    private int dayCount;

    public DailyPagerAdapter(FragmentManager fm) {
        super(fm);
        refreshCount();
    }

    @Override
    public Fragment getItem(int position) {

        String happenDate = DateHelper.formatDate(UserManager.getInstance().getRegisterDate(), position);

        return DailyFragment.newInstance(happenDate);
    }

    public String getHappenDate(int position) {

        String happenDate = DateHelper.formatDate(UserManager.getInstance().getRegisterDate(), position);

        return happenDate;
    }

    @Override
    public int getCount() {
        return dayCount;
    }

    @Override
    public void notifyDataSetChanged() {
        refreshCount();
        super.notifyDataSetChanged();

    }

    private void refreshCount() {

        // The page count is taken from getRegisterDays(); the page count and the dates are both
        // derived from UserManager state.
        int newCount = UserManager.getInstance().getRegisterDays();
        if (newCount != dayCount) {

            Logger.info("DailyFragmentAdapter", " count = " + dayCount + " newCount = " + newCount);

            dayCount = newCount;

        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment restored from saved state rather than one from
        // getItem, so the date is set again here on every instantiate.
        DailyFragment fragment = (DailyFragment) super.instantiateItem(container, position);

        String happenDate = DateHelper.formatDate(UserManager.getInstance().getRegisterDate(), position);
        Logger.info("DailyFragmentAdapter", " happenDate = " + happenDate);

        fragment.setHappenDate(happenDate);

        return fragment;
    }

    /**
     * Returning POSITION_NONE makes the pager discard and re-create every page on
     * notifyDataSetChanged, so a changed register date reaches all pages.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
