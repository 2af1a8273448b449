/*
 * Handles command 0x53: the reply goes to encodeAndSend, the transaction completes, and then the
 * subclass's onAction runs.
 */
package com.yf.lib.bluetooth.transaction;

abstract public class SimpleTransaction extends ValidatingTransaction {
    @Override
    public void handleResponse(byte[] value, Object... args) {
        encodeAndSend(value);
        complete();

        onAction();
    }

    @Override
    public int[] getCommandCodes() {
        return new int[] { 0x53 };
    }

    abstract protected void onAction();
}
