/*
 * Plain serializable holder pairing a times count with a happen date.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

public class HeartRateEntity extends IsGson implements Serializable {
    protected int times;
    /**
     * Starts at Long.MIN_VALUE, so an entity whose date was never set differs from one set to 0.
     */
    protected long happenDate = Long.MIN_VALUE;

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(long happenDate) {
        this.happenDate = happenDate;
    }

}
