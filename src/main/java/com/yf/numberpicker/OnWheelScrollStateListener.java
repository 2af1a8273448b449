package com.yf.numberpicker;

/**
 * Wheel scrolling listener interface.
 * <p>The onScrollingStarted event is raised when the wheel scrolling is started.
 * <p>The onScrollingFinished event is raised when the wheel scrolling is finished.
 */
public interface OnWheelScrollStateListener {

    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling finished.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
