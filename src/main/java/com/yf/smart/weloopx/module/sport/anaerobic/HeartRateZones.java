/*
 * Splits heart rates into five zones using a maximum of 208 − 0.7 × age, which the constructor
 * reads from the current user once when the object is built. zoneOf then compares a rate against
 * the stored percentage limits.
 */
package com.yf.smart.weloopx.module.sport.anaerobic;

import com.yf.smart.weloopx.core.model.UserManager;

public class HeartRateZones {
    /**
     * 心率区间界限, 最大心率的50%, 60%, 70%, 80%, 90%, 100%
     */
    int[] zoneLimits = new int[6];

    public HeartRateZones() {
        // Example: age 30 gives 187, so the limits are 93, 112, 130, 149, 168, 187 after
        // truncation.
        int hrMax = (int) (208 - 0.7 * UserManager.getInstance().getUserReader().getAgeInYear());
        zoneLimits[0] = (int) (0.5 * hrMax);
        zoneLimits[1] = (int) (0.6 * hrMax);
        zoneLimits[2] = (int) (0.7 * hrMax);
        zoneLimits[3] = (int) (0.8 * hrMax);
        zoneLimits[4] = (int) (0.9 * hrMax);
        zoneLimits[5] = (int) (1.0 * hrMax);
    }

    /**
     * 取得心率区间
     * @param hr 心率
     */
    public int zoneOf(int hr){

        // Comparisons are strict, so a rate equal to a limit falls in the lower zone: 168 at age
        // 30 returns 3, and anything at or under the 60% limit returns 0.
        if (hr > zoneLimits[4]){
            // 90%及以上
            return 4;

        } else if (hr > zoneLimits[3]){
            // 80%
            return 3;

        } else if (hr > zoneLimits[2]){
            // 70%
            return 2;

        } else if (hr > zoneLimits[1]){
            // 60%
            return 1;

        }

        // 50%
        return 0;
    }
}
