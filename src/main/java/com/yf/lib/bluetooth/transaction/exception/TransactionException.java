/*
 * Checked exception that can be built with or without a message.
 */
package com.yf.lib.bluetooth.transaction.exception;

public class TransactionException extends Exception {
    public TransactionException() {
    }

    public TransactionException(String message) {
        super(message);
    }
}
