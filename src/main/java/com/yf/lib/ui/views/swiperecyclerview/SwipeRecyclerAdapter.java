package com.yf.lib.ui.views.swiperecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link SwipeMenuAdapter} whose subclasses make the holder in createItemHolder.
 */
public abstract class SwipeRecyclerAdapter extends SwipeMenuAdapter {

    public abstract RecyclerView.ViewHolder createItemHolder(View itemView, int viewType);

    /**
     * Every holder comes from createItemHolder, with the view type passed on unchanged.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return createItemHolder(itemView, viewType);
    }
}
