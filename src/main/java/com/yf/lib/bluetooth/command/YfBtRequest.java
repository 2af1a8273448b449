/*
 * Holds one command, its optional target device, a listener and a result slot, and builds the
 * YfBtTask that runs it. createTask also hands the task to DeviceManager with a source, while
 * createUnsentTask only wraps the request. YfBtTask reads the listener through
 * getListenerOrDefault, so a null listener is swapped for a no-op one.
 */
package com.yf.lib.bluetooth.command;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.device.DeviceManager;

public class YfBtRequest {

    /**
     * Shared no-op listener returned when none was given, so callers never need a null check.
     */
    private static final TaskListenerAdapter EMPTY_LISTENER = new TaskListenerAdapter() {
        @Override
        public void onStop(StopCode stopCode, TaskResult taskResult) {
        }
    };

    private final CommandType command;
    private final Device device;

    /**
     * Filled in later through setResult; stays null until then, which is why getResult is
     * Nullable.
     */
    private TaskResult result;
    private TaskListener listener;

    public YfBtRequest(CommandType command, Device device, TaskListener listener) {
        this.command = command;
        this.device = device;
        this.listener = listener;
    }

    /**
     * Builds a task without the DeviceManager.executeTask call that createTask makes.
     */
    public YfBtTask createUnsentTask() {
        return new YfBtTask(this);
    }

    public YfBtTask createTask(Object source) {
        YfBtTask task = new YfBtTask(this);
        // The new task and source go to DeviceManager.executeTask before the task is returned.
        DeviceManager.getInstance().executeTask(source, task);
        return task;
    }

    @Nullable
    public TaskResult getResult() {
        return result;
    }

    public YfBtRequest setResult(TaskResult result) {
        this.result = result;
        return this;
    }

    @NonNull
    public CommandType getCommandType() {
        return command;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    @NonNull
    public TaskListener getListenerOrDefault() {
        return listener == null ? EMPTY_LISTENER : listener;
    }

    @Override
    public String toString() {
        String info = "YfBtCmd:" + command;
        return "{" + info + "}";
    }
}
