package com.yf.lib.ui.views.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel
 */
public interface WheelAdapter {
    /**
     * 滚轮项个数
     *
     * @return 项个数
     */
    int getCount();

    /**
     * 获取指定条目索引的item
     *
     * @param index       条目索引
     * @param cachedView  如果复用了，这里是可重用view对象，null，可通过inflate新建一个
     * @param parent      The parent that this view will eventually be attached to
     * @return 可用的view
     */
    View getView(int index, View cachedView, ViewGroup parent);

    /**
     * 获取不带条目索引的view
     *
     * @param cachedView  null or cached view
     * @param parent      parent
     * @return view
     */
    View getDropDownView(View cachedView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
