/*
 * Checks the calling thread for a Bus: NONE allows any thread, and MAIN_THREAD throws
 * IllegalStateException unless the current thread's Looper is the main one.
 */
package com.yf.lib.squareup.otto;

import android.os.Looper;

public interface ThreadEnforcer {

    void enforce(Bus bus);


    ThreadEnforcer NONE = new ThreadEnforcer() {
        @Override public void enforce(Bus bus) {  }
    };


    ThreadEnforcer MAIN_THREAD = new ThreadEnforcer() {
        @Override public void enforce(Bus bus) {
            // A thread with no Looper gets null here, so it also fails the check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Event bus " + bus + " accessed from non-main thread " + Looper.myLooper());
            }
        }
    };

}
