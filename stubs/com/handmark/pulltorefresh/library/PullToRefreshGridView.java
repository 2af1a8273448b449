// Stand-in for the pull-to-refresh library's PullToRefreshGridView: a GridView (taking the
// element's grid attributes) that can be pulled from its top or bottom.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        gridView.setId(View.NO_ID);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView grid = getRefreshableView();
        ListAdapter adapter = grid.getAdapter();
        if (adapter == null || adapter.isEmpty() || grid.getChildCount() == 0) {
            return true;
        }
        return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView grid = getRefreshableView();
        ListAdapter adapter = grid.getAdapter();
        if (adapter == null || adapter.isEmpty() || grid.getChildCount() == 0) {
            return true;
        }
        View last = grid.getChildAt(grid.getChildCount() - 1);
        return grid.getLastVisiblePosition() == adapter.getCount() - 1
                && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
