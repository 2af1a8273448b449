package com.yf.gattlib.broadcast;

/**
 * Told of the named in-app events it was added for with {@link BroadcastManager#addObserver}.
 */
public interface EventObserver {

    /**
     * Called on the sender's thread, with params as the sender passed them.
     */
    void onEvent(String event, Object... params);
}
