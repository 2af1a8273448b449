package com.yf.numberpicker;

/**
 * Wheel changed listener interface.
 * <p>The onChanged event is raised when the wheel current value has changed.
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
