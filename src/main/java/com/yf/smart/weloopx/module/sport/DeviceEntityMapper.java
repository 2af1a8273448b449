package com.yf.smart.weloopx.module.sport;

import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.lib.w4.sport.W4Minute;
import com.yf.lib.w4.sport.W4MinuteHeartRate;
import com.yf.lib.w4.sport.W4ParseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns what the watch's data parser gives into the entities the sport store keeps: its minutes
 * into device minutes, and its runs of heart-rate samples into heart-rate frequencies (block type
 * 0, one byte per sample), the form the sport detail reads them back in.
 */
public class DeviceEntityMapper {

    /**
     * Block type of heart-rate frequencies in the sport store.
     */
    private static final int HEART_RATE_TYPE = 0;

    /**
     * A null result or minute list gives an empty list, never null. Minutes keep the parser's
     * order, one entity each.
     */
    public static List<DeviceMinuteEntity> toDeviceMinutes(W4ParseResult result) {
        List<DeviceMinuteEntity> minutes = new ArrayList<>();
        if (result == null || result.minutes == null) {
            return minutes;
        }
        for (W4Minute w4Minute : result.minutes) {
            DeviceMinuteEntity minute = new DeviceMinuteEntity();
            minute.setTimestamp(w4Minute.timestampInSecond);
            minute.setStep(w4Minute.step);
            minute.setEnerge(w4Minute.energe);
            minute.setCalorie(w4Minute.calorieInSmall);
            minute.setDistance(w4Minute.distanceInCm);
            minute.setLogicDay(w4Minute.weloopDayInYyyyMmDd);
            minute.setTimezoneIn15Minutes(w4Minute.timezoneIn15Minutes);
            minute.setTimeOffsetIn30Minutes(w4Minute.timeOffsetIn30Minutes);
            minutes.add(minute);
        }
        return minutes;
    }

    public static List<FrequencyEntity> toFrequencies(List<W4MinuteHeartRate> heartRates) {
        List<FrequencyEntity> frequencies = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (heartRates == null) {
            return frequencies;
        }
        for (W4MinuteHeartRate heartRate : heartRates) {
            FrequencyEntity frequency = new FrequencyEntity();
            frequency.setTimestampInSecond(heartRate.getTimestampInSecond());
            // Keeps only the low byte, 0 to 255, so a signed byte of -1 reads as 255 and a value
            // of 300 would become 44.
            frequency.setIntervalInSecond(heartRate.getIntervalInSecond() & 0xff);
            // One byte per sample, matching the rates array as the sport detail reads it back.
            frequency.setItemSize(1);
            frequency.setCadenceType(HEART_RATE_TYPE);
            frequency.setRates(heartRate.getRates());
            frequencies.add(frequency);
        }
        return frequencies;
    }
}
