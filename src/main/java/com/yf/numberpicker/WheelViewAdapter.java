package com.yf.numberpicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.ui.views.wheel.adapter.WheelAdapter;

/**
 * Gives a {@link WheelView} its items. This is the library's wheel adapter under the picker's
 * names: getItemsCount is getCount, getItemView is getView and getEmptyItem is getDropDownView.
 */
public interface WheelViewAdapter extends WheelAdapter {

    /**
     * A count of 0 leaves the wheel empty: it builds no item views and ignores touches.
     */
    int getItemsCount();

    /**
     * @param cachedView a view to reuse, or null
     */
    View getItemView(int index, View cachedView, ViewGroup parent);

    /**
     * @return the view shown above the first and below the last item, or null for a blank space
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    @Override
    void registerDataSetObserver(DataSetObserver observer);

    @Override
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * These defaults route the library adapter's calls to the picker-named methods, so
     * implementors write only the latter.
     */
    @Override
    default int getCount() {
        return getItemsCount();
    }

    @Override
    default View getView(int index, View cachedView, ViewGroup parent) {
        return getItemView(index, cachedView, parent);
    }

    @Override
    default View getDropDownView(View cachedView, ViewGroup parent) {
        return getEmptyItem(cachedView, parent);
    }
}
