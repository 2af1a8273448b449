/*
 * Transactions that only react to incoming data: start is a final no-op, and any non-null data
 * counts as valid.
 */
package com.yf.lib.bluetooth.transaction;

abstract public class ValidatingTransaction extends DeviceTransaction {
    public boolean isValid(byte[] data) {
        return data != null;
    }

    @Override
    final public void start() {
    }
}
