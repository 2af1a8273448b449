/*
 * ViewPager whose paging can be switched off. setCanScroll(false) sets scrollLocked, and canScroll
 * then reports every child as scrollable. The pager then leaves drags to its children instead of
 * turning pages.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class SportViewPager extends ViewPager{

    private boolean scrollLocked;

    public SportViewPager(Context context) {
        super(context);
    }

    public SportViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true tells ViewPager that a child can scroll by dx, so the pager does not take
     * over the drag.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return isScrollLocked()||super.canScroll(v, checkV, dx, x, y);
    }

    public boolean isScrollLocked() {
        return scrollLocked;
    }

    /**
     * 设置是否能滚动
     * @param canScroll     true表示能滚动，false表示不能滚动
     */
    public void setCanScroll(boolean canScroll) {
        // Stored inverted: the field means locked, the argument means allowed.
        this.scrollLocked = !canScroll;
    }
}
