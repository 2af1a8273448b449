/*
 * Notification kinds; each curType equals its declaration position 0 to 4, so it matches
 * ordinal().
 */
package com.yf.lib.bluetooth.model;

import java.io.Serializable;

public enum NotificationType implements Serializable {

    alarm(0),

    key(1),

    sport(2),

    message(3),
    //久坐提醒 sedentary reminder
    sedentaryReminder(4);

    public int curType;

    NotificationType(int type) {
        this.curType = type;
    }
}
