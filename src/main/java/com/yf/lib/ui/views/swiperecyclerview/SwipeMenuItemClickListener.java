package com.yf.lib.ui.views.swiperecyclerview;

/**
 * Hears the clicks on menu buttons of a {@link SwipeMenuRecyclerView}.
 */
public interface SwipeMenuItemClickListener {

    /**
     * @param menuBridge      closes the menu
     * @param adapterPosition the row's position in the adapter
     * @param menuPosition    the button's index in its menu
     * @param direction       {@link SwipeMenuRecyclerView#LEFT_DIRECTION} or
     *                        {@link SwipeMenuRecyclerView#RIGHT_DIRECTION}
     */
    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction);
}
