package com.yf.numberpicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel that picks one of its adapter's items. The current item sits in the middle,
 * with visibleItems rows shown in all; dragging or flinging turns the wheel and it settles on the
 * nearest item, and a tap on a row above or below the middle turns that row to the middle.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    // height of one row, taken from the first item view; 0 until the items are measured
    private int itemHeight = 0;
    private boolean cyclic = false;

    private WheelViewAdapter viewAdapter;
    private final WheelRecycler recycler = new WheelRecycler(this);
    // the item views around the current item, drawn by this view; not a child view
    private LinearLayout itemsLayout;
    // adapter index of the first view in itemsLayout (may be below 0 or past the end)
    private int firstItem;

    private WheelScroller scroller;
    private boolean isScrollingPerformed;
    // how far the items are moved down from where the current item is centred
    private int scrollingOffset;

    private final Paint centerPaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollStateListener> scrollingListeners = new LinkedList<OnWheelScrollStateListener>();
    private final List<OnWheelScrolledListener> scrolledListeners = new LinkedList<OnWheelScrolledListener>();

    /**
     * When the data changes, the current item is moved back into range. Without this, a shorter
     * list would leave it past the end. The changing listeners are not told.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            if (count > 0) {
                currentItem = cyclic ? wrap(currentItem, count) : Math.min(currentItem, count - 1);
            }
            invalidateItems();
        }

        @Override
        public void onInvalidated() {
            invalidateItems();
        }
    };

    private final WheelScroller.WheelScrollListener scrollListener = new WheelScroller.WheelScrollListener() {
        @Override
        public void onScroll2(int distance) {
            doScroll(distance);
        }

        @Override
        public void onStart() {
            // Set here so that ACTION_UP in onTouchEvent treats this gesture as a drag, not a tap.
            isScrollingPerformed = true;
            for (OnWheelScrollStateListener listener : scrollingListeners) {
                listener.onScrollingStarted(WheelView.this);
            }
        }

        @Override
        public void onStop() {
            // Finished is reported only after started was, so listeners always get the two in
            // pairs.
            if (isScrollingPerformed) {
                for (OnWheelScrollStateListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
                isScrollingPerformed = false;
            }
            // Once stopped, the wheel rests with the current item centred.
            scrollingOffset = 0;
            invalidate();
        }

        @Override
        public void onJustify() {
            // turns back the part of a row the wheel stopped on
            if (Math.abs(scrollingOffset) > 1) {
                scroller.startScroll(scrollingOffset, 0);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new WheelScroller(getContext(), scrollListener);
        centerPaint.setColor(0x1A000000);
        centerPaint.setStyle(Paint.Style.FILL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Replaces the items. The current item is kept, moved into the new adapter's range.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Cleared so that the next measure takes the row height from the new adapter's first item.
        itemHeight = 0;
        int count = getItemsCount();
        if (count > 0) {
            // Clamped or wrapped silently; the changing listeners hear nothing of this move.
            currentItem = cyclic ? wrap(currentItem, count) : Math.min(currentItem, count - 1);
        }
        invalidateItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollStateListener listener) {
        scrollingListeners.add(listener);
    }

    public void addScrolledListener(OnWheelScrolledListener listener) {
        scrolledListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the wheel to the item at once. An index out of range is moved to the nearest item
     * (wrapped on a cyclic wheel); before an adapter is set the index is kept for it. The changing
     * listeners hear of every change.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count > 0) {
            // On a cyclic wheel with 10 items, -1 becomes 9 and 12 becomes 2. Otherwise the index
            // is clamped to 0..9.
            index = cyclic ? wrap(index, count) : Math.max(0, Math.min(index, count - 1));
        } else {
            // With no items the index is kept, apart from negatives, which become 0.
            // setViewAdapter clamps it later.
            index = Math.max(0, index);
        }
        // Setting the item the wheel already shows does not notify the changing listeners.
        if (index == currentItem) {
            return;
        }
        // Drops any part-row offset so the new item is drawn centred.
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidateItems();
    }

    public int getItemHeight() {
        // Until the items are measured, an even share of the view is used: a height of 250 with 5
        // visible rows gives 50.
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (getHeight() > 0 && visibleItems > 0) {
            return getHeight() / visibleItems;
        }
        return 0;
    }

    /**
     * Shades the row of the current item.
     */
    public void drawCenterRect(Canvas canvas) {
        int center = getHeight() / 2;
        int half = getItemHeight() / 2;
        canvas.drawRect(0, center - half, getWidth(), center + half, centerPaint);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Java's % keeps the sign of the dividend, hence the second modulo. wrap(-1, 5) is 4 and
     * wrap(7, 5) is 2. The count must be above 0.
     */
    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * All item views and cached views are dropped, so buildItems asks the adapter for every view
     * again.
     */
    private void invalidateItems() {
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
        }
        recycler.clearAll();
        requestLayout();
        invalidate();
    }

    /**
     * Moves the items by distance pixels (down when positive). Each half row passed makes the next
     * row the current one; past the first or last row the wheel goes at most one row further.
     */
    private void doScroll(int distance) {
        int count = getItemsCount();
        int height = getItemHeight();
        // With no items, or before any row height is known, the scroll is ignored.
        if (count == 0 || height == 0) {
            return;
        }
        scrollingOffset += distance;
        for (OnWheelScrolledListener listener : scrolledListeners) {
            listener.onScroll(this, distance);
        }
        int item = currentItem;
        // Each half row passed moves one item. With rows of 40, an offset of 50 makes the item
        // above current and leaves 10. A non-cyclic wheel stops at the first item.
        while (scrollingOffset > height / 2 && (cyclic || item > 0)) {
            item--;
            scrollingOffset -= height;
        }
        // The same in the other direction, stopping at the last item on a non-cyclic wheel.
        while (scrollingOffset < -height / 2 && (cyclic || item < count - 1)) {
            item++;
            scrollingOffset += height;
        }
        // At either end the wheel goes at most one row past the last item, and the fling is
        // stopped there.
        if (!cyclic && Math.abs(scrollingOffset) > height) {
            scrollingOffset = scrollingOffset > 0 ? height : -height;
            scroller.stopScroll();
        }
        if (cyclic) {
            // Cyclic scrolling can run below 0 or past the end, so it is wrapped back into range.
            item = wrap(item, count);
        }
        if (item != currentItem) {
            changeCurrentItem(item);
        }
        invalidate();
    }

    /**
     * Makes itemsLayout hold the views from two rows above the visible ones to two rows below,
     * reusing the views still in range.
     *
     * @return whether the views changed
     */
    private boolean buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // With 5 visible rows and current item 10, half is 4, so the range holds the nine rows
        // from 6 to 14.
        int half = visibleItems / 2 + 2;
        ValueRange range = new ValueRange(currentItem - half, half * 2 + 1);
        int oldFirst = firstItem;
        int oldCount = itemsLayout.getChildCount();
        // The views still in range are kept, and firstItem follows the first kept view.
        firstItem = recycler.recycleItems(itemsLayout, firstItem, range);
        // When nothing was kept, filling starts from the top of the range.
        if (itemsLayout.getChildCount() == 0) {
            firstItem = range.getMinValue();
        }
        while (firstItem > range.getMinValue()) {
            firstItem--;
            // New rows above the kept ones go in at position 0, so the views stay in adapter
            // order.
            itemsLayout.addView(makeItemView(firstItem), 0);
        }
        while (firstItem + itemsLayout.getChildCount() <= range.getMaxValue()) {
            itemsLayout.addView(makeItemView(firstItem + itemsLayout.getChildCount()));
        }
        // A change tells onDraw to measure and lay the views out again.
        return firstItem != oldFirst || itemsLayout.getChildCount() != oldCount;
    }

    private View makeItemView(int index) {
        int count = getItemsCount();
        // Callers build items only when the count is above 0, so wrap never divides by zero here.
        // A cyclic wheel maps any index onto a real item.
        if (cyclic || (index >= 0 && index < count)) {
            return viewAdapter.getItemView(wrap(index, count), recycler.getCachedItem(), itemsLayout);
        }
        View cached = recycler.getEmptyItem();
        View empty = viewAdapter.getEmptyItem(cached, itemsLayout);
        // When the adapter gives no empty view, a cached EmptyItem is reused, or a new one is
        // made.
        if (empty == null) {
            empty = cached instanceof EmptyItem ? cached : new EmptyItem(getContext());
        }
        return empty;
    }

    /**
     * Measures the item views at the given width; the first item view gives the row height.
     */
    private void measureItems(int width) {
        // The width is fixed and the height unbounded, so every row takes its natural height.
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        itemsLayout.measure(widthSpec, heightSpec);
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            // EmptyItems are skipped because their height is itemHeight itself. Only the first
            // real item sets the row height.
            if (!(child instanceof EmptyItem)) {
                int height = child.getMeasuredHeight();
                if (height > 0 && height != itemHeight) {
                    itemHeight = height;
                    // Measured again so the EmptyItems take the new row height.
                    itemsLayout.measure(widthSpec, heightSpec);
                }
                break;
            }
        }
    }

    private void layoutItems() {
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int padding = getPaddingLeft() + getPaddingRight();

        boolean hasItems = getItemsCount() > 0;
        if (hasItems) {
            buildItems();
        }
        int width;
        // With an exact width, or nothing to measure, the given size is used. An unspecified width
        // falls back to the minimum width.
        if (widthMode == MeasureSpec.EXACTLY || !hasItems) {
            width = widthMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : widthSize;
        } else {
            // The items are measured without limits to find the width they would like.
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(itemsLayout.getMeasuredWidth() + padding, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        if (hasItems) {
            // Measuring again at the final width also sets itemHeight, which the height below
            // needs.
            measureItems(width - padding);
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Room for visibleItems rows: rows of 40 with 5 visible give 200 plus the vertical
            // padding.
            height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (itemsLayout != null && getItemsCount() > 0) {
            measureItems(right - left - getPaddingLeft() - getPaddingRight());
            layoutItems();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() > 0) {
            // After a scroll changes the current item, the views are rebuilt. A zero width means
            // they have not been laid out since being built.
            if (buildItems() || itemsLayout.getWidth() == 0) {
                measureItems(getWidth() - getPaddingLeft() - getPaddingRight());
                layoutItems();
            }
            drawItems(canvas);
        }
        // The centre row is shaded even when there are no items.
        drawCenterRect(canvas);
    }

    private void drawItems(Canvas canvas) {
        int height = getItemHeight();
        // the current item's row is centred, then moved by the scrolling offset
        int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
        canvas.save();
        canvas.translate(getPaddingLeft(), -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel consumes all touches without moving.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                int height = getItemHeight();
                // Only a tap counts here. Once the scroller has started, the gesture is a drag.
                if (!isScrollingPerformed && height > 0) {
                    int distance = (int) event.getY() - getHeight() / 2;
                    // Rounds to the nearest row, away from the middle: with rows of 40 in a view
                    // of 200, a tap at y=170 gives a distance of 70, and (70+20)/40 is 2 rows
                    // down.
                    int rows = (distance + (distance > 0 ? height / 2 : -height / 2)) / height;
                    int target = currentItem + rows;
                    // On a non-cyclic wheel, taps on the empty rows past either end do nothing.
                    if (rows != 0 && (cyclic || (target >= 0 && target < getItemsCount()))) {
                        scroller.startScroll(rows * height - scrollingOffset, 0);
                    }
                }
                break;
            default:
                break;
        }
        // The scroller sees every event, taps included, to track drags and flings.
        return scroller.onTouchEvent(event);
    }

    /**
     * Blank row above the first and below the last item when the adapter gives no empty item.
     */
    private class EmptyItem extends View {

        EmptyItem(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Blank rows are one row high so the real rows line up. They have no height until
            // itemHeight is known.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), itemHeight);
        }
    }
}
