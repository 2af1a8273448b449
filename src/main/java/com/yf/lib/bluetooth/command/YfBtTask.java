/*
 * Forwards start, progress and stop events to the listener of the request it wraps, and holds the
 * Cancellable that cancel delegates to. onStop clears the request after notifying, so events after
 * a stop reach a logging fallback listener and getRequest returns a blank request instead of null.
 */
package com.yf.lib.bluetooth.command;

import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;

public class YfBtTask implements TaskListener {

    private static final TaskListener EMPTY_LISTENER = new TaskListenerAdapter() {
        @Override
        public void onStop(StopCode stopCode, TaskResult taskResult) {
            Logger.infoAndRecordAlt("YfBtTask", "Error, shouldn't step into here"
                    + ", stopCode: " + stopCode
                    + ", result: " + taskResult);
        }
    };

    /**
     * Blank request with no command, device or listener, returned by getRequest once the task has
     * stopped.
     */
    private static final YfBtRequest EMPTY_REQUEST = new YfBtRequest(null, null, null);

    private YfBtRequest request;
    private Cancellable cancellable;

    public YfBtTask(@NonNull YfBtRequest request) {
        this.request = request;
    }

    public void setCancellable(Cancellable cancellable) {
        this.cancellable = cancellable;
    }

    public YfBtRequest getRequest() {
        if (request == null) {
            Logger.infoAndRecordAlt("YfBtTask", "Error, shouldn't step into here, " +
                    " yfBtRequest is null");
            return EMPTY_REQUEST;
        } else {
            return request;
        }
    }

    public boolean cancel() {
        // False when no Cancellable has been set; otherwise the Cancellable's own answer.
        return cancellable != null && cancellable.cancel();
    }

    @NonNull
    private TaskListener getCallbackOrDefault() {
        return request == null ? EMPTY_LISTENER : request.getListenerOrDefault();
    }

    @Override
    public void onStart() {
        getCallbackOrDefault().onStart();
    }

    @Override
    public void onProgress(long progress, long total) {
        getCallbackOrDefault().onProgress(progress, total);
    }

    @Override
    public void onStop(StopCode stopCode, TaskResult taskResult) {
        getCallbackOrDefault().onStop(stopCode, taskResult);
        // Dropping the request releases its listener and makes later callbacks fall to
        // EMPTY_LISTENER.
        request = null;
    }

    public void stop(StopCode stopCode) {
        onStop(stopCode, null);
    }


}
