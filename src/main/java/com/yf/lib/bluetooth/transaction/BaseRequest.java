package com.yf.lib.bluetooth.transaction;

/**
 * A request sent as one command packet. When the request carries data, the data follows once the
 * device has answered the command; the transaction completes on the device's answer to the last
 * packet sent.
 */
public abstract class BaseRequest extends DeviceTransaction {

    private boolean dataSent;

    /**
     * The command packet.
     */
    protected abstract byte[] buildCommand();

    /**
     * Data sent after the device answered the command; null when there is none.
     */
    protected byte[] getData() {
        return null;
    }

    /**
     * Sent back to the device after its last answer; null sends nothing.
     */
    protected byte[] getNoReply() {
        return null;
    }

    @Override
    public void start() {
        // Reset so a restarted request sends its data again.
        dataSent = false;
        sendPacket(buildCommand());
    }

    @Override
    public void handleResponse(byte[] value, Object... args) {
        byte[] data = getData();
        // Data goes after the first answer only. The answer to the data then ends the transaction.
        if (!dataSent && data != null) {
            dataSent = true;
            sendPacket(data);
            return;
        }
        // Sent on the answer that ends the transaction, before complete().
        byte[] reply = getNoReply();
        if (reply != null) {
            sendPacket(reply);
        }
        complete();
    }
}
