package com.yf.numberpicker;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrolledListener {

    /**
     * Callback method to be invoked when the wheel is scrolled
     * @param wheel the wheel view whose state has changed
     * @param distance scroll distance
     */
    void onScroll(WheelView wheel, int distance);
}
