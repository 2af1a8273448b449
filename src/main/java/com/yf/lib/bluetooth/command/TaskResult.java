/*
 * Marker type for a task's outcome data; onStop may receive null.
 */
package com.yf.lib.bluetooth.command;

public interface TaskResult {
}
