/*
 * Turns one result of the watch's data parser into the daily records the app stores. The builder
 * holds that result, and each build method reads its own part of it. Labels go through toActivity,
 * which uses toLapSpeeds for their laps, to become activities. Days are matched with the minutes
 * that carry the same day number to become gains, and heart-rate samples become heart-rate
 * records. No method writes to the result, and each build method returns an empty list when the
 * result, or the part it starts from, is null.
 */
package com.yf.smart.weloopx.module.sport;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.time.BytesUtil;
import com.yf.lib.w4.sport.W4HeartRate;
import com.yf.lib.w4.sport.W4Label;
import com.yf.lib.w4.sport.W4LapSpeed;
import com.yf.lib.w4.sport.W4Minute;
import com.yf.lib.w4.sport.W4ParseResult;
import com.yf.lib.w4.sport.W4SleepCurveItem;
import com.yf.lib.w4.sport.W4WeLoopDay;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the daily records the app stores from one result of the watch's data parser: its labels
 * become activities, its days become daily gains (the day's minutes summed, with the steps of
 * each hour) and its heart-rate samples become heart-rate records.
 */
public class W4ResultBuilder {

    /**
     * May be null, in which case every build method returns an empty list.
     */
    private final W4ParseResult result;

    public W4ResultBuilder(W4ParseResult result) {
        this.result = result;
    }

    /**
     * The labels from the latest stored activity on: older labels were stored before, and a label
     * that starts with the latest one replaces it.
     */
    public List<ActivityEntity> buildActivities(ActivityEntity latest) {
        List<ActivityEntity> activities = new ArrayList<>();
        if (result == null || result.labels == null) {
            return activities;
        }
        for (W4Label label : result.labels) {
            // The comparison is strict, so a label that starts exactly at the latest stored
            // activity is kept and rebuilt. For example, with the latest activity starting at
            // 1000, labels at 1000 and 1200 are kept and one at 900 is skipped. With no latest
            // activity, every label is kept.
            if (latest != null && label.timestampInSecond < latest.getStartTimestampInSecond()) {
                continue;
            }
            activities.add(toActivity(label));
        }
        return activities;
    }

    private static ActivityEntity toActivity(W4Label label) {
        ActivityEntity activity = new ActivityEntity();
        activity.setStartTimestampInSecond(label.timestampInSecond);
        // The end is the start plus the length, so a start of 1000 with a length of 1800 gives an
        // end of 2800.
        activity.setEndTimestampInSecond(label.timestampInSecond + label.lengthInSecond);
        activity.setWeLoopDayInYyyyMmDd(label.weloopDayInYyyyMmDd);
        activity.setStartTimezoneIn15Minutes(label.startTimezoneIn15Minutes);
        activity.setEndTimezoneIn15Minutes(label.endTimezoneIn15Minutes);
        activity.setMode(label.mode);
        activity.setSubMode(label.subMode);
        activity.setStepCount(label.step);
        activity.setCalorieInSmallCal(label.calorieInSmall);
        activity.setDistanceInMeter(label.distanceInMeter);
        activity.setUuid(label.uuid);
        activity.setVersion(label.version);
        activity.setDeviceName(label.deviceName);
        activity.setPoolLengthInMeter(label.poolLengthInMetre);
        activity.setPoseType(label.poseType);
        // The label's length is the default sport time; a positive training time from the
        // extension overrides it further down.
        activity.setSportDurationInSecond(label.lengthInSecond);
        if (label.w4Sleep != null) {
            activity.setDsTimesInSecond(label.w4Sleep.deepTimeInSecond);
            activity.setLsTimesInSecond(label.w4Sleep.lightTimeInSecond);
            activity.setWakeTimesInSecond(label.w4Sleep.awakeTimeInSecond);
            activity.setWakeNum(label.w4Sleep.awakeCount);
            // the stages as pairs of minute from the start and stage, as the sleep chart reads them
            List<Integer> stages = new ArrayList<>();
            for (W4SleepCurveItem item : label.w4Sleep.curve) {
                stages.add((int) item.offsetInMinute);
                stages.add((int) item.sleepType);
            }
            // List.toString gives text such as "[0, 2, 15, 1]" for curve items (0, 2) and (15, 1).
            activity.setGraphValue(stages.toString());
        }
        if (label.w4Extension != null) {
            if (label.mode == W4Label.Mode.upstairs) {
                activity.setFloors(label.w4Extension.getFloors());
            } else if (label.mode == W4Label.Mode.anaerobic) {
                activity.setAnaerobicEntity(label.w4Extension.getTypeCount(), label.w4Extension.getGroupCount(),
                        label.w4Extension.getMaxHeart(), label.w4Extension.getTrainingTimeInSecond());
            }
            // This is read for every mode, not only anaerobic, and a value of 0 or less keeps the
            // label's length as the sport time.
            int trainingTime = label.w4Extension.getTrainingTimeInSecond();
            if (trainingTime > 0) {
                activity.setSportDurationInSecond(trainingTime);
                activity.getExtension().setTrainingTime(trainingTime);
            }
        }
        // Null laps stay null on the activity rather than becoming an empty list.
        activity.setW4LapSpeedList(toLapSpeeds(label.lapSpeeds));
        if (label.swimSummaryInfoBuffer != null) {
            // The raw swim buffers are stored as hex text.
            activity.setSwimSummaryBuffer(BytesUtil.toHex(label.swimSummaryInfoBuffer));
        }
        if (label.swimLapInfosBuffer != null) {
            activity.setSwimLapsBuffer(BytesUtil.toHex(label.swimLapInfosBuffer));
        }
        return activity;
    }

    /**
     * Each lap with the distance and time run up to its end.
     */
    private static List<LapSpeedEntity> toLapSpeeds(List<W4LapSpeed> laps) {
        if (laps == null) {
            return null;
        }
        List<LapSpeedEntity> list = new ArrayList<>();
        int totalDistance = 0;
        int totalDuration = 0;
        for (W4LapSpeed lap : laps) {
            totalDistance += lap.distanceInCm;
            totalDuration += lap.durationInSecond;
            LapSpeedEntity entity = new LapSpeedEntity();
            // The index counts from 0 in lap order.
            entity.setIndex(list.size());
            entity.setDistanceInCm(lap.distanceInCm);
            entity.setDurationInSecond(lap.durationInSecond);
            // These are running totals: laps of 40000 cm in 200 s and then 50000 cm in 260 s give
            // totals of 40000/200 and then 90000/460.
            entity.setCurTotalDistanceInCm(totalDistance);
            entity.setCurTotalDurationInSecond(totalDuration);
            list.add(entity);
        }
        return list;
    }

    /**
     * One gain per day of the result, from the minutes of that day.
     */
    public List<DailyGainEntity> buildDailyGains() {
        List<DailyGainEntity> gains = new ArrayList<>();
        if (result == null || result.w4WeLoopDays == null) {
            return gains;
        }
        for (W4WeLoopDay day : result.w4WeLoopDays) {
            DailyGainEntity gain = new DailyGainEntity();
            gain.setHappenDate(day.startTimestampInSecond);
            // There is one slot per hour counted from the day's start.
            int[] stepInHour = new int[24];
            int steps = 0;
            int calorie = 0;
            int distanceInCm = 0;
            // Each day scans all of the result's minutes and keeps those whose day number equals
            // the day's.
            for (W4Minute minute : result.minutes) {
                if (minute.weloopDayInYyyyMmDd != day.weloopDayInYyyyMmDd) {
                    continue;
                }
                steps += minute.step;
                calorie += minute.calorieInSmall;
                distanceInCm += minute.distanceInCm;
                // Integer division by 3600 gives the hour, so a minute 5400 s after the start
                // falls in hour 1.
                int hour = (int) ((minute.timestampInSecond - day.startTimestampInSecond) / 3600);
                // A minute before the start, or 24 h or more after it, still counts in the day's
                // totals but in no hour slot.
                if (hour >= 0 && hour < stepInHour.length) {
                    stepInHour[hour] += minute.step;
                }
            }
            gain.setStepCount(steps);
            gain.setCalorie(calorie);
            // Centimetres become whole metres by truncation, so 12345 cm gives 123.
            gain.setDistance(distanceInCm / 100);
            // This is stored as text of 24 comma-separated values in brackets.
            gain.setStepInHour(Arrays.toString(stepInHour));
            gains.add(gain);
        }
        return gains;
    }

    /**
     * Samples without a reading (rate 0) are left out.
     */
    public List<HeartRateEntity> buildHeartRates() {
        List<HeartRateEntity> heartRates = new ArrayList<>();
        if (result == null || result.heartRates == null) {
            return heartRates;
        }
        for (W4HeartRate w4HeartRate : result.heartRates) {
            // Negative rates are skipped as well as 0.
            if (w4HeartRate.rate <= 0) {
                continue;
            }
            HeartRateEntity heartRate = new HeartRateEntity();
            heartRate.setHappenDate(w4HeartRate.timestampInSecond);
            heartRate.setTimes(w4HeartRate.rate);
            heartRates.add(heartRate);
        }
        return heartRates;
    }
}
