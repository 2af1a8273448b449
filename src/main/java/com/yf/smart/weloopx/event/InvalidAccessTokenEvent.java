/*
 * Stateless event subclass; its empty constructor adds nothing beyond the implicit default.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class InvalidAccessTokenEvent extends BaseEvent {
    public InvalidAccessTokenEvent() {
    }
}
