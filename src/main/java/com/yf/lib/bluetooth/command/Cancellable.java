/*
 * Lets YfBtTask stop its work; YfBtTask.cancel returns this boolean.
 */
package com.yf.lib.bluetooth.command;

public interface Cancellable {
    boolean cancel();
}
