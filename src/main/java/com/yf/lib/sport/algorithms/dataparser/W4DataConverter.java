/*
 * Converts W4 device sport records into the library's own entities by copying fields one at a
 * time. convertSportData is the entry point and hands each sub-list to a per-type list converter,
 * which in turn calls a single-item converter for every element. The list converters turn a null
 * list into a new empty ArrayList. convertActivity turns a null activity into a blank
 * ActivityEntity. No method keeps state, so they can be called in any order and from any caller.
 */
package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;
import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4FrequencyEntity;
import com.yf.lib.w4.sport.W4GpsEntity;
import com.yf.lib.w4.sport.W4LapSpeedEntity;
import com.yf.lib.w4.sport.W4SportDataEntity;
import com.yf.lib.w4.sport.W4SportStatusEntity;

import java.util.ArrayList;
import java.util.List;

public class W4DataConverter {
    /**
     * Returns null only for a null input. Otherwise every section of the result is filled, and
     * converted lists are empty rather than null when the source list is null.
     */
    public static SportDataEntity convertSportData(W4SportDataEntity w4Data) {
        if (w4Data == null) {
            return null;
        }
        SportDataEntity entity = new SportDataEntity();
        entity.setVersionCode(w4Data.getVersionCode());
        // The SPM list is passed through as the getter returns it, without conversion, so it can
        // be null here even though the other lists cannot.
        entity.setSpmEntities(w4Data.getSpmEntities());
        /** convert activity entity. */
        entity.setActivityEntity(convertActivity(w4Data.getActivityEntity()));
        /** convert trust level entity. */
        List<W4FrequencyEntity> w4TrustList = w4Data.getTrustLevelEntities();
        // Trust level, dynamic heart rate, step frequency, speed and altitude series all go
        // through convertFrequencies, so each arrives as FrequencyEntity items with the same five
        // fields.
        entity.setTrustLevelEntities(convertFrequencies(w4TrustList));
        entity.setDynamicHeartRateEntities(convertFrequencies(w4Data.getDynamicHeartRateEntities()));
        /** convert step Frequency entity. */
        List<W4FrequencyEntity> w4SpmList = w4Data.getStepFreqEntities();
        entity.setStepFrequencyEntities(convertFrequencies(w4SpmList));

        // The GPS list may come back shorter than the source, because it stops at the first point
        // whose timestamp goes backwards.
        entity.setGpsItemEntities(convertGpsList(w4Data.getGpsItemEntities()));
        /** convert lap speed entity. */
        entity.setLapSpeedEntities(convertLapSpeeds(w4Data.getLapSpeedEntities()));
        entity.setSportStatusEntities(convertSportStatuses(w4Data.getSportStatusEntities()));
        entity.setSpeedInKMPer100hEntities(convertFrequencies(w4Data.getSpeedInKMPer100hEntities()));
        entity.setAltitudeInMeterEntities(convertFrequencies(w4Data.getAltitudeInMeterEntities()));
        return entity;
    }

    /**
     * A null list gives an empty list, and items keep their source order. Elements must be
     * non-null because convertLapSpeed reads from each one.
     */
    public static List<LapSpeedEntity> convertLapSpeeds(List<W4LapSpeedEntity> w4Entities) {
        if (w4Entities == null) {
            return new ArrayList<>();
        }
        List<LapSpeedEntity> entities = new ArrayList<>();
        for (W4LapSpeedEntity w4 : w4Entities) {
            entities.add(convertLapSpeed(w4));
        }
        return entities;
    }

    /**
     * Same null and order rules as convertLapSpeeds, applied to sport status records.
     */
    public static List<SportStatusEntity> convertSportStatuses(List<W4SportStatusEntity> w4Entities) {
        if (w4Entities == null) {
            return new ArrayList<>();
        }
        List<SportStatusEntity> entities = new ArrayList<>();
        for (W4SportStatusEntity status : w4Entities) {
            entities.add(convertSportStatus(status));
        }
        return entities;
    }

    /**
     * Copies only the timestamp, status code and distance. The argument must be non-null.
     */
    public static SportStatusEntity convertSportStatus(W4SportStatusEntity w4) {
        SportStatusEntity entity = new SportStatusEntity();
        entity.setTimestampInSecond(w4.getTimestampInSecond());
        entity.setSportStatus(w4.getSportStatus());
        entity.setDistanceInCm(w4.getDistanceInCm());
        return entity;
    }

    /**
     * Copies every lap field one to one, including the running totals of distance and duration.
     * The argument must be non-null.
     */
    public static LapSpeedEntity convertLapSpeed(W4LapSpeedEntity w4Entity) {
        LapSpeedEntity entity = new LapSpeedEntity();
        entity.setVersion(w4Entity.getVersion());
        entity.setDistanceInCm(w4Entity.getDistanceInCm());
        entity.setShakeCount(w4Entity.getShakeCount());
        entity.setDurationInSecond(w4Entity.getDurationInSecond());
        entity.setRecordUtcInSecond(w4Entity.getRecordUtcInSecond());
        entity.setIndex(w4Entity.getIndex());
        entity.setCalorieInCal(w4Entity.getCalorieInCal());
        entity.setAvgCadence(w4Entity.getAvgCadence());
        entity.setAvgHeartRate(w4Entity.getAvgHeartRate());
        entity.setAvgPower(w4Entity.getAvgPower());
        entity.setPoseType(w4Entity.getPoseType());
        entity.setPace(w4Entity.getPace());
        entity.setMaxHeartRate(w4Entity.getMaxHeartRate());
        entity.setTrainingTimeInSecond(w4Entity.getTrainingTimeInSecond());
        entity.setRestTimeInSecond(w4Entity.getRestTimeInSecond());
        entity.setGroupIndex(w4Entity.getGroupIndex());
        entity.setCurTotalDistanceInCm(w4Entity.getCurTotalDistanceInCm());
        entity.setCurTotalDurationInSecond(w4Entity.getCurTotalDurationInSecond());
        return entity;
    }

    /**
     * Keeps points in order until a point is earlier than the point kept just before it; that
     * point and all later ones are dropped. For example, timestamps 10, 12, 11, 15 give two points
     * (10 and 12). Equal timestamps pass, because only a strictly greater previous timestamp stops
     * the loop.
     */
    public static List<GpsItemEntity> convertGpsList(List<W4GpsEntity> w4List) {
        if (w4List == null) {
            return new ArrayList<>();
        }
        List<GpsItemEntity> entities = new ArrayList<>();
        // Holds the last point that was kept. It starts as null, so the first point is always
        // accepted.
        W4GpsEntity lastItem = null;
        for (W4GpsEntity w4Gps : w4List) {
            if (lastItem != null) {
                if (lastItem.getTimestampInSecond() > w4Gps.getTimestampInSecond()) {
                    break;
                }
            }
            entities.add(convertGps(w4Gps));
            lastItem = w4Gps;
        }
        return entities;
    }

    public static GpsItemEntity convertGps(W4GpsEntity w4) {
        GpsItemEntity entity = new GpsItemEntity();
        entity.setAltitudeInMeter(w4.getAltitudeInMeter());
        entity.setAccuracyInMeter(w4.getAccuracyInMeter());
        entity.setLongitudeInDegree(w4.getLongitudeInDegree());
        entity.setLatitudeInDegree(w4.getLatitudeInDegree());
        entity.setSpeedInMeterPerSecond(w4.getSpeedInMeterPerSecond());
        entity.setDistanceInMeter(w4.getDistanceInMeter());
        entity.setTimestampInSecond(w4.getTimestampInSecond());
        return entity;
    }

    /**
     * A null list gives an empty list. Each element must be non-null and is converted in order.
     */
    public static List<FrequencyEntity> convertFrequencies(List<W4FrequencyEntity> w4Entities) {
        if (w4Entities == null) {
            return new ArrayList<>();
        }
        List<FrequencyEntity> entities = new ArrayList<>();
        for (W4FrequencyEntity w4 : w4Entities) {
            entities.add(convertFrequency(w4));
        }
        return entities;
    }

    /**
     * Copies interval, timestamp, rates, cadence type and item size. Rates is handed over as the
     * getter returns it.
     */
    public static FrequencyEntity convertFrequency(W4FrequencyEntity w4Entity) {
        FrequencyEntity entity = new FrequencyEntity();
        entity.setIntervalInSecond(w4Entity.getIntervalInSecond());
        entity.setTimestampInSecond(w4Entity.getTimestampInSecond());
        entity.setRates(w4Entity.getRates());
        entity.setCadenceType(w4Entity.getCadenceType());
        entity.setItemSize(w4Entity.getItemSize());
        return entity;
    }

    /**
     * A null source yields a blank ActivityEntity rather than null, so convertSportData never sets
     * a null activity.
     */
    public static ActivityEntity convertActivity(W4ActivityEntity w4Entity) {
        if (w4Entity == null) {
            return new ActivityEntity();
        }
        ActivityEntity entity = new ActivityEntity();
        entity.setStepCount(w4Entity.getStepCount());
        entity.setCalorieInSmallCal(w4Entity.getCalorieInSmallCal());
        entity.setDistanceInMeter(w4Entity.getDistanceInMeter());
        entity.setDeviceName(w4Entity.getDeviceName());
        entity.setVersion(w4Entity.getVersion());
        entity.setMode(w4Entity.getMode());
        entity.setSubMode(w4Entity.getSubMode());
        entity.setStrokeCount(w4Entity.getStrokeCount());
        entity.setElevationInMeter(w4Entity.getElevationInMeter());
        entity.setDeclineInMeter(w4Entity.getDeclineInMeter());
        entity.setMetricInch(w4Entity.getMetricInch());
        entity.setLapDistanceInCm(w4Entity.getLapDistanceInCm());

        // When the device reports a zero duration, it is derived as end minus start. For example,
        // start 1000 and end 2800 give 1800. The difference is cast to int.
        int duration = w4Entity.getSportDurationInSecond();
        if (duration == 0) {
            duration =
                    (int) (w4Entity.getEndTimestampInSecond() - w4Entity
                            .getStartTimestampInSecond());
        }
        entity.setSportDurationInSecond(duration);
        entity.setLapCount(w4Entity.getLapCount());
        entity.setAvgHeartRatePerMin(w4Entity.getAvgHeartRatePerMin());
        entity.setHrmVo2max(w4Entity.getHrmVo2max());
        entity.setAvgCadence(w4Entity.getAvgCadence());
        entity.setAvgPower(w4Entity.getAvgPower());
        entity.setStartTimestampInSecond(w4Entity.getStartTimestampInSecond());
        entity.setEndTimestampInSecond(w4Entity.getEndTimestampInSecond());
        // Masking with 0xff keeps the low eight bits before the byte cast, so negative offsets
        // survive. For example, -20 becomes 236 after the mask, and the cast turns it back into
        // -20.
        entity.setStartTimezoneIn15Minutes((byte) (w4Entity.getStartTimeZoneIn15m() & 0xff));
        entity.setEndTimezoneIn15Minutes((byte) (w4Entity.getEndTimeZoneIn15m() & 0xff));
        // This takes the device's own duration getter, not the derived duration above, so a zero
        // device duration reaches the anaerobic entity as zero.
        entity.setAnaerobicEntity(
                w4Entity.getTypeCount(),
                w4Entity.getGroupCount(),
                w4Entity.getMaxHeartRate(),
                w4Entity.getSportDurationInSecond());
        entity.setAvgStepLength(w4Entity.getAvgStepLength());
        entity.setMaxCadence(w4Entity.getMaxCadence());
        entity.setMaxHeartRate(w4Entity.getMaxHeartRate());
        entity.setMinHeartRate(w4Entity.getMinHeartRate());
        entity.setMaxPace(w4Entity.getMaxPace());
        entity.setAvgPace(w4Entity.getAvgPace());
        entity.setMaxSpeed(w4Entity.getMaxSpeed());
        entity.setAvgSpeed(w4Entity.getAvgSpeed());

        // Swim stroke-rate, swolf, pace and pool-length fields are copied unchanged, and the pool
        // unit flag is kept next to the length.
        entity.setMaxStrkRateLength(w4Entity.getMaxStrkRateLength());
        entity.setAvgStrkRateLength(w4Entity.getAvgStrkRateLength());
        entity.setMaxSwolfLength(w4Entity.getMaxSwolfLength());
        entity.setAvgSwolfLength(w4Entity.getAvgSwolfLength());
        entity.setPaceInsSecondPerKm(w4Entity.getPaceInsSecondPerKm());
        entity.setPoolLengthInFt(w4Entity.isPoolLengthInFt());
        entity.setPoolLengthInMeter(w4Entity.getPoolLengthInMeter());
        entity.setPoseType(w4Entity.getPoseType());
        return entity;
    }
}
