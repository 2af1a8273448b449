/*
 * A checked base exception, built from either a message or a wrapped cause.
 */
package com.yf.lib.bluetooth.protocol.exception;

public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
