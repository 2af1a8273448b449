package com.yf.lib.ui.views.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a {@link StickyListHeadersListView}: rows with the same header id form a section,
 * shown under one header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * @param convertView a header view to reuse, or null
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Neighbouring positions with equal ids share a section; a change of id starts a new one.
     */
    long getHeaderId(int position);
}
