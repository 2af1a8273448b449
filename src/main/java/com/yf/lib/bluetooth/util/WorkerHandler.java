/*
 * Handler bound to its own newly started HandlerThread, named from the template plus the current
 * time in milliseconds. quit stops the looper with quitSafely and drops the reference, so later
 * quits do nothing and isRunning turns false; both are synchronized.
 */
package com.yf.lib.bluetooth.util;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerHandler extends Handler {

    private HandlerThread thread;
    private static int threadCount = 0;

    public static WorkerHandler create(String template){
        HandlerThread thread = new HandlerThread(template+"."+System.currentTimeMillis());
        thread.start();
        return new WorkerHandler(thread);
    }

    private WorkerHandler(HandlerThread thread) {
        // create starts the thread first, because getLooper needs a started thread to return its
        // looper.
        super(thread.getLooper());
        this.thread = thread;
    }

    public synchronized void quit() {
        if (this.thread != null) {
            this.thread.quitSafely();
            this.thread = null;
        }
    }

    public synchronized boolean isRunning() {
        return this.thread != null;
    }
}
