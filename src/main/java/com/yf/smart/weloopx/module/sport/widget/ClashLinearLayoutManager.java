package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * Linear layout manager whose vertical scrolling is off, so the list never scrolls vertically by
 * itself and leaves vertical drags to its parent.
 */
public class ClashLinearLayoutManager extends LinearLayoutManager{

    private boolean verticalScrollEnabled = false;

    public ClashLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * @param orientation   Layout orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public ClashLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ClashLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Always false here, since verticalScrollEnabled is never set anywhere in this class.
     */
    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled;
    }
}
