package com.yf.lib.bus;

import android.os.Handler;
import android.os.Looper;

import com.yf.lib.squareup.otto.Bus;
import com.yf.lib.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Events are delivered on the main thread: one posted from another
 * thread (Bluetooth callbacks, sync tasks) is handed to the main looper first.
 */
public final class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    /**
     * getBus and getInstance return the same bus.
     */
    public static Bus getBus() {
        return BUS;
    }

    public static Bus getInstance() {
        return BUS;
    }

    private static final class MainThreadBus extends Bus {

        MainThreadBus() {
            // No thread checks, because the post override below moves delivery to the main thread
            // itself.
            super(ThreadEnforcer.NONE);
        }

        @Override
        public void post(final Object event) {
            // On the main thread the event is delivered before post returns. From other threads it
            // is delivered later, in the order the events were posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
