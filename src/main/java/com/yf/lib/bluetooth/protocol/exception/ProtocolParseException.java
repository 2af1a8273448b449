/*
 * A ProtocolException subtype that can be built only from a message string.
 */
package com.yf.lib.bluetooth.protocol.exception;

public class ProtocolParseException extends ProtocolException {
    public ProtocolParseException(String message) {
        super(message);
    }
}
