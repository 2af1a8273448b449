package com.yf.lib.ui.views.swiperecyclerview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown on one side of a row when it is swiped, first button nearest the row.
 */
public class SwipeMenu {

    /**
     * LEFT_DIRECTION or RIGHT_DIRECTION. It is passed to the click listener and decides the order
     * of the buttons.
     */
    private final int direction;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int direction) {
        this.direction = direction;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    int getDirection() {
        return direction;
    }

    /**
     * The live list, in the order of addMenuItem calls.
     */
    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    boolean hasMenuItems() {
        return !items.isEmpty();
    }
}
