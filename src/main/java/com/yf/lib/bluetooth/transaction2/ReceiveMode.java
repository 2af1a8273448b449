/*
 * Chooses between a single optional result and an ongoing stream of notifications.
 */
package com.yf.lib.bluetooth.transaction2;

import java.io.Serializable;

public enum ReceiveMode implements Serializable {
    Default,                // 单次有或无结果返回
    Notification            // 持续通知的方式返回
}
