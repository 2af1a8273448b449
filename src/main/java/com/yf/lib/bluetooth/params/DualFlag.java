/*
 * Pair of boolean flags as a task result. Only secondFlag has a getter, and the no-argument
 * constructor leaves both flags false.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class DualFlag implements TaskResult {
    private boolean firstFlag;
    private boolean secondFlag;

    public DualFlag() {
    }

    public DualFlag(boolean firstFlag, boolean secondFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    public boolean isSecondFlag() {
        return secondFlag;
    }
}
