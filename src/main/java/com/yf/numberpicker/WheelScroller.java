package com.yf.numberpicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;

/**
 * <code>WheelScroller</code> class is responsible for scrolling the wheel view.
 * <p/>
 */
public class WheelScroller {

    /**
     * Message codes: 0 runs the scroll animation, 1 runs justification. The literals passed to
     * sendScrollMessage must match these.
     */
    private final int scrollMessage = 0;
    private final int justifyMessage = 1;
    // gesture listener
    private GestureDetector gestureDetector;
    // scroller
    private Scroller scroller;
    // on scroller listener
    private WheelScrollListener listener;
    // context
    private Context context;

    // scrolling last Y value
    private int lastScrollY;
    // last touched Y coordinate
    private float lastTouchY;
    // whether scrolling is in progress
    private boolean isScrolling;
    // animation handler
    private ScrollHandler handler;

    // Detects gesture events.
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returns true without moving; drag movement is handled in ACTION_MOVE.
            return true;
        }

        /**
         * 支持快速滑动，松开手后会自动平滑滑动一段距离
         * @param e1
         * @param e2
         * @param velocityX
         * @param velocityY  手指移动的瞬时速度
         * @return
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling starts at 0 with velocity negated. A downward fling drives Y negative, so
            // the handler's delta (last - current) comes out positive, the same sign as a downward
            // drag. X stays 0 and Y is effectively unbounded.
            lastScrollY = 0;
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0,-Integer.MAX_VALUE, Integer.MAX_VALUE);
            sendScrollMessage(0);
            return true;
        }

    };

    /**
     * Constructor
     * @param context the current context
     * @param listener the scrolling listener
     */
    public WheelScroller(Context context, WheelScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        // Long press is disabled so holding a finger still does not fire a long-press gesture.
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
        handler = new ScrollHandler(this);
    }

    /**
     * Set the the specified scrolling interpolator
     * @param interpolator the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // The old animation is stopped; the handler reads whichever scroller is current.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /**
     * Scroll the wheel
     * @param offset the scrolling offset
     * @param time the scrolling duration
     */
    public void startScroll(int offset, int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // A time of 0 means the 400 ms default.
        scroller.startScroll(0, 0, 0, offset, time != 0 ? time : 400);
        sendScrollMessage(0);
        startScrolling();
    }

    /**
     * Stops scrolling
     */
    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * @see View#onTouchEvent(MotionEvent)
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch down cancels any running fling or justification.
                lastTouchY = event.getY(); // store first touched y position
                scroller.forceFinished(true);
                clearMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                // perform scrolling
                int distance = (int) (event.getY() - lastTouchY);
                // The distance is truncated to int. lastTouchY moves only when the distance is
                // nonzero, so sub-pixel moves accumulate until they reach a whole pixel.
                if (distance != 0) {
                    startScrolling();
                    listener.onScroll2(distance);
                    lastTouchY = event.getY();
                }
                break;
        }

        // Every event goes to the detector. On UP, justification starts here only if the detector
        // did not handle the event, for example when there was no fling. A fling reaches justify
        // through the handler instead.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
         justify();
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }


    /**
     * Starts scrolling
     * @param arg the message to send
     */
    private void sendScrollMessage(int arg) {
        // Pending messages are cleared first so only one animation loop runs at a time.
        clearMessages();
        handler.sendEmptyMessage(arg);
    }

    /**
     * Clears all messages from handler
     */
    private void clearMessages() {
        handler.removeMessages(scrollMessage);
        handler.removeMessages(justifyMessage);
    }

    /**
     * Justifies wheel view
     * 自动居中对其
     */
    private void justify() {
        listener.onJustify();
        // Justification runs through the handler. When it finishes, stopScrolling ends the
        // session.
        sendScrollMessage(1);
    }

    // Starts scrolling state
    private void startScrolling() {
        // Guards make onStart and onStop fire once per scroll session.
        if (!isScrolling) {
            isScrolling = true;
            listener.onStart();
        }
    }

    // Stops scrolling state
    void stopScrolling() {
        if (isScrolling) {
            listener.onStop();
            isScrolling = false;
        }
    }

    /**
     * WheelScroller action listener
     */
    public interface WheelScrollListener {
        /**
         * @param distance 滑动的距离
         */
        void onScroll2(int distance);

        /**
         * 开始滑动
         */
        void onStart();

        /**
         * 停止滑动
         */
        void onStop();

        /**
         *自动居中对齐 justify:对齐
         */
        void onJustify();

    }

    /**
     * Scrolling handler class
     */
    private static class ScrollHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep the scroller alive.
         */
        private final WeakReference<WheelScroller> ownerRef;

        public ScrollHandler(WheelScroller wheelScroller) {
            ownerRef = new WeakReference<>(wheelScroller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ownerRef.get()== null){
                return;
            }

            // Each message advances the scroller and reports the movement since the previous
            // message.
            ownerRef.get().scroller.computeScrollOffset();
            int currY = ownerRef.get().scroller.getCurrY();
            int delta = ownerRef.get().lastScrollY - currY;
            ownerRef.get().lastScrollY = currY;
            if (delta != 0) {
                ownerRef.get().listener.onScroll2(delta);
            }

            // Within 1 px of the target counts as arrived, and the animation is ended.
            if (Math.abs(currY - ownerRef.get().scroller.getFinalY()) < 1) {
                currY = ownerRef.get().scroller.getFinalY();
                ownerRef.get().scroller.forceFinished(true);
            }
            // The message reposts itself while the animation runs. A finished scroll chains into
            // justify, and a finished justify ends the session.
            if (!ownerRef.get().scroller.isFinished()) {
                ownerRef.get().handler.sendEmptyMessage(msg.what);
            } else if (msg.what == ownerRef.get().scrollMessage) {
                ownerRef.get(). justify();
            } else {
                ownerRef.get(). stopScrolling();
            }
        }
    }

}
