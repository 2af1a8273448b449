/*
 * Holds one day's step, calorie, goal and distance totals plus a per-hour step string, keyed by
 * happenDate, with JSON support from IsGson. isValid accepts an entity only after a positive
 * happenDate is set. add merges another entity for the same date into this one by summing its
 * totals and hourly counts.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.lib.time.BytesUtil;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.util.Arrays;

public class DailyGainEntity extends IsGson {
    /**
     * Long.MIN_VALUE marks an unset date, so isValid returns false until a positive value is
     * stored.
     */
    protected long happenDate = Long.MIN_VALUE;
    protected int stepCount;
    protected int calorie;
    protected int goal;
    protected int distance;
    protected String stepInHour;

    public static boolean isValid(DailyGainEntity entity) {
        boolean ret = entity != null && entity.happenDate > 0;
        return ret;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(long happenDate) {
        this.happenDate = happenDate;
    }

    public String getStepInHour() {
        return stepInHour;
    }

    public void setStepInHour(String stepInHour) {
        this.stepInHour = stepInHour;
    }

    public void add(DailyGainEntity dailyGainEntity) {
        // Entities for different dates are left unmerged. goal is never summed, so this entity
        // keeps its own value.
        if (this.happenDate != dailyGainEntity.happenDate) {
            return;
        }
        stepCount += dailyGainEntity.stepCount;
        calorie += dailyGainEntity.calorie;
        distance += dailyGainEntity.distance;

        // 按小时累加步数，一天24小时
        int[] steps = BytesUtil.parseIntegers(this.stepInHour);
        int[] otherSteps = BytesUtil.parseIntegers(dailyGainEntity.stepInHour);
        int[] totalSteps = new int[24];
        // Each of the 24 hours takes this entity's count plus the other's. A shorter array adds
        // nothing for its missing hours, and entries past index 23 are dropped, so [5, 3] plus [1]
        // gives [6, 3, 0, ...].
        for (int i = 0; i < totalSteps.length; i++) {
            if (i < steps.length) {
                totalSteps[i] = steps[i];
            }
            if (i < otherSteps.length) {
                totalSteps[i] += otherSteps[i];
            }
        }

        // The result is stored in Arrays.toString form: 24 comma-separated values inside brackets.
        stepInHour = Arrays.toString(totalSteps);
    }

}
