package com.yf.lib.ui.views.swiperecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A RecyclerView whose rows slide sideways to show buttons. The menus of each row come from the
 * {@link SwipeMenuCreator} when its adapter (a {@link SwipeMenuAdapter}) makes the row; button
 * clicks go to the {@link SwipeMenuItemClickListener}. One row is open at a time: touching
 * another row closes it.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /**
     * The menu on a row's left, opened by swiping to the right.
     */
    public static final int LEFT_DIRECTION = 1;

    /**
     * The menu on a row's right, opened by swiping to the left.
     */
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator swipeMenuCreator;
    private SwipeMenuItemClickListener swipeMenuItemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Used for the rows made after this call.
     */
    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.swipeMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.swipeMenuItemClickListener = listener;
    }

    /**
     * Read by SwipeMenuAdapter when it creates a holder.
     */
    SwipeMenuCreator getSwipeMenuCreator() {
        return swipeMenuCreator;
    }

    SwipeMenuItemClickListener getSwipeMenuItemClickListener() {
        return swipeMenuItemClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Null when the touch is between or below rows; every open row is then closed.
            View touched = findChildViewUnder(event.getX(), event.getY());
            boolean closed = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The touched row is left alone so its own buttons and drag still work.
                if (child != touched && child instanceof SwipeMenuLayout
                        && ((SwipeMenuLayout) child).isMenuOpen()) {
                    ((SwipeMenuLayout) child).smoothCloseMenu();
                    closed = true;
                }
            }
            // the touch that closes an open row does nothing else
            if (closed) {
                // Intercepting sends children a cancel, so this tap only closes rows and clicks
                // nothing.
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
