package com.yf.smart.weloopx.event.third;

import com.yf.lib.event.BaseEvent;

/**
 * Posted when the QQ health binding changes; carries whether the account is now bound.
 */
public class QqHealthBindEvent extends BaseEvent {
    private final boolean bound;

    /**
     * The state is fixed when the event is built and cannot change afterwards.
     */
    public QqHealthBindEvent(boolean bound) {
        this.bound = bound;
    }

    public boolean isBound() {
        return bound;
    }
}
