package com.yf.lib.ui.views.swiperecyclerview;

/**
 * Fills the menus of each new row of a {@link SwipeMenuRecyclerView}.
 */
public interface SwipeMenuCreator {

    /**
     * @param leftMenu  shown when the row is swiped to the right
     * @param rightMenu shown when the row is swiped to the left
     * @param viewType  the adapter's view type of the row
     */
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
