/*
 * A task result carrying interval, limit, threshold, count, mode and level settings. The int
 * setters return this for chaining, while setLevel and setMode return nothing.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

public class DeviceConfig implements TaskResult {
    private int interval;
    private int limit;
    private int threshold;

    private int count;

    public int getInterval() {
        return interval;
    }

    public DeviceConfig setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public int getCount() {
        return count;
    }

    public DeviceConfig setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * Both start at 0. Their setters are void, so they end any chain and must be called as
     * separate statements.
     */
    private byte mode = 0;
    private byte level = 0;

    public int getThreshold() {
        return threshold;
    }

    public DeviceConfig setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public DeviceConfig setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
