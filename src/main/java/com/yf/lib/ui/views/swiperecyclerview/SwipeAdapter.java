/*
 * Gives SwipeMenuAdapter's two creation steps content-named hooks: onCreateContentView makes the
 * item view, and onCreateContentHolder gets the swipe row wrapping that view when the row has a
 * menu.
 */
package com.yf.lib.ui.views.swiperecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link SwipeMenuAdapter} whose subclasses name the item view the row's content.
 */
public abstract class SwipeAdapter extends SwipeMenuAdapter {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateContentHolder(View itemView, int viewType);

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return onCreateContentView(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return onCreateContentHolder(itemView, viewType);
    }
}
