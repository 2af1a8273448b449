/*
 * Handles a response for command code 68: passes the data to encodeAndSend, completes the
 * transaction, then lets the subclass handle its payload.
 */
package com.yf.lib.bluetooth.transaction;

public abstract class ResponseTransaction extends ValidatingTransaction {

    @Override
    public void handleResponse(byte[] data, Object... params) {
        encodeAndSend(data);
        complete();
        handlePayload();
    }

    @Override
    public int[] getCommandCodes() {
        return new int[] {68};
    }

    protected abstract void handlePayload();
}
