package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds vertical gaps between settings rows, a larger gap where the SettingLevel changes, and
 * paints the divider drawable into those gaps.
 */
public class SectionDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int itemSpacing;
    private int sectionSpacing;

    public SectionDividerDecoration(Drawable divider, int itemSpacing, int sectionSpacing) {
        this.divider = divider;
        this.itemSpacing = itemSpacing;
        this.sectionSpacing = sectionSpacing;
    }

    /**
     * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
     * the number of pixels that the item view should be inset by, similar to padding or margin.
     * <p>
     * <p>
     * If this ItemDecoration does not affect the positioning of item views, it should set
     * all four fields of <code>outRect</code> (left, top, right, bottom) to zero
     * before returning.
     * <p>
     * <p>
     * If you need to access Adapter for additional data, you can call
     * {@link RecyclerView#getChildAdapterPosition(View)} to get the adapter position of the
     * View.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param parent  RecyclerView this ItemDecoration is decorating
     * @param state   The current state of RecyclerView.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Position is -1 while a view is being removed, so such views are treated like the first
        // row.
        if (position <= 0) {
            // first item gets the section spacing on top
            outRect.top = sectionSpacing;
            return;
        }
        // Assumes the RecyclerView's adapter is a FeatureAdapter; any other adapter throws
        // ClassCastException.
        final FeatureAdapter adapter = ((FeatureAdapter) parent.getAdapter());
        // meet new section
        if (adapter.getItem(position).getViewSection() != adapter.getItem(position - 1).getViewSection()) {
            outRect.top = sectionSpacing;
        } else {
            // item separator
            outRect.top = itemSpacing;
        }
        // Only the last adapter row gets bottom space, so the final divider has room below it.
        if (position == adapter.getItemCount() - 1){
            outRect.bottom = itemSpacing;
        }
    }

    /**
     * Draw any appropriate decorations into the Canvas supplied to the RecyclerView.
     * Any content drawn by this method will be drawn before the item views are drawn,
     * and will thus appear underneath the views.
     *
     * @param c      Canvas to draw into
     * @param parent RecyclerView this ItemDecoration is drawing into
     * @param state  The current state of RecyclerView
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Draws under the children, filling the gaps that getItemOffsets reserved.
        int childCount = parent.getChildCount();

        if (childCount <= 0) {
            return;
        }

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        RecyclerView.LayoutParams params = null;
        View child = null;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int childTop = child.getTop() - params.topMargin;
            // Paints an itemSpacing-tall strip just under the previous child's bottom, or under
            // the top padding for the first child.
            divider.setBounds(left, top, right, top + itemSpacing);
            divider.draw(c);
            // A gap taller than one itemSpacing is a section gap; a second strip is painted right
            // above the child, so e.g. a 30px gap with itemSpacing 10 gets lines at both edges and
            // is empty in the middle.
            if (childTop - top > itemSpacing) {
                divider.setBounds(left, childTop - itemSpacing, right, childTop);
                divider.draw(c);
            }
            top = child.getBottom() + params.bottomMargin;
        }
        // draw the last item's bottom line; top already holds the last child's bottom edge
        if (parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1) {
            divider.setBounds(left, top, right, top + itemSpacing);
            divider.draw(c);
        }
    }
}
