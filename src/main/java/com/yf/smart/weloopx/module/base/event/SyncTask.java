/*
 * Base for sync jobs. It keeps a listener list without duplicates and fans progress out to each
 * listener. Every list access is synchronized on the task, so listeners are called on the
 * notifying thread while that lock is held.
 */
package com.yf.smart.weloopx.module.base.event;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncTask implements Runnable {
    private List<SyncListener> listeners = new ArrayList<>();

    public void addListener(SyncListener listener) {
        synchronized (this) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeListener(SyncListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    public void notifyProgress(int sumStep, int currentStep, int msg) {
        synchronized (this) {
            for (SyncListener listener : listeners)
                listener.onProgress(sumStep, currentStep, msg);
        }
    }

    public void notifyProgress(int result, int msg) {
        synchronized (this) {
            for (SyncListener listener : listeners)
                listener.onProgress(result, msg);
        }
    }
}
