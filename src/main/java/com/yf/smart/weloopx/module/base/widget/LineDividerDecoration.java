/*
 * Draws 1 dp divider lines behind a RecyclerView's attached children: a line under every child,
 * plus a vertical line along the left edge of each child at an odd child index. The colour is a
 * resource id set through the chainable setColor.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.ui.views.birthday.DisplayUtils;
import com.yf.smart.weloopx.app.WeLoopApplication;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * A colour resource id; if it is left at 0 or not found, the lookup throws, the error is
     * printed and the paint keeps its default black.
     */
    private int color;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Paint paint = new Paint();
        try {
            paint.setColor(parent.getContext().getResources().getColor(color));
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        paint.setStrokeWidth(DisplayUtils.dpToPx(WeLoopApplication.getInstance(), 1.0F));
        int childCount = parent.getChildCount();
        for(int i=0; i < childCount; i++){
            View view = parent.getChildAt(i);
            int columnWidth = view.getWidth();
            int rowHeight = view.getHeight();
            float viewX = view.getX();
            float viewY = view.getY();

            // Children at odd indexes get a left-edge line; in a two-column grid whose first child
            // is in the left column, this separates the columns.
            if (i%2 == 1) {
                c.drawLine(viewX, viewY, viewX, viewY + rowHeight,paint);
            }
            c.drawLine(viewX, viewY+rowHeight, viewX+columnWidth,viewY+rowHeight,paint);
        }
        super.onDraw(c,parent,state);
    }

    public LineDividerDecoration setColor(int color) {
        this.color = color;
        return this;
    }
}
