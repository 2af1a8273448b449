/*
 * Builds a SportDetailEntity for a stored activity, choosing the builder by mode. Running and
 * riding details read heart-rate and GPS blocks through SportDaoManager, and running also reads
 * per-minute device records; SportDataConverter and SportDataParser then turn those rows into
 * charts. Swim details decode hex buffers held on the activity with W4Parser and build a per-lap
 * pace chart locally. The only instance state is optimizeEnabled. The builders read it through
 * SportModel.getInstance(), so only the flag on the shared singleton affects smoothing.
 */
package com.yf.lib.sport.model;

import android.support.annotation.Nullable;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.FrequencyPackage;
import com.yf.lib.sport.algorithms.dataparser.SportDataConverter;
import com.yf.lib.sport.algorithms.dataparser.SportDataParser;
import com.yf.lib.sport.core.db.SportDaoManager;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.lib.time.BytesUtil;
import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4LapSpeedEntity;
import com.yf.lib.w4.sport.W4Parser;

import java.util.ArrayList;
import java.util.List;

public class SportModelImpl extends SportModel {

    /**
     * Defaults to false, so chart smoothing runs unless the flag is turned on.
     */
    private boolean optimizeEnabled = false;

    @Override
    public void setOptimizeEnabled(boolean optimizeEnabled) {
        this.optimizeEnabled = optimizeEnabled;
    }

    @Override
    public boolean isOptimizeEnabled() {
        return optimizeEnabled;
    }

    /**
     * Returns null for any mode other than 4, 8, 9 or 10. It also returns null whenever the chosen
     * builder does, for example a ride with too few GPS points.
     */
    @Override
    public SportDetailEntity getSportDetail(
            ActivityEntity activityEntity, short strokeDistanceInCm) {
        SportDetailEntity resultEntity = null;
        // modes 4 and 8 use running detail, 9 riding detail, 10 swim detail
        if (activityEntity.getMode() == 4 ||
                activityEntity.getMode() == 8) {
            resultEntity = getRunningDetail(activityEntity, strokeDistanceInCm);
        } else if (activityEntity.getMode() == 9) {
            resultEntity = getRidingDetail(activityEntity);
        } else if (activityEntity.getMode() == 10) {
            resultEntity = getSwimDetail(activityEntity);
        }
        return resultEntity;
    }

    /**
     * Returns null when fewer than three GPS points are found. Otherwise it returns a detail with
     * the GPS locus, pace circles and, when any exist, heart rates.
     */
    @Nullable
    private SportDetailEntity getRidingDetail(ActivityEntity activityEntity) {
        Logger.infoAndRecord("SportModelImpl", " getRidingDetailEntity, startTimeStamp = "
                + activityEntity.getStartTimestampInSecond());
        //get location item
        SportDetailEntity resultEntity = null;
        // GPS blocks are read from one second after the start through the end. The running builder
        // starts at the start second itself.
        List list = SportDaoManager.getBlockDao().listInRange(
                activityEntity.getStartTimestampInSecond() + 1,
                activityEntity.getEndTimestampInSecond(), 100);
        List<GpsItemEntity> gpsItemEntities = SportDataConverter.collectGpsItems(list);
        // Unlike the running builder, a ride with fewer than three points gets no detail at all.
        if (gpsItemEntities == null || gpsItemEntities.size() < 3) {
            return null;
        }
        resultEntity = new SportDetailEntity();
        resultEntity.setGpsItemEntities(gpsItemEntities);
        SportDataConverter.applyGpsLocusData(activityEntity, gpsItemEntities, resultEntity);

        //get curve data
        if (resultEntity.getPaceCircleEntities() == null) {
            Logger.infoAndRecord("SportModelImpl", " getRidingDetailEntity, paceCircleEntity " +
                    "is null");
            List speedsAndSpmEntities =
                    SportDataParser.parsePaceSpeedFromLocal(activityEntity);
            resultEntity.setPaceCircleEntities(speedsAndSpmEntities);
        }

        //get heart rate and set analyse data
        List heartRates = SportDaoManager.getBlockDao().listInRange(
                activityEntity.getStartTimestampInSecond(),
                activityEntity.getEndTimestampInSecond() - 1,
                0);
        // Heart-rate blocks are read from the start through one second before the end, then passed
        // through FrequencyPackage.fromBlocks before heart-rate entities are built from them.
        heartRates = FrequencyPackage.fromBlocks(heartRates);
        List<HeartRateEntity> beanList = SportDataConverter.buildHeartRateEntities(
                activityEntity, heartRates);
        // Heart rates are set only when at least one was built, so an empty result leaves the
        // field unset.
        if (beanList != null && beanList.size() > 0) {
            resultEntity.setHeartRateEntities(beanList);
        }

        // Smoothing runs only while the shared model has optimize disabled. A missing pace chart
        // is skipped.
        if (resultEntity.getPaceChartEntity() != null) {
            // if no optimizeType, use this.
            if (!SportModel.getInstance().isOptimizeEnabled()) {
                SportDataConverter.smoothChartData(resultEntity.getPaceChartEntity());
            }
        }
        return resultEntity;
    }

    /**
     * Returns null only when the minute query returns null. An empty minute list still yields a
     * detail.
     */
    @Nullable
    private SportDetailEntity getRunningDetail(ActivityEntity activityEntity, short
            strokeDistanceInCm) {
        //get device minute
        long startTimeStamp = activityEntity.getStartTimestampInSecond();
        long endTimeStamp = activityEntity.getEndTimestampInSecond();
        // Both ends are floored to whole minutes, and the end is pulled back one more second. For
        // example, start 1000 and end 2850 query minutes 960 through 2819, so the minute that
        // holds the end is excluded.
        long startTimeStampInMin = startTimeStamp - startTimeStamp % 60;
        long endTimeStampInMin = endTimeStamp - endTimeStamp % 60 - 1;

        Logger.infoAndRecord("SportModelImpl", "getRunningDetailEntity, startTimeStamp = " +
                activityEntity.getStartTimestampInSecond() +
                ", endTimeStamp = " + activityEntity.getEndTimestampInSecond() +
                ", this Minute StartTimeStamp = " + startTimeStampInMin +
                ", this Minute EndTimeStamp = " + endTimeStampInMin);
        SportDetailEntity resultEntity = null;

        List deviceMinuteEntities =
                SportDaoManager.getDeviceMinuteDao().getDeviceMinuteEntities
                        (startTimeStampInMin, endTimeStampInMin);
        // Only a null list stops here. A list of any size, including zero, goes on to build the
        // step-frequency chart.
        if (deviceMinuteEntities == null ) {
            Logger.infoAndRecord("SportModelImpl", "getRunningDetailEntity, deviceMinuteEntities" +
                    " is null or size is <= 1");
            return null;
        } else {
            int size = deviceMinuteEntities.size();
            Logger.infoAndRecord("SportModelImpl", "getRunningDetailEntity, deviceMinute size = " + size);
            resultEntity = new SportDetailEntity();

        }

        //get curve data
        //set step frequency chart to resultEntity
        resultEntity.setSpmChartEntity(SportDataConverter.buildStepChartFromMinutes(activityEntity,
                deviceMinuteEntities));


        //get heart rate and set analyse data
        List heartRates = SportDaoManager.getBlockDao().listInRange(
                activityEntity.getStartTimestampInSecond(),
                activityEntity.getEndTimestampInSecond() - 1,
                0);
        // Heart-rate blocks use the same range and conversion as the riding builder, and they are
        // set only when non-empty.
        heartRates = FrequencyPackage.fromBlocks(heartRates);
        List<HeartRateEntity> beanList = SportDataConverter.buildHeartRateEntities(
                activityEntity, heartRates);
        if (beanList != null && beanList.size() > 0) {
            resultEntity.setHeartRateEntities(beanList);
        }

        //get location item
        List list = SportDaoManager.getBlockDao().listInRange(
                activityEntity.getStartTimestampInSecond(), activityEntity
                        .getEndTimestampInSecond(), 100);
        // GPS blocks here are read from the start second inclusive through the end.
        List<GpsItemEntity> gpsEntity = SportDataConverter.collectGpsItems(list);
        // Fewer than three points are only logged, and the detail continues without locus data.
        if (gpsEntity == null || gpsEntity.size() < 3) {
            Logger.infoAndRecord("SportModelImpl", "getRunningDetailEntity, no gps Or size < " +
                    "3");

        } else {
            Logger.infoAndRecord("SportModelImpl", "getRunningDetailEntity, " +
                    "locationItem size = " + list.size() + ", gpsItem size = " + gpsEntity.size());
            SportDataConverter.applyGpsLocusData(activityEntity, gpsEntity, resultEntity);
        }
        // The step-frequency pace chart is built only when there are no GPS points at all. With
        // one or two points the else branch runs instead. Because the locus was skipped, the pace
        // chart is still null there, so no pace chart is produced.
        if ((gpsEntity == null || gpsEntity.size() == 0) && resultEntity.getPaceChartEntity() ==
                null) {
            Logger.infoAndRecord("SportModelImpl", "getRunningDetailEntity, gpsEntity " +
                    "is null Or size = 0, parseFromSpmData");
            // Mode 9 is excluded from the step-based chart. When called from getSportDetail, this
            // builder only receives modes 4 and 8.
            if (activityEntity.getMode() != 9) {
                //no gps entity, need spm to construct a pace chart.
                TimeChartViewEntity timeChartViewEntity = SportDataParser.parseFromSpmData(
                        resultEntity.getSpmChartEntity(), strokeDistanceInCm);
                resultEntity.setPaceChartEntity(timeChartViewEntity);
            }
        } else {
            if (resultEntity.getPaceChartEntity() != null) {
                //if no optimizeType, use this.
                if (!SportModel.getInstance().isOptimizeEnabled()) {
                    Logger.debug("SportModelImpl", "getRunningDetailEntity, optimizeLocusPace ");
                    SportDataConverter.smoothChartData(resultEntity.getPaceChartEntity());
                }
            }
        }

        // As in the riding builder, missing pace circles are rebuilt from locally stored pace and
        // speed data.
        if (resultEntity.getPaceCircleEntities() == null) {
            Logger.infoAndRecord("SportModelImpl", "getRunningDetailEntity, " +
                    "paceCircleEntity is null");
            List speedsAndSpmEntities =
                    SportDataParser.parsePaceSpeedFromLocal(activityEntity);
            resultEntity.setPaceCircleEntities(speedsAndSpmEntities);
        }

        // The pace circle list is read back only to log its size.
        List list3 = resultEntity.getPaceCircleEntities();
        if (list3 != null) {
            Logger.infoAndRecord("SportModelImpl", "getRunningDetailEntity, " +
                    "paceCircleEntity size = " + list3.size());
        }
        return resultEntity;
    }

    /**
     * Decodes the hex summary and lap buffers stored on the activity and returns a detail with the
     * filled activity, the laps and a pace chart.
     */
    private SportDetailEntity getSwimDetail(ActivityEntity activityEntity) {
        SportDetailEntity resultEntity = new SportDetailEntity();
        String summary = activityEntity.getSwimSummaryBuffer();
        // fillSwimSummary writes into the caller's activity and returns that same object, so the
        // caller's entity is changed.
        ActivityEntity swimActivityEntity = fillSwimSummary(summary, activityEntity);
        resultEntity.setActivityEntity(swimActivityEntity);

        String laps = activityEntity.getSwimLapsBuffer();
        // The version is read after the summary was applied, so laps are parsed with the version
        // that came from the summary buffer.
        byte version = activityEntity.getVersion();
        List<LapSpeedEntity> swimLapSpeedEntities = parseSwimLaps(laps, version);
        resultEntity.setSwimLapEntities(swimLapSpeedEntities);
        // Pool length is cast to int before it is used in the average, so any fractional metres
        // are dropped.
        resultEntity.setPaceChartEntity(buildPaceChart(swimLapSpeedEntities,
                (int) swimActivityEntity.getPoolLengthInMeter()));
        return resultEntity;
    }


    /**
     * Decodes the hex string to bytes, parses a swim summary from them and overwrites only the
     * listed fields on the given entity. All other fields keep their earlier values.
     */
    private ActivityEntity fillSwimSummary(String summaryBytes, ActivityEntity activityEntity) {
        byte[] summaryData = BytesUtil.hexToBytes(summaryBytes);
        W4ActivityEntity activityEntity2 = W4Parser.parseSwimSummary(summaryData);


        activityEntity.setVersion(activityEntity2.getVersion());
        activityEntity.setStartTimestampInSecond(activityEntity2.getStartTimestampInSecond());
        activityEntity.setEndTimestampInSecond(activityEntity2.getEndTimestampInSecond());
        activityEntity.setSportDurationInSecond(activityEntity2.getSportDurationInSecond());
        activityEntity.setCalorieInSmallCal(activityEntity2.getCalorieInSmallCal());

        activityEntity.setPaceInsSecondPerKm(activityEntity2.getPaceInsSecondPerKm());
        activityEntity.setLapCount(activityEntity2.getLapCount());

        activityEntity.setPoolLengthInMeter(activityEntity2.getPoolLengthInMeter());
        activityEntity.setLapDistanceInCm(activityEntity2.getLapDistanceInCm());
        activityEntity.setDistanceInMeter(activityEntity2.getDistanceInMeter());

        activityEntity.setPoseType(activityEntity2.getPoseType());
        activityEntity.setDeviceName(activityEntity2.getDeviceName());
        return activityEntity;
    }

    /**
     * Decodes the hex lap buffer and parses it with the given version. Each lap is then converted
     * by the local convertLapSpeed, which copies fewer fields than the W4DataConverter version.
     */
    private List<LapSpeedEntity> parseSwimLaps(String lapsBytes, byte version) {
        byte[] lapsData = BytesUtil.hexToBytes(lapsBytes);
        List<LapSpeedEntity> lapSpeedEntities = new ArrayList<>();

        List<W4LapSpeedEntity> w4lapSpeedEntities = W4Parser.parseSwimLapEntities(lapsData, version);
        for (W4LapSpeedEntity w4 : w4lapSpeedEntities) {
            lapSpeedEntities.add(convertLapSpeed(w4));
        }
        return lapSpeedEntities;
    }

    /**
     * A null lap becomes a null entry in the list. Only pace, duration, shake count, calorie and
     * pose type are copied.
     */
    private LapSpeedEntity convertLapSpeed(W4LapSpeedEntity w4Entity) {
        if (w4Entity == null) {
            return null;
        }
        LapSpeedEntity entity = new LapSpeedEntity();
        entity.setPace(w4Entity.getPace());
        entity.setDurationInSecond(w4Entity.getDurationInSecond());
        entity.setShakeCount(w4Entity.getShakeCount());
        entity.setCalorieInCal(w4Entity.getCalorieInCal());
        entity.setPoseType(w4Entity.getPoseType());
        return entity;
    }

    /**
     * The x value is the 1-based lap number and the y value is that lap's pace. The average is
     * total duration divided by the swum distance in hundreds of metres. For example, 4 laps of a
     * 25 m pool totalling 120 s give 120 / (4 * 25 / 100) = 120 s per 100 m. With no laps, or a
     * pool length of 0, the result is 0 / 0.0F, which is NaN.
     */
    private TimeChartViewEntity buildPaceChart(List<LapSpeedEntity> lapSpeedEntities, int
            poolLength) {
        TimeChartViewEntity sportChartViewEntity = new TimeChartViewEntity();
        int length = lapSpeedEntities.size();
        sportChartViewEntity.setxData(new long[length]);
        sportChartViewEntity.setyData(new float[length]);
        int totalDuration = 0;
        for (int i = 0; i < lapSpeedEntities.size(); i++) {
            sportChartViewEntity.setxItem(i, i + 1);
            sportChartViewEntity.setyItem(i, lapSpeedEntities.get(i).getPace());
            // Lap durations are summed as int seconds. Only the final division is done in float.
            totalDuration += lapSpeedEntities.get(i).getDurationInSecond();
        }
        sportChartViewEntity.setAverage(totalDuration / (length * poolLength / 100.0F));
        return sportChartViewEntity;
    }

}
