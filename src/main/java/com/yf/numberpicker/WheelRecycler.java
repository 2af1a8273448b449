package com.yf.numberpicker;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 */
public class WheelRecycler {
    private WheelView wheel;
    private List<View> cachedViews;
    private List<View> emptyViews;

    /**
     * Constructor
     * @param wheel the wheel view to store rattling items
     */
    public WheelRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Recycle items out of specified range
     * @param container the wheel linear layout
     * @param firstItem first item number
     * @param range items range
     * @return the first item number
     */
    public int recycleItems(LinearLayout container, int firstItem, ValueRange range) {
        int index = firstItem;
        // i advances only past kept children, because removing a child shifts the later ones down.
        // index keeps counting the item number of each child.
        for (int i = 0; i < container.getChildCount();) {
            if (!range.contains(index)) {
                recycleView(container.getChildAt(i), index);
                container.removeViewAt(i);
                // Only leading removals move the first item. For example, firstItem 5 with the
                // range starting at 7 drops the 5 and 6 children and returns 7.
                if (i == 0) { // first item
                    firstItem++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return firstItem;
    }

    /**
     * Gets item view
     * @return the cached view
     */
    public View getCachedItem() {
        return pollFirst(cachedViews);
    }

    /**
     * Gets empty item view
     * @return the cached empty view
     */
    public View getEmptyItem() {
        return pollFirst(emptyViews);
    }

    /**
     * Clears all views
     */
    public void clearAll() {
        // Lists are emptied, not discarded.
        if (cachedViews != null) {
            cachedViews.clear();
        }
        if (emptyViews != null) {
            emptyViews.clear();
        }
    }

    /**
     * Adds view to specified cache. Creates a cache list if it is null.
     * @param view the view to add
     * @param cache the cache list
     * @return the cache list
     */
    private List<View> addToList(View view, List<View> cache) {
        // Caches are created lazily, so the caller must store the returned list.
        if (cache == null) {
            cache = new LinkedList<View>();
        }

        cache.add(view);
        return cache;
    }

    /**
     * Adds view to cache. Determines view type (item view or empty one) by index.
     * @param view the view to be cached
     * @param index the index of view
     */
    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();

        // In a non-cyclic wheel, positions outside the adapter's items go to the empty cache. In a
        // cyclic wheel, every position goes to the item cache.
        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
            // empty view
            emptyViews = addToList(view, emptyViews);
        } else {
            while (index < 0) {
                index = count + index;
            }
            index %= count;
            cachedViews = addToList(view, cachedViews);
        }
    }

    /**
     * Removes view from list and return it
     * @param list the list
     * @return the first view or null
     */
    private View pollFirst(List<View> list) {
        // FIFO: the oldest cached view is reused first. Returns null for a missing or empty cache.
        if (list != null && list.size() > 0) {
            View view = list.get(0);
            list.remove(0);
            return view;
        }

        return null;
    }
}
