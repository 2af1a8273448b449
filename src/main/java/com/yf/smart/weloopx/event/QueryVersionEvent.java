/*
 * Stateless event subclass with an empty public constructor and no fields.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class QueryVersionEvent extends BaseEvent {
    public QueryVersionEvent() {
    }
}
