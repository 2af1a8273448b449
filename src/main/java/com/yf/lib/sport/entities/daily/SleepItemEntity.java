/*
 * Extends BaseItemEntity with the time spent awake, in light sleep and in deep sleep, each in
 * seconds.
 */
package com.yf.lib.sport.entities.daily;

public class SleepItemEntity extends BaseItemEntity {
    /**
     * The three durations are stored independently; no total is derived and the setters accept any
     * int, including negatives.
     */
    private int awakeTimeInSecond;
    private int lightTimeInSecond;
    private int deepTimeInSecond;

    public int getAwakeTimeInSecond() {
        return awakeTimeInSecond;
    }

    public void setAwakeTimeInSecond(int awakeTimeInSecond) {
        this.awakeTimeInSecond = awakeTimeInSecond;
    }

    public int getLightTimeInSecond() {
        return lightTimeInSecond;
    }

    public void setLightTimeInSecond(int lightTimeInSecond) {
        this.lightTimeInSecond = lightTimeInSecond;
    }

    public int getDeepTimeInSecond() {
        return deepTimeInSecond;
    }

    public void setDeepTimeInSecond(int deepTimeInSecond) {
        this.deepTimeInSecond = deepTimeInSecond;
    }
}
