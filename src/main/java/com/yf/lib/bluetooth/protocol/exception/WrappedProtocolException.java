/*
 * A ProtocolException subtype with the same two constructors as its parent, one taking a message
 * and one taking a cause.
 */
package com.yf.lib.bluetooth.protocol.exception;

public class WrappedProtocolException extends ProtocolException {
    public WrappedProtocolException(String message) {
        super(message);
    }

    public WrappedProtocolException(Throwable cause) {
        super(cause);
    }
}
