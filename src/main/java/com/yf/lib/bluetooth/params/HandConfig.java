/*
 * A task result that names the wearing hand.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.WearHand;

public class HandConfig implements TaskResult {
    /**
     * Defaults to leftHand with the no-arg constructor; the other constructor stores its argument
     * as given, null included.
     */
    private WearHand hand = WearHand.leftHand;

    public HandConfig() {
    }

    public HandConfig(WearHand hand) {
        this.hand = hand;
    }

    public WearHand getHand() {
        return hand;
    }
}
