/*
 * Wraps the sticky adapter in an inner adapter whose rows stack the section header, on a section's
 * first row only, above the adapter's item view. After the list draws its children, dispatchDraw
 * draws one more header on top at the padded top edge, built from the adapter for the first
 * visible row. That header is kept in pinnedHeader and rebuilt only when the section or the width
 * changes. When the next visible row starts a new section and climbs under the pinned header, the
 * header is drawn shifted up by the overlap.
 */
package com.yf.lib.ui.views.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView of sections: the first row of each section shows its header above the row, and the
 * header of the section at the top stays pinned to the top while its rows scroll under it, until
 * the next section's header pushes it away. Positions (clicks, setSelection) are the adapter's
 * positions after the list's header views, as in a plain ListView.
 */
public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapter stickyAdapter;
    /**
     * Reused between frames; null makes the next draw build it again.
     */
    private View pinnedHeader;
    private long pinnedHeaderId;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the sticky adapter for dispatchDraw and startsSection, and hands the list a wrapper;
     * dropping pinnedHeader makes the next draw build one from the new adapter.
     */
    public void setAdapter(StickyListHeadersAdapter adapter) {
        stickyAdapter = adapter;
        pinnedHeader = null;
        super.setAdapter(adapter == null ? null : new SectionAdapter(adapter));
    }

    StickyListHeadersAdapter getStickyAdapter() {
        return stickyAdapter;
    }

    /**
     * Row 0 always starts a section; equal header ids on rows that are not adjacent make separate
     * sections, each with its own header.
     */
    private boolean startsSection(int position) {
        return position == 0
                || stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickyAdapter == null || getChildCount() == 0) {
            return;
        }
        // Removes the list's own header views from the count; while they are on screen this is
        // negative and nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= stickyAdapter.getCount()) {
            return;
        }
        long headerId = stickyAdapter.getHeaderId(first);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The old view goes back to the adapter to be reused.
        if (pinnedHeader == null || headerId != pinnedHeaderId || pinnedHeader.getWidth() != width) {
            pinnedHeader = stickyAdapter.getHeaderView(first, pinnedHeader, this);
            pinnedHeaderId = headerId;
            ViewGroup.LayoutParams params = pinnedHeader.getLayoutParams();
            // A fixed positive height in the header's layout params is kept exactly; otherwise the
            // header takes its content's height.
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            // Laid out at the origin; the canvas translation below places it.
            pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
        }
        int headerHeight = pinnedHeader.getHeight();
        // the next section's first row pushes the pinned header up
        int offset = 0;
        // Child 1 is adapter row first + 1, so it pushes only when that row starts a new section.
        if (first + 1 < stickyAdapter.getCount() && startsSection(first + 1) && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop() - getPaddingTop();
            // E.g. a 40 px header with that row's top at 25 px gives offset -15, so the header's
            // bottom meets the row's top.
            if (nextTop < headerHeight) {
                offset = nextTop - headerHeight;
            }
        }
        canvas.save();
        // The clip hides whatever part of the header is pushed above the top padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Shows each row of the sticky adapter in a {@link SectionRow}, with the section's header
     * above the first row of a section.
     */
    private class SectionAdapter extends BaseAdapter {

        private final StickyListHeadersAdapter adapter;

        SectionAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the sticky adapter, so its change notices reach the list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row hands its old header and item back to the adapter as views to reuse.
            SectionRow row = convertView instanceof SectionRow
                    ? (SectionRow) convertView : new SectionRow(parent.getContext());
            View item = adapter.getView(position, row.item, row);
            View header = null;
            // Rows inside a section get no header but keep the old one in the field for later
            // reuse.
            if (startsSection(position)) {
                header = adapter.getHeaderView(position, row.header, row);
            }
            row.bind(header, item);
            return row;
        }
    }

    /**
     * One list row: the section header (when the row starts a section) above the adapter's view.
     */
    private static class SectionRow extends LinearLayout {

        View header;
        View item;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void bind(View header, View item) {
            // A recycled row may hold a header it no longer needs, or views the adapter replaced.
            removeAllViews();
            if (header != null) {
                this.header = header;
                addView(header);
            }
            this.item = item;
            addView(item);
        }
    }
}
