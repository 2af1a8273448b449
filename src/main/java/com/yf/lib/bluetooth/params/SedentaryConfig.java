/*
 * Extends the switch-and-time-range pair with sedentary thresholds. Every setter returns this for
 * chaining, and the defaults are 45, 6, 192 and 32.
 */
package com.yf.lib.bluetooth.params;

public class SedentaryConfig extends ExtendedSwitchPair {
    private int sedentaryThreshold = 45;
    private int sedentaryInterval = 6;
    private int stepThreshold = 192;
    private int durationThreshold = 32;

    public SedentaryConfig setSedentaryThreshold(int sedentaryThreshold) {
        this.sedentaryThreshold = sedentaryThreshold;
        return this;
    }

    /**
     * Clamps the value into 0..60: -5 is stored as 0, 75 as 60, and 30 unchanged. The other
     * setters store any value exactly as given.
     */
    public SedentaryConfig setSedentaryInterval(int sedentaryInterval) {
        if (sedentaryInterval < 0) {
            sedentaryInterval = 0;
        } else if (sedentaryInterval > 60) {
            sedentaryInterval = 60;
        }
        this.sedentaryInterval = sedentaryInterval;
        return this;
    }

    public SedentaryConfig setStepThreshold(int stepThreshold) {
        this.stepThreshold = stepThreshold;
        return this;
    }

    public SedentaryConfig setDurationThreshold(int durationThreshold) {
        this.durationThreshold = durationThreshold;
        return this;
    }

    public int getSedentaryThreshold() {
        return sedentaryThreshold;
    }

    public int getSedentaryInterval() {
        return sedentaryInterval;
    }

    public int getStepThreshold() {
        return stepThreshold;
    }

    public int getDurationThreshold() {
        return durationThreshold;
    }
}
