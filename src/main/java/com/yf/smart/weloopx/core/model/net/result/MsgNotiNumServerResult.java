package com.yf.smart.weloopx.core.model.net.result;

/**
 * How many unread messages the user has.
 */
public class MsgNotiNumServerResult extends ServerResult {

    /**
     * Defaults to 0, so an answer without a count reads as no unread messages.
     */
    private int count;

    public int getCount() {
        return count;
    }
}
