/*
 * Off, auto and on states, coded 0, 1 and 2.
 */
package com.yf.lib.bluetooth.model;

public enum TriState {
    off(0), auto(1), on(2);

    private int curState;

    TriState(int curState) {
        this.curState = curState;
    }

    /**
     * 0 gives off, 2 gives on, and 1 or any other value gives auto.
     */
    public static TriState valueOf(int state) {
        switch (state) {
            case 0:
                return off;
            case 2:
                return on;
            default:
                return auto;
        }
    }
}
