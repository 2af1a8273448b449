/*
 * Keeps a one-byte additive checksum in a packet's last byte by summing every earlier byte with
 * wraparound, so 0x80 plus 0x90 gives 0x10.
 */
package com.yf.lib.bluetooth.protocol2;

import com.yf.lib.log.Logger;

public final class Checksum {
    private static final String TAG = "f";

    public static byte sumBytes(byte[] packet, int start, int end) {
        byte sum = 0;
        for (int i = start; i < end; ++i) {
            sum += packet[i];
        }
        return sum;
    }

    /**
     * The array needs at least one byte; an empty one gives index -1 and throws.
     */
    public static void setChecksum(byte[] packet) {
        int len = packet.length - 1;
        packet[len] = sumBytes(packet, 0, len);
    }

    public static boolean verifyChecksum(byte[] packet) {
        int len = packet.length - 1;
        byte checksum = sumBytes(packet, 0, len);
        Logger.debug(TAG, "checksum: " + packet[len] + ", " + checksum);
        return packet[len] == checksum;
    }
}
