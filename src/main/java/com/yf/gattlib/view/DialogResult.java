package com.yf.gattlib.view;

/**
 * What a dialog fragment hands back to its activity: the value of the choice made.
 */
public class DialogResult {

    /**
     * The meaning of the value is agreed between each dialog and the activity handling it.
     */
    private final int value;

    public DialogResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
