/*
 * Server result carrying a single int leap-second value, which is 0 until set.
 */
package com.yf.smart.weloopx.core.model.net.result;

public class LeapSecondResult extends ServerResult {

    private int leapSecond;

    public void setLeapSecond(int leapSecond) {
        this.leapSecond = leapSecond;
    }

    public int getLeapSecond() {
        return leapSecond;
    }
}
