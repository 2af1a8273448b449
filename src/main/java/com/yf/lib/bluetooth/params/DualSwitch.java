/*
 * Pair of boolean flags as a task result. Both setters return this, so new
 * DualSwitch().setFirstFlag(true).setSecondFlag(false) builds one in a single chain. The
 * no-argument constructor leaves both flags false.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class DualSwitch implements TaskResult {
    private boolean firstFlag;
    private boolean secondFlag;

    public DualSwitch() {
    }

    public DualSwitch(boolean firstFlag, boolean secondFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    public boolean isFirstFlag() {
        return firstFlag;
    }


    public DualSwitch setFirstFlag(boolean firstFlag) {
        this.firstFlag = firstFlag;
        return this;
    }

    public DualSwitch setSecondFlag(boolean secondFlag) {
        this.secondFlag = secondFlag;
        return this;
    }
}
