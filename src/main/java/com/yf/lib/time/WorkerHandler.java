/*
 * Handler bound to its own new HandlerThread, so posted messages and runnables run in order off
 * the caller's thread. quit stops that thread's looper once and drops the reference, so later
 * calls do nothing.
 */
package com.yf.lib.time;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class WorkerHandler extends Handler {
    private static int threadCount = 0;
    private HandlerThread t;

    public static WorkerHandler create(String name) {
        return createWithCallback(name, null);
    }

    public static WorkerHandler createWithCallback(String name, Callback callback) {
        HandlerThread t = new HandlerThread(name);
        // The thread must be started first, because getLooper returns a looper only once the
        // thread is running.
        t.start();
        return new WorkerHandler(t, callback);
    }

    private WorkerHandler(HandlerThread t, Callback callback) {
        super(t.getLooper(), callback);
        this.t = t;
    }

    public synchronized void quit() {
        if (t != null) {
            t.quitSafely();
            t = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
