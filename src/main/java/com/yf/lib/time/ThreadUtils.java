/*
 * Sleeps for at least the given wall-clock time; an interrupt only cuts one sleep short, and the
 * loop sleeps again for the time left.
 */
package com.yf.lib.time;

public final class ThreadUtils {
    public static void sleep(long millis) {
        long endMs = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ignored) {
            }
            millis = endMs - System.currentTimeMillis();
        } while (millis > 0);
    }
}
