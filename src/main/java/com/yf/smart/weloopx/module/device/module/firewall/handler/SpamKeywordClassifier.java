/*
 * Maps a message to a spam category by checking four keywords in a fixed order.
 */
package com.yf.smart.weloopx.module.device.module.firewall.handler;

public class SpamKeywordClassifier {

    private static boolean enabled = false;

    /**
     * The first keyword found decides the result (1 to 4), so a message containing both the first
     * and second keyword returns 1. If no keyword is found it returns 0, and a null message throws
     * NullPointerException.
     */
    public static int categorize(String message) {
        if (message.contains("骚扰")) {
            return 1;
        }else if (message.contains("诈骗")) {
            return 2;
        }else if (message.contains("推销")) {
            return 3;
        }else if (message.contains("房产")) {
            return 4;
        } else {
            return 0;
        }
    }


}
