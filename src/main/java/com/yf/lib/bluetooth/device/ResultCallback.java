/*
 * Receives a result object together with the request that produced it.
 */
package com.yf.lib.bluetooth.device;

import com.yf.lib.bluetooth.command.YfBtRequest;

public interface ResultCallback {

	void deliver(Object targetResult, YfBtRequest request);
}
