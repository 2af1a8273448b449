/*
 * Static checks that compare mode and state integers with fixed values. isBusy is true only for 2.
 */
package com.yf.lib.bluetooth.protocol.callback;

public final class ModeChecker {
    public static boolean isExit(int mode) {return mode == 4;}

    public static boolean isCaptureDone(int mode, int state) {return mode == 2 && state == 0;}

    public static boolean isBusy(int state) {return state == 2;}
}
