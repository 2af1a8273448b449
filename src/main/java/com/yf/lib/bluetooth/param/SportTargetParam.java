/*
 * Holds sport targets for steps, calories, distance and duration, plus two flag bytes that start
 * at zero. Steps, calories and distance have chaining setters, while duration and the flags have
 * getters only.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;

public class SportTargetParam implements Device
{
    private int steps;
    private int calories;
    private int distance;
    private int duration;
    private byte flag1 = 0;
    private byte flag2 = 0;

    public int getSteps()
    {
        return steps;
    }

    /**
     * Returns this so several targets can be set in one expression, for example new
     * SportTargetParam().setSteps(8000).setCalories(300).
     */
    public SportTargetParam setSteps(int steps)
    {
        this.steps = steps;
        return this;
    }

    public int getCalories()
    {
        return calories;
    }

    public SportTargetParam setCalories(int calories)
    {
        this.calories = calories;
        return this;
    }

    public int getDistance()
    {
        return distance;
    }

    public SportTargetParam setDistance(int distance)
    {
        this.distance = distance;
        return this;
    }

    public int getDuration()
    {
        return duration;
    }

    public byte getFlag2()
    {
        return flag2;
    }

    public byte getFlag1()
    {
        return flag1;
    }
}
