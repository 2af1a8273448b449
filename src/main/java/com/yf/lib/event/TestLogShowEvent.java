/*
 * Event that carries one log string, which is set when the event is built.
 */
package com.yf.lib.event;

public class TestLogShowEvent extends BaseEvent {
    private String log = "";

    public TestLogShowEvent(String log) {
        this.log = log;
    }

    public String getLog() {
        return log;
    }
}
