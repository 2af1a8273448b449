/*
 * Abstract adapter that a tab indicator reads per-tab indicator and divider colours from, plus a
 * hook for binding each tab view; the count, item and id methods are final and fixed.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 分段颜色适配器
 */
public abstract class SegmentColorAdapter extends BaseAdapter {
    // 外部接口

    @Override
    public final int getCount() {
        // Final, so subclasses cannot supply a count through this adapter.
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }


    public abstract int getColor(int position);

    public abstract int getSeparatorColor(int position);

    public abstract void bindView(int position, View view, boolean isForeground);
}
