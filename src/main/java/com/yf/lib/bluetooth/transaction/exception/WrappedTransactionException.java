/*
 * Checked exception that can be built empty, from a message, or around another throwable kept as
 * its cause.
 */
package com.yf.lib.bluetooth.transaction.exception;

public class WrappedTransactionException extends Exception {
    public WrappedTransactionException() {
    }

    public WrappedTransactionException(String message) {
        super(message);
    }

    public WrappedTransactionException(Throwable cause) {
        super(cause);
    }
}
