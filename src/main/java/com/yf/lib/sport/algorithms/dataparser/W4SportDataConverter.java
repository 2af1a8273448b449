/*
 * Copies parsed sport entities into their W4 counterparts field by field, with no unit or value
 * changes. toW4SportData drives the conversion by calling the list converters, which call the
 * single-item converters once per element in the same order. Null lists become empty lists and a
 * null activity becomes a blank W4ActivityEntity. The single-item converters do not check their
 * argument, so a null element inside a list throws NullPointerException.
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

public class W4SportDataConverter {

    /**
     * Returns null only for a null input. Only the trust level, dynamic heart rate and step
     * frequency lists are carried over; no other frequency list is set here.
     */
    public static W4SportDataEntity toW4SportData(SportDataEntity sportDataEntity) {
        if (sportDataEntity == null) {
            return null;
        }
        W4SportDataEntity w4SportDataEntity = new W4SportDataEntity();
        w4SportDataEntity.setActivityEntity(toW4Activity(sportDataEntity.getActivityEntity()));
        w4SportDataEntity.setTrustLevelEntities(toW4Frequencies(sportDataEntity.getTrustLevelEntities()));
        w4SportDataEntity.setDynamicHeartRateEntities(toW4Frequencies(sportDataEntity.getDynamicHeartRateEntities()));
        // W4 setter names can differ from the source getters, for example step frequency becomes
        // StepFreq, so a new field must be matched by meaning.
        w4SportDataEntity.setStepFreqEntities(toW4Frequencies(sportDataEntity.getStepFrequencyEntities()));
        w4SportDataEntity.setGpsItemEntities(toW4GpsList(sportDataEntity.getGpsItemEntities()));
        w4SportDataEntity.setLapSpeedEntities(toW4LapSpeeds(sportDataEntity.getLapSpeedEntities()));
        w4SportDataEntity.setSportStatusEntities(toW4SportStatuses(sportDataEntity.getSportStatusEntities()));
        return w4SportDataEntity;
    }

    /**
     * Each list converter builds a new list in the same element order. A null list gives an empty
     * list rather than null, so callers can iterate the result directly.
     */
    public static List<W4LapSpeedEntity> toW4LapSpeeds(List<LapSpeedEntity> lapSpeedEntities) {
        if (lapSpeedEntities == null) {
            return new ArrayList<>();
        }
        List<W4LapSpeedEntity> w4LapSpeedEntities = new ArrayList<>();
        for (LapSpeedEntity lapSpeedEntity : lapSpeedEntities) {
            w4LapSpeedEntities.add(toW4LapSpeed(lapSpeedEntity));
        }
        return w4LapSpeedEntities;
    }

    public static List<W4SportStatusEntity> toW4SportStatuses(List<SportStatusEntity> sportStatusEntities) {
        if (sportStatusEntities == null) {
            return new ArrayList<>();
        }
        List<W4SportStatusEntity> w4SportStatusEntities = new ArrayList<>();
        for (SportStatusEntity sportStatusEntity : sportStatusEntities) {
            w4SportStatusEntities.add(toW4SportStatus(sportStatusEntity));
        }
        return w4SportStatusEntities;
    }

    /**
     * Expects a non-null entity, since the list converter passes elements through unchecked.
     */
    public static W4SportStatusEntity toW4SportStatus(SportStatusEntity sportStatusEntity) {
        W4SportStatusEntity w4SportStatusEntity = new W4SportStatusEntity();
        w4SportStatusEntity.setTimestampInSecond(sportStatusEntity.getTimestampInSecond());
        w4SportStatusEntity.setSportStatus(sportStatusEntity.getSportStatus());
        w4SportStatusEntity.setDistanceInCm(sportStatusEntity.getDistanceInCm());
        return w4SportStatusEntity;
    }

    /**
     * Copies all twelve lap fields one to one; a field added to LapSpeedEntity needs a line here,
     * or it is lost in conversion.
     */
    public static W4LapSpeedEntity toW4LapSpeed(LapSpeedEntity lapSpeedEntity) {
        W4LapSpeedEntity w4LapSpeedEntity = new W4LapSpeedEntity();
        w4LapSpeedEntity.setVersion(lapSpeedEntity.getVersion());
        w4LapSpeedEntity.setDistanceInCm(lapSpeedEntity.getDistanceInCm());
        w4LapSpeedEntity.setShakeCount(lapSpeedEntity.getShakeCount());
        w4LapSpeedEntity.setDurationInSecond(lapSpeedEntity.getDurationInSecond());
        w4LapSpeedEntity.setRecordUtcInSecond(lapSpeedEntity.getRecordUtcInSecond());
        w4LapSpeedEntity.setIndex(lapSpeedEntity.getIndex());
        w4LapSpeedEntity.setCalorieInCal(lapSpeedEntity.getCalorieInCal());
        w4LapSpeedEntity.setAvgCadence(lapSpeedEntity.getAvgCadence());
        w4LapSpeedEntity.setAvgHeartRate(lapSpeedEntity.getAvgHeartRate());
        w4LapSpeedEntity.setAvgPower(lapSpeedEntity.getAvgPower());
        w4LapSpeedEntity.setPoseType(lapSpeedEntity.getPoseType());
        w4LapSpeedEntity.setPace(lapSpeedEntity.getPace());
        return w4LapSpeedEntity;
    }

    public static List<W4GpsEntity> toW4GpsList(List<GpsItemEntity> gpsItemEntities) {
        if (gpsItemEntities == null) {
            return new ArrayList<>();
        }
        List<W4GpsEntity> w4GpsEntities = new ArrayList<>();
        for (GpsItemEntity entity : gpsItemEntities) {
            w4GpsEntities.add(toW4Gps(entity));
        }
        return w4GpsEntities;
    }

    /**
     * Accuracy and distance are copied as the entity holds them. The stream parser sets neither,
     * so points it produced carry the entity's defaults.
     */
    public static W4GpsEntity toW4Gps(GpsItemEntity entity) {
        W4GpsEntity w4GpsEntity = new W4GpsEntity();
        w4GpsEntity.setAltitudeInMeter(entity.getAltitudeInMeter());
        w4GpsEntity.setAccuracyInMeter(entity.getAccuracyInMeter());
        w4GpsEntity.setLongitudeInDegree(entity.getLongitudeInDegree());
        w4GpsEntity.setLatitudeInDegree(entity.getLatitudeInDegree());
        w4GpsEntity.setSpeedInMeterPerSecond(entity.getSpeedInMeterPerSecond());
        w4GpsEntity.setDistanceInMeter(entity.getDistanceInMeter());
        w4GpsEntity.setTimestampInSecond(entity.getTimestampInSecond());
        return w4GpsEntity;
    }

    public static List<W4FrequencyEntity> toW4Frequencies(List<FrequencyEntity> frequencyEntities) {
        if (frequencyEntities == null) {
            return new ArrayList<>();
        }
        List<W4FrequencyEntity> w4FrequencyEntities = new ArrayList<>();
        for (FrequencyEntity frequencyEntity : frequencyEntities) {
            w4FrequencyEntities.add(toW4Frequency(frequencyEntity));
        }
        return w4FrequencyEntities;
    }

    /**
     * The rates array is handed over as getRates returns it. The item size comes from the entity,
     * and the stream parser never sets it.
     */
    public static W4FrequencyEntity toW4Frequency(FrequencyEntity frequencyEntity) {
        W4FrequencyEntity frequencyEntity1 = new W4FrequencyEntity();
        frequencyEntity1.setIntervalInSecond(frequencyEntity.getIntervalInSecond());
        frequencyEntity1.setTimestampInSecond(frequencyEntity.getTimestampInSecond());
        frequencyEntity1.setRates(frequencyEntity.getRates());
        frequencyEntity1.setCadenceType(frequencyEntity.getCadenceType());
        frequencyEntity1.setItemSize(frequencyEntity.getItemSize());
        return frequencyEntity1;
    }

    /**
     * A null activity yields a default W4ActivityEntity instead of null, so the W4 sport data
     * always holds an activity object.
     */
    public static W4ActivityEntity toW4Activity(ActivityEntity activityEntity) {
        if (activityEntity == null) {
            return new W4ActivityEntity();
        }
        W4ActivityEntity w4ActivityEntity = new W4ActivityEntity();
        w4ActivityEntity.setStepCount(activityEntity.getStepCount());
        w4ActivityEntity.setCalorieInSmallCal(activityEntity.getCalorieInSmallCal());
        w4ActivityEntity.setDistanceInMeter(activityEntity.getDistanceInMeter());
        w4ActivityEntity.setDeviceName(activityEntity.getDeviceName());
        w4ActivityEntity.setVersion(activityEntity.getVersion());
        w4ActivityEntity.setSubMode(activityEntity.getSubMode());
        w4ActivityEntity.setStrokeCount(activityEntity.getStrokeCount());
        w4ActivityEntity.setElevationInMeter(activityEntity.getElevationInMeter());
        w4ActivityEntity.setDeclineInMeter(activityEntity.getDeclineInMeter());
        w4ActivityEntity.setMetricInch(activityEntity.getMetricInch());
        w4ActivityEntity.setLapDistanceInCm(activityEntity.getLapDistanceInCm());
        w4ActivityEntity.setSportDurationInSecond(activityEntity.getSportDurationInSecond());
        w4ActivityEntity.setLapCount(activityEntity.getLapCount());
        w4ActivityEntity.setAvgHeartRatePerMin(activityEntity.getAvgHeartRatePerMin());
        w4ActivityEntity.setHrmVo2max(activityEntity.getHrmVo2max());
        w4ActivityEntity.setAvgCadence(activityEntity.getAvgCadence());
        w4ActivityEntity.setAvgPower(activityEntity.getAvgPower());
        w4ActivityEntity.setStartTimestampInSecond(activityEntity.getStartTimestampInSecond());
        w4ActivityEntity.setMode(activityEntity.getMode());
        w4ActivityEntity.setEndTimestampInSecond(activityEntity.getEndTimestampInSecond());
        // Timezones stay in 15-minute steps; only the setter name changes to TimeZoneIn15m.
        w4ActivityEntity.setStartTimeZoneIn15m(activityEntity.getStartTimezoneIn15Minutes());
        w4ActivityEntity.setEndTimeZoneIn15m(activityEntity.getEndTimezoneIn15Minutes());
        return w4ActivityEntity;
    }
}
