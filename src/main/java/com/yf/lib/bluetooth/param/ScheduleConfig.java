package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.params.SedentaryConfig;

/**
 * The sedentary reminder as it is sent to the device: on or off, the time range, and the four
 * thresholds of a {@link SedentaryConfig}.
 */
public class ScheduleConfig extends SedentaryConfig implements Device {

    /**
     * Takes the time range and the thresholds of the config; the on/off flag is set on its own.
     */
    public ScheduleConfig setSedentaryConfig(SedentaryConfig config) {
        if (config != null) {
            // copyFrom takes the time range, and the four thresholds are set one by one after it.
            // The on/off flag is left as it is, and a null config changes nothing.
            copyFrom(config);
            setSedentaryThreshold(config.getSedentaryThreshold());
            setSedentaryInterval(config.getSedentaryInterval());
            setStepThreshold(config.getStepThreshold());
            setDurationThreshold(config.getDurationThreshold());
        }
        return this;
    }
}
