/*
 * Reserves space after each list item and paints a solid bar of the given thickness and colour in
 * it, below items in a vertical list and to the right in a horizontal one. getItemOffsets and
 * onDraw both ask hasDivider, so a bar is drawn only where room was made for it.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：在每一项之后（竖直列表在下方，水平列表在右侧）画一条指定粗细和颜色的线
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any value other than LinearLayoutManager.VERTICAL is laid out and drawn as a horizontal
     * list.
     */
    private final int orientation;
    private final int size;
    private final Paint paint;
    private boolean drawLastDivider = false;

    /**
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL
     * @param size        the line's thickness in pixels
     * @param color       the line's colour (a colour, not a resource id)
     */
    public ListDividerDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Whether the last item gets a line after it too; by default it does not.
     */
    public ListDividerDecoration setDrawLastDivider(boolean drawLastDivider) {
        this.drawLastDivider = drawLastDivider;
        return this;
    }

    /**
     * A view with no adapter position, such as one being removed, gets no bar. With 5 items,
     * positions 0 to 3 get one, and position 4 gets one only when drawLastDivider is set.
     */
    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return drawLastDivider || position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // The gap equals the bar's thickness, so the bar fills it without covering the next
            // item.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the margin and translation keeps the bar under the item while the item is
                // animated.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // Spans the list's width inside its padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                // Same placement along the horizontal axis: right edge, margin and X translation.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
