package com.yf.lib.bluetooth.connector;

/**
 * A link to one device that connects, reconnects and is closed, telling its listener of each state
 * it enters and of the error that came with it.
 */
public abstract class BaseConnection {

    /**
     * Set by subclasses; it is told of every state change.
     */
    protected ConnectionListener listener;
    /**
     * It is volatile because it is read on threads other than the one that sets it.
     */
    private volatile ConnectionError error = ConnectionError.NONE;

    public abstract ConnectionState getState();

    /**
     * Starts connecting. Returns true when the link was already connecting or connected, so that no
     * new attempt was started.
     */
    public abstract boolean connect();

    /**
     * Drops the current link so that it is made again.
     */
    public abstract boolean reconnect();

    /**
     * Drops the link; the connection can be connected again.
     */
    public abstract void disconnect();

    /**
     * Drops the link and releases the connection for good.
     */
    public abstract void close();

    public abstract String getAddress();

    protected void setError(ConnectionError error) {
        // Null is stored as NONE, so getError() never returns null.
        this.error = error == null ? ConnectionError.NONE : error;
    }

    public ConnectionError getError() {
        return error;
    }
}
