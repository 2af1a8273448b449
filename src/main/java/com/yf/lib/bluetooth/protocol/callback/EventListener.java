/*
 * One callback that receives an event code, two integer arguments and any extra objects.
 */
package com.yf.lib.bluetooth.protocol.callback;

public interface EventListener {
    void onEvent(int event, int arg0, int arg1, Object... args);
}
