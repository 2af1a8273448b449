package com.yf.smart.weloopx.module.personal.qq.action;

import com.yf.lib.bus.BusProvider;
import com.yf.smart.weloopx.event.third.RequestQqAuthEvent;

/**
 * Asks for a QQ authorization: the open QQ screen answers the event by starting QQ's login.
 */
public class RequestQqAuthAction {

    public void execute() {
        // Nothing here waits for an answer; the result comes back through QQ's login on that
        // screen.
        BusProvider.getBus().post(new RequestQqAuthEvent());
    }
}
