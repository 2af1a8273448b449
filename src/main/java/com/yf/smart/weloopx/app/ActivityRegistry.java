package com.yf.smart.weloopx.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of the login flow so they can be closed together once the user is in.
 */
public class ActivityRegistry {

    private final List<Activity> activities = new ArrayList<>();

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void add(Activity activity) {
        // Null and already-registered screens are ignored, so each screen is finished at most
        // once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered screen and empties the registry.
     */
    public synchronized void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared so the finished screens are no longer referenced and later calls start from
        // none.
        activities.clear();
    }

    /**
     * The main screen is up: the login screens behind it are closed.
     */
    public void onMainCreated() {
        finishAll();
    }

    private static class Holder {
        /**
         * The holder class is loaded on first use, which makes the single instance both lazy and
         * thread-safe.
         */
        static final ActivityRegistry INSTANCE = new ActivityRegistry();
    }
}
