/*
 * Builds a swipeable list row around the adapter's item view and one button strip for each menu
 * that has items. Measuring gives each strip the item's height and its buttons' total width, and
 * layout parks the strips just outside the row's bounds. Opening a menu therefore only changes
 * this view's horizontal scroll: negative scrollX shows the left menu, positive the right, and
 * zero is closed. Touch handling claims sideways gestures and ends them with a Scroller animation
 * that computeScroll steps each frame. Button clicks go to the listener held by the parent
 * SwipeMenuRecyclerView.
 */
package com.yf.lib.ui.views.swiperecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.List;

/**
 * A row of a {@link SwipeMenuRecyclerView}: the adapter's item view with its menus beside it,
 * the left menu off the left edge and the right one off the right edge. Dragging the row sideways
 * scrolls a menu in; let go past half the menu's width it opens, else it closes. A tap on an open
 * row's item closes it.
 */
class SwipeMenuLayout extends FrameLayout {

    /**
     * Length in milliseconds of every open or close animation.
     */
    private static final int SCROLL_DURATION = 250;

    private final View contentView;
    private LinearLayout leftMenuView;
    private LinearLayout rightMenuView;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * downX and downY hold where the gesture began and decide whether it is sideways; lastX holds
     * the previous move position, so each move scrolls by the difference.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu leftMenu, SwipeMenu rightMenu) {
        super(context);
        this.contentView = contentView;
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // An item view with no layout params is treated as wrap_content in height.
        int height = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
        if (params instanceof MarginLayoutParams) {
            setLayoutParams(new RecyclerView.LayoutParams((MarginLayoutParams) params));
        } else {
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // The item view always fills the row's width but keeps its own height.
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // A menu without items gets no view, so its width counts as 0 and canDrag refuses drags
        // toward it.
        if (leftMenu.hasMenuItems()) {
            leftMenuView = createMenuView(leftMenu);
        }
        if (rightMenu.hasMenuItems()) {
            rightMenuView = createMenuView(rightMenu);
        }
    }

    private LinearLayout createMenuView(SwipeMenu menu) {
        LinearLayout menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        // the left menu's first button is the one next to the row, so it is laid out last
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(item.getBackgroundColor());
            button.setText(item.getText());
            button.setTextColor(item.getTextColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
            final int direction = menu.getDirection();
            // The reported position is the index in the menu's item list, not the layout order.
            // For left items A, B, C, laid out as C, B, A, a click on A reports 0.
            final int menuPosition = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(direction, menuPosition);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getWidth(),
                    item.getHeight());
            params.gravity = Gravity.CENTER_VERTICAL;
            if (direction == SwipeMenuRecyclerView.LEFT_DIRECTION) {
                menuView.addView(button, 0, params);
            } else {
                menuView.addView(button, params);
            }
        }
        addView(menuView);
        return menuView;
    }

    private void onMenuItemClick(int direction, int menuPosition) {
        ViewParent parent = getParent();
        // A row that is detached or inside another parent ignores button clicks.
        if (!(parent instanceof SwipeMenuRecyclerView)) {
            return;
        }
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) parent;
        SwipeMenuItemClickListener listener = recyclerView.getSwipeMenuItemClickListener();
        if (listener != null) {
            int adapterPosition = recyclerView.getChildAdapterPosition(this);
            listener.onItemClick(new SwipeMenuBridge(this), adapterPosition, menuPosition, direction);
        }
    }

    private int getLeftMenuWidth() {
        // This is the measured width, so it is 0 before the first measure pass.
        return leftMenuView == null ? 0 : leftMenuView.getMeasuredWidth();
    }

    private int getRightMenuWidth() {
        return rightMenuView == null ? 0 : rightMenuView.getMeasuredWidth();
    }

    boolean isMenuOpen() {
        // Any nonzero scroll counts as open, including a row that is partly dragged.
        return getScrollX() != 0;
    }

    /**
     * @param direction {@link SwipeMenuRecyclerView#LEFT_DIRECTION} or
     *                  {@link SwipeMenuRecyclerView#RIGHT_DIRECTION}
     */
    void smoothOpenMenu(int direction) {
        // For a left menu 240 px wide this scrolls to -240; for a right menu 240 px wide, to 240.
        smoothScrollTo(direction == SwipeMenuRecyclerView.LEFT_DIRECTION ? -getLeftMenuWidth()
                : getRightMenuWidth());
    }

    void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    void closeMenuNow() {
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    private void smoothScrollTo(int x) {
        // Stopping the running animation first makes the new one start from the current position.
        scroller.forceFinished(true);
        // startScroll takes a delta: from scrollX 100 to 240 that is 140.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame moves the row and invalidates again until the Scroller reports it is
            // finished.
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // An unspecified width lets a strip take the sum of its buttons' fixed widths.
        int menuWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (leftMenuView != null) {
            leftMenuView.measure(menuWidthSpec, menuHeightSpec);
        }
        if (rightMenuView != null) {
            rightMenuView.measure(menuWidthSpec, menuHeightSpec);
        }
        // The menus add nothing to the row's size; the row is as tall as the item view.
        setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        if (leftMenuView != null) {
            // The left strip spans -width to 0, so it is fully shown at scrollX = -width.
            leftMenuView.layout(-leftMenuView.getMeasuredWidth(), 0, 0, height);
        }
        if (rightMenuView != null) {
            rightMenuView.layout(width, 0, width + rightMenuView.getMeasuredWidth(), height);
        }
    }

    /**
     * Whether a drag of dx pixels (to the right when positive) moves a menu in or out.
     */
    private boolean canDrag(float dx) {
        if (dx < 0) {
            return getRightMenuWidth() > 0 || getScrollX() < 0;
        }
        return getLeftMenuWidth() > 0 || getScrollX() > 0;
    }

    /**
     * Whether the point (in this view's coordinates) is on the item rather than on an open menu.
     */
    private boolean isOnContent(float x) {
        return x >= -getScrollX() && x <= getWidth() - getScrollX();
    }

    private boolean startDragIfSideways(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        // Once dragging is set it stays set until up, cancel or the next down, so later moves skip
        // these checks.
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canDrag(dx)) {
            dragging = true;
            // Resetting lastX here keeps the slop distance from being applied as a sudden jump.
            lastX = event.getX();
            if (getParent() != null) {
                // Stops the list from taking the gesture back for vertical scrolling.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                // A new touch stops any running animation and catches the row where it is.
                scroller.forceFinished(true);
                // a touch on the item of an open row closes the row instead of reaching the item
                return isMenuOpen() && isOnContent(event.getX());
            case MotionEvent.ACTION_MOVE:
                // Returning true once the drag starts sends the rest of the gesture to
                // onTouchEvent.
                return startDragIfSideways(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                // Claiming the down event is needed to receive the moves and the up that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfSideways(event)) {
                    // A finger moving left (lastX greater than x) raises scrollX and pulls in the
                    // right menu.
                    int x = getScrollX() + (int) (lastX - event.getX());
                    // The scroll is clamped to between -leftWidth and rightWidth: with a right
                    // menu 300 px wide, 350 becomes 300.
                    scrollTo(Math.max(-getLeftMenuWidth(), Math.min(getRightMenuWidth(), x)), 0);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int x = getScrollX();
                    // With a right menu 300 px wide, a release at 160 opens it and a release at
                    // 140 closes it.
                    if (x > 0 && x > getRightMenuWidth() / 2) {
                        smoothOpenMenu(SwipeMenuRecyclerView.RIGHT_DIRECTION);
                    } else if (x < 0 && -x > getLeftMenuWidth() / 2) {
                        smoothOpenMenu(SwipeMenuRecyclerView.LEFT_DIRECTION);
                    } else {
                        smoothCloseMenu();
                    }
                } else if (isMenuOpen()) {
                    smoothCloseMenu();
                }
                return true;
            default:
                return true;
        }
    }
}
