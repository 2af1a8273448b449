package com.yf.smart.weloopx.event;

import com.yf.lib.event.BaseEvent;

public class SyncDeviceDataProgressEvent extends BaseEvent {
    public final int position;
    public final long current;
    public final long total;

    public SyncDeviceDataProgressEvent(long total, long current) {
        this.total = total;
        this.current = current;
        // Percent done, truncated. With total 200 and current 50 this gives 25. A total of 0
        // gives 0.
        this.position = total == 0 ? 0 : (int) (current * 100 / total);
    }
}
