package com.yf.lib.bluetooth.device;

/**
 * A task of the device's transaction queue. A unique task is not queued behind a pending task of
 * the same kind (its realTime flag), and a blocking task keeps unique tasks from being queued
 * while it runs (its bigData flag).
 */
public abstract class Task extends TaskQueue.Task {

    /**
     * The realTime field is the unique flag and bigData the blocking one, so setting either field
     * changes how the task is queued.
     */
    public boolean isUnique() {
        return realTime;
    }

    public boolean isBlocking() {
        return bigData;
    }
}
