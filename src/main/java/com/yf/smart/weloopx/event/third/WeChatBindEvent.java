package com.yf.smart.weloopx.event.third;

import com.yf.lib.event.BaseEvent;

/**
 * Posted when the WeChat sport binding changes; carries whether the account is now bound.
 */
public class WeChatBindEvent extends BaseEvent {
    private final boolean bound;

    /**
     * The state is fixed when the event is built and cannot change afterwards.
     */
    public WeChatBindEvent(boolean bound) {
        this.bound = bound;
    }

    public boolean isBound() {
        return bound;
    }
}
