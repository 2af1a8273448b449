package com.yf.lib.util.net;

/**
 * Manage the listener by singleton which is only one instance for the whole application
 */

public final class ServerEventManager {
    /**
     * Static, so all callers of getInstance share one listener.
     */
    private static SessionExpiredListener listener = null;

    private ServerEventManager() {}

    private static class ManagerHolder {
        static final ServerEventManager instance = new ServerEventManager();
    }

    public static ServerEventManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * This may return null, so callers must check it, as JsonResponseParser does.
     */
    public SessionExpiredListener getListener() {
        return listener;
    }

    public interface SessionExpiredListener {
        void onSessionExpired();
    }
}
