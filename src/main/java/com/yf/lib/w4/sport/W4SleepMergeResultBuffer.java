/*
 * Passed to native mergeSleepCurve; W4SleepMergeResult then decodes both arrays.
 */
package com.yf.lib.w4.sport;

public class W4SleepMergeResultBuffer {
    byte[] sleep;
    byte[] sleepCurve;
}
