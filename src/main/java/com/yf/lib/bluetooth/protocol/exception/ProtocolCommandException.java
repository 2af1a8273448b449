/*
 * A checked exception with an optional message that does not extend ProtocolException.
 */
package com.yf.lib.bluetooth.protocol.exception;

public class ProtocolCommandException extends Exception {
    public ProtocolCommandException() {
        super();
    }

    public ProtocolCommandException(String message) {
        super(message);
    }
}
