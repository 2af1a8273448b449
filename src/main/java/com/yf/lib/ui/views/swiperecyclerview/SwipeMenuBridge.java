package com.yf.lib.ui.views.swiperecyclerview;

/**
 * Handed to a {@link SwipeMenuItemClickListener} with a click: the row whose menu was clicked.
 */
public class SwipeMenuBridge {

    /**
     * The row layout, which RecyclerView may later reuse for another position.
     */
    private final SwipeMenuLayout layout;

    SwipeMenuBridge(SwipeMenuLayout layout) {
        this.layout = layout;
    }

    /**
     * Slides the row's menu shut.
     */
    public void closeMenu() {
        layout.smoothCloseMenu();
    }
}
