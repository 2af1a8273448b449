/*
 * Empty onStart and onProgress, so subclasses need only implement onStop.
 */
package com.yf.lib.bluetooth.command;

public abstract class TaskListenerAdapter implements TaskListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long progress, long total) {
    }
}
