/*
 * Uses one shared instance, with a worker created on the first load. Each load posts a task that
 * reads whether QQ health is bound and posts a QqHealthBindEvent with the answer. The loading
 * flag, guarded by the instance lock, drops further loads until that task clears it.
 */
package com.yf.smart.weloopx.module.personal.qq.action;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.time.WorkerHandler;
import com.yf.smart.weloopx.event.third.QqHealthBindEvent;
import com.yf.smart.weloopx.module.personal.qq.presenter.QqAuthStore;

/**
 * Reads the stored QQ authorization off the UI thread and posts its bound state; a load asked for
 * while one runs is dropped.
 */
public class LoadQqAuthAction {

    private static final LoadQqAuthAction INSTANCE = new LoadQqAuthAction();

    private WorkerHandler worker;
    private boolean loading;

    private LoadQqAuthAction() {
    }

    public static LoadQqAuthAction getInstance() {
        return INSTANCE;
    }

    public synchronized void startLoad() {
        if (loading) {
            return;
        }
        loading = true;
        // Created on the first load and kept for every later one.
        if (worker == null) {
            worker = WorkerHandler.create("LoadQqAuthAction");
        }
        worker.post(new Runnable() {
            @Override
            public void run() {
                boolean bound;
                // The flag is cleared in finally, so a throwing isBound cannot block later loads.
                // The event is posted only when the read succeeds.
                try {
                    bound = QqAuthStore.getInstance().isBound();
                } finally {
                    synchronized (LoadQqAuthAction.this) {
                        loading = false;
                    }
                }
                BusProvider.getBus().post(new QqHealthBindEvent(bound));
            }
        });
    }
}
