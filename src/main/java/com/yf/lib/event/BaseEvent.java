/*
 * Root type for event objects; it carries no data of its own.
 */
package com.yf.lib.event;

public class BaseEvent {

    public BaseEvent() {
        super();
    }

}
