package com.yf.lib.ui.views.swiperecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of a {@link SwipeMenuRecyclerView}. Subclasses make the item view of a row and its view
 * holder; when the list has a {@link SwipeMenuCreator} that gives the row a menu, the item view is
 * put in a row that slides, and the holder is made on that row.
 */
public abstract class SwipeMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract View createItemView(ViewGroup parent, int viewType);

    /**
     * @param itemView the row made around the item view (or the item view itself when the row has
     *                 no menu); its views are found with findViewById as usual
     */
    public abstract RecyclerView.ViewHolder createViewHolder(View itemView, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        // The creator is read when a holder is created, so a creator set later only affects new
        // rows.
        SwipeMenuCreator creator = parent instanceof SwipeMenuRecyclerView
                ? ((SwipeMenuRecyclerView) parent).getSwipeMenuCreator() : null;
        if (creator != null) {
            SwipeMenu leftMenu = new SwipeMenu(SwipeMenuRecyclerView.LEFT_DIRECTION);
            SwipeMenu rightMenu = new SwipeMenu(SwipeMenuRecyclerView.RIGHT_DIRECTION);
            // Called once per new holder, not on rebinding, so a row keeps its buttons across
            // positions.
            creator.onCreateMenu(leftMenu, rightMenu, viewType);
            // A row with no buttons keeps its plain item view and gets no swipe handling.
            if (leftMenu.hasMenuItems() || rightMenu.hasMenuItems()) {
                itemView = new SwipeMenuLayout(parent.getContext(), itemView, leftMenu, rightMenu);
            }
        }
        return createViewHolder(itemView, viewType);
    }

    /**
     * A row shown again for other data starts closed.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The jump has no animation, so a recycled row is not seen sliding shut under new data.
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).closeMenuNow();
        }
    }
}
