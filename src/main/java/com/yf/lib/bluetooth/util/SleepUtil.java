/*
 * Blocks the calling thread for the full duration even if it is interrupted: each interrupt is
 * swallowed and the loop sleeps again for whatever time remains before the deadline fixed at
 * entry.
 */
package com.yf.lib.bluetooth.util;

public final class SleepUtil {

    public static void sleepFor(long durationInMillis){
        final long endTime = System.currentTimeMillis() + durationInMillis;

        do {
            try {
                Thread.sleep(durationInMillis);
            } catch (InterruptedException e) {
                // do nothing
            }
        }while ((durationInMillis = endTime - System.currentTimeMillis()) > 0);
    }
}
