package com.yf.smart.weloopx.core.sport;

/**
 * Speed to pace for the sport charts and the map popup.
 */
public class RateUtils {

    /**
     * Speed in metres per second to pace in seconds per kilometre (1000 / speed); a speed of 0 or
     * less gives 0, which the charts treat as no reading.
     */
    public static float hzToMillis(float speedInMeterPerSecond) {
        if (speedInMeterPerSecond <= 0) {
            return 0;
        }
        // Example: 4 m/s gives 250 s/km, a pace of 4:10.
        return 1000f / speedInMeterPerSecond;
    }
}
