/*
 * Mutable event holding an int tab position, readable and writable through its getter and setter,
 * with no range check applied.
 */
package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class MainTabSelectEvent extends BaseEvent {
    private int mMainTabPositoin;

    public MainTabSelectEvent(int mainTabPositoin) {
        this.mMainTabPositoin = mainTabPositoin;
    }

    public int getmMainTabPositoin() {
        return mMainTabPositoin;
    }

    public void setmMainTabPositoin(int mMainTabPositoin) {
        this.mMainTabPositoin = mMainTabPositoin;
    }
}
