/*
 * Turns one recorded activity's raw device data (step, speed, altitude and heart-rate records, GPS
 * points and laps) into the chart series, per-kilometre pace circles and lap lists of a
 * SportDetailEntity. buildSportDetail drives the work, and the activity mode chooses which
 * builders run. applyGpsLocusData runs first and may set the pace chart, the altitude chart and
 * the pace circles. Later steps can then replace those values with ones built from dedicated
 * speed, altitude, lap or step data. The GPS pass also writes cumulative distance and non-negative
 * speed back into the GPS items it is given.
 */
package com.yf.lib.sport.algorithms.dataparser;

import android.location.Location;
import android.support.annotation.Nullable;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.GpsPackage;
import com.yf.lib.sport.model.SportModel;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.LatLng;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 运动数据转换器
 * 数据解析共同部分
 */
public class SportDataConverter {

    //---------------------------------------- Run Start ---------------------------------------------------------------
    public static SportDetailEntity buildSportDetail(ActivityEntity activityEntity, SportDataEntity sportEntity, short initAttachedTotalSec) {
        Logger.info("SportModifyParser","parseRunGJDataResult begin...");
        SportDetailEntity sportDetailEntity = new SportDetailEntity();

        // For modes 4 and 8 the step chart comes from step-frequency records when any exist, and
        // its average is computed. Otherwise it falls back to the plain step list, which gives
        // null when it holds fewer than 2 values.
        if (activityEntity.getMode() == 4
                || activityEntity.getMode() == 8) {
            if (sportEntity.getStepFrequencyEntities() != null
                    && sportEntity.getStepFrequencyEntities().size() > 0) {
                sportDetailEntity.setSpmChartEntity(buildFrequencyChart(sportEntity.getStepFrequencyEntities(), 0));
                computeAverage(sportDetailEntity.getSpmChartEntity());
            } else if (sportEntity.getSpmEntities() != null) {
                sportDetailEntity.setSpmChartEntity(buildStepChart(activityEntity, sportEntity.getSpmEntities()));
            }
        }

        // The GPS pass comes before the speed and altitude records so that those records, when
        // present, replace the pace and altitude charts it produced.
        applyGpsLocusData(activityEntity, sportEntity.getGpsItemEntities(), sportDetailEntity);

        if (sportEntity.getSpeedInKMPer100hEntities() != null
                && sportEntity.getSpeedInKMPer100hEntities().size() > 0) {
            // Index 1 takes the speed value from each frequency record; the new chart replaces any
            // pace chart built from GPS.
            sportDetailEntity.setPaceChartEntity(buildFrequencyChart(sportEntity.getSpeedInKMPer100hEntities(), 1));
            convertSpeedToPace(sportDetailEntity.getPaceChartEntity());
        }

        if (sportEntity.getAltitudeInMeterEntities() != null
                && sportEntity.getAltitudeInMeterEntities().size() > 0) {
            // Index 2 takes the altitude value; the resulting chart replaces the GPS altitude
            // chart.
            sportDetailEntity.setAltitudeChartEntity(buildFrequencyChart(sportEntity.getAltitudeInMeterEntities(), 2));
        }

        activityEntity.setW4LapSpeedList(sportEntity.getLapSpeedEntities());
        if (activityEntity.getMode() == 12) {
            sportDetailEntity.setAnaerobicEntities(toAnaerobicEntities(sportEntity.getLapSpeedEntities()));
        } else if (activityEntity.getMode() == 4
                || activityEntity.getMode() == 8
                || activityEntity.getMode() == 9) {
            // For modes 4, 8 and 9 the pace circles from SportDataParser replace any circles
            // computed from GPS points.
            sportDetailEntity.setPaceCircleEntities(SportDataParser.parsePaceSpeedFromLocal(activityEntity));
        }

        // Smoothing runs only when the pace chart came from GPS speeds (no speed records) and the
        // model's optimize flag is off. When there are neither GPS points nor a pace chart, modes
        // other than 9 derive pace from the step chart, which may be null.
        if ((sportDetailEntity.getGpsItemEntities() != null && sportDetailEntity.getGpsItemEntities().size() != 0)
                || sportDetailEntity.getPaceChartEntity() != null) {
            Logger.debug("SportModifyParser","parseRunGJDataResult, optimizeLocusPace ");
            if ((sportEntity.getSpeedInKMPer100hEntities() == null
                    || sportEntity.getSpeedInKMPer100hEntities().size() == 0)
                    && sportDetailEntity.getPaceChartEntity() != null
                    && !SportModel.getInstance().isOptimizeEnabled()) {
                smoothChartData(sportDetailEntity.getPaceChartEntity());
            }
        } else if (activityEntity.getMode() != 9) {
            sportDetailEntity.setPaceChartEntity(SportDataParser.parseFromSpmData(sportDetailEntity.getSpmChartEntity(), initAttachedTotalSec));
        }

        sportDetailEntity.setHeartRateEntities(buildHeartRateEntities(activityEntity, sportEntity.getDynamicHeartRateEntities()));

        // In mode 10 the laps become swim laps. When laps exist and the sport data carries its own
        // activity, the pace chart is rebuilt per lap using that activity's pool length.
        if (activityEntity.getMode() == 10) {
            if (sportEntity.getLapSpeedEntities() != null) {
                sportDetailEntity.setSwimLapEntities(sportEntity.getLapSpeedEntities());
                if (sportEntity.getLapSpeedEntities().size() > 0 && sportEntity.getActivityEntity() != null) {
                    sportDetailEntity.setPaceChartEntity(buildPoolPaceChart(sportEntity.getLapSpeedEntities(), (int) sportEntity.getActivityEntity().getPoolLengthInMeter()));
                }
            }
        }

        sportDetailEntity.setActivityEntity(activityEntity);
        sportDetailEntity.setStatusEntities(sportEntity.getSportStatusEntities());
        Logger.info("SportModifyParser","parseRunGJDataResult end...");
        return sportDetailEntity;
    }

    /**
     * Divides each nonzero value by 3.6 and then by 100, so 1080 becomes 3.0; zeros stay zero. Max
     * and min are set to 0 before the loop.
     */
    private static void convertSpeedToPace(TimeChartViewEntity speedEntity) {
        float[] data = speedEntity.getyData();
        float dataMin = 0, dataMax = 0;
        speedEntity.setMax(dataMax);
        speedEntity.setMin(dataMin);
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                speedEntity.setyItem(i, 0);
            } else {
                speedEntity.setyItem(i, data[i] / 3.6f / 100f);
            }
        }
    }

    /**
     * Produces one anaerobic entry per lap, in list order, by copying fields. A null list gives an
     * empty list, not null.
     */
    private static List<AnaerobicEntity> toAnaerobicEntities(List<LapSpeedEntity> lapSpeedEntities) {
        List<AnaerobicEntity> anaerobicEntities = new ArrayList<>();
        if (lapSpeedEntities == null) {
            return anaerobicEntities;
        }
        for (LapSpeedEntity e : lapSpeedEntities) {
            AnaerobicEntity aE = new AnaerobicEntity();
            aE.setEndTimeStampInSecond(e.getRecordUtcInSecond());
            aE.setGroupIndex(e.getGroupIndex());
            aE.setActionType(e.getPoseType());
            aE.setMaxHeartRate(e.getMaxHeartRate());
            aE.setTrainingTimeInSecond(e.getTrainingTimeInSecond());
            aE.setRestTimeInSecond(e.getRestTimeInSecond());
            aE.setCalorieInCal(e.getCalorieInCal());
            anaerobicEntities.add(aE);
        }
        return anaerobicEntities;
    }

    /**
     * 构建泳池配速图
     */
    private static TimeChartViewEntity buildPoolPaceChart(List<LapSpeedEntity> lapSpeedEntity, int lapMeter) {
        // x holds 1-based lap numbers and y holds each lap's pace.
        TimeChartViewEntity paceEntity = new TimeChartViewEntity();
        paceEntity.setxData(new long[lapSpeedEntity.size()]);
        paceEntity.setyData(new float[lapSpeedEntity.size()]);
        int allLapTime = 0;
        for (int i = 0; i < lapSpeedEntity.size(); i++) {
            paceEntity.setxItem(i, i + 1);
            paceEntity.setyItem(i, lapSpeedEntity.get(i).getPace());
            allLapTime += lapSpeedEntity.get(i).getDurationInSecond();
        }

        // The average is total lap seconds per 100 m swum: 4 laps of 25 m taking 200 s give 200 /
        // (100 / 100) = 200.
        paceEntity.setAverage(allLapTime / ((lapSpeedEntity.size() * lapMeter) / 100f));
        return paceEntity;
    }

    /**
     * Replaces each value with the mean of a window around it and sets the average to the mean of
     * the smoothed values.
     */
    public static void smoothChartData(TimeChartViewEntity paceEntity) {
        paceEntity.reset();
        int len = paceEntity.getyData().length;
        float[] floatData = new float[len];
        // Works on a copy so that every window averages the original values, not ones already
        // smoothed earlier in the loop.
        System.arraycopy(paceEntity.getyData(), 0, floatData, 0, len);
        // With fewer than 12 points the method returns after reset and leaves the values
        // unchanged.
        if (floatData.length < 12) {
            Logger.infoAndRecord("SportModifyParser","data length < 12, return");
            return;
        }

        DecimalFormat df = new DecimalFormat(".000000");
        float result = 0;
        for (int i = 0; i < floatData.length; i++) {
            // The window runs from i-12 to i+11 and is clipped to the array, so it holds at most
            // 24 points. For i = 0 with 30 points it averages indices 0 to 11.
            int a = i - 12, b = i + 12;
            if (a < 0) a = 0;
            if (b >= floatData.length) b = floatData.length;
            int num = 0;
            float sum = 0;
            for (int j = a; j < b; j++) {
                sum += floatData[j];
                num++;
            }
            // Each mean is rounded to six decimal places before it is stored and summed.
            float speed = Math.round((sum / num) * 1000000) / 1000000f;
            result += speed;
            paceEntity.setyItem(i, speed);
        }
        paceEntity.setAverage(result / floatData.length);
    }

    /**
     * 解析GPS点数据
     */
    public static void applyGpsLocusData(ActivityEntity sportEntity, List<GpsItemEntity> gpsItemEntities, SportDetailEntity logEntity) {
        // With null input or fewer than 3 points, logEntity is left untouched.
        if (gpsItemEntities == null || gpsItemEntities.size() < 3) {
            Logger.infoAndRecord("SportModifyParser","parseLocusData, gpsItemEntities is null or size < 3， ignore");
            return;
        }
        Logger.infoAndRecord("SportModifyParser","OptimalGPSData Source count=" + gpsItemEntities.size());
        float allMeter = 0;

        List<PaceCircleEntity> paceCircleEntities = new ArrayList<>();

        GpsItemEntity itemEntity = gpsItemEntities.get(0);
        LatLng lastPosition = new LatLng(itemEntity.getLatitudeInDegree(), itemEntity.getLongitudeInDegree());
        // Holds the time at which the last kilometre split closed, starting at the first point's
        // timestamp.
        long lastPositionTle = itemEntity.getTimestampInSecond();
        // Index of the point that closed the latest split; the tail lap's altitude starts just
        // after it.
        int groupItem = 0;
        int speedMax = 0;
        // 下一个待完成的整公里数
        int portion = 1;
        int len = gpsItemEntities.size();

        TimeChartViewEntity paceEntity = new TimeChartViewEntity();
        paceEntity.setxData(new long[len]);
        paceEntity.setyData(new float[len]);

        float altSum = 0;
        int altCount = 0;
        TimeChartViewEntity altEntity = new TimeChartViewEntity();
        altEntity.setxData(new long[len]);
        altEntity.setyData(new float[len]);

        // Mode 9 stores each split as a speed; other modes store it as seconds per kilometre.
        boolean isDualMotion = sportEntity.getMode() == 9;
        for (int i = 0; i < gpsItemEntities.size(); i++) {
            GpsItemEntity item = gpsItemEntities.get(i);
            // Negative speeds are made positive in the caller's items themselves, and those items
            // are later attached to logEntity.
            if (item.getSpeedInMeterPerSecond() < 0) {
                item.setSpeedInMeterPerSecond(Math.abs(item.getSpeedInMeterPerSecond()));
            }

            LatLng currentPosition = new LatLng(item.getLatitudeInDegree(), item.getLongitudeInDegree());
            float[] meter = new float[1];
            // The first pass measures the first point against itself, so it adds 0 m.
            Location.distanceBetween(lastPosition.latitude, lastPosition.longitude, currentPosition.latitude, currentPosition.longitude, meter);

            allMeter = allMeter + meter[0];

            // Each item's distance becomes the cumulative distance from the first point.
            item.setDistanceInMeter(allMeter);

            paceEntity.setyItem(i, item.getSpeedInMeterPerSecond());
            paceEntity.setxItem(i, item.getTimestampInSecond());

            float alt = (float) item.getAltitudeInMeter();
            altEntity.setyItem(i, alt);
            altEntity.setxItem(i, item.getTimestampInSecond());

            // 求海拔均值
            altSum += alt;
            altCount++;


            // A split closes at the first point whose cumulative distance passes the next whole
            // kilometre. A single point can pass several kilometres at once.
            if (allMeter > 1000 * portion) {
                int currentPortion = (int) (allMeter / 1000);
                float currPortionMeter = (1000 * (currentPortion - portion + 1));
                // Mode 9 computes meters × 36 / seconds, which is tenths of km/h; other modes
                // compute seconds per 1000 m. For example, reaching 1005 m 300 s after the last
                // split gives currPortionMeter 1000 and a pace of 300. In mode 9 the same values
                // give 1000 × 36 / 300 = 120.
                int pase = isDualMotion ?                   // S -> h
                        (int) (currPortionMeter * 36f / (item.getTimestampInSecond() - lastPositionTle))
                        :
                        (int) ((item.getTimestampInSecond() - lastPositionTle) * 1000 / currPortionMeter);

                // Adds one circle per kilometre passed at this point. All of them share this pace
                // and get distances of portion × 1000.
                while (portion <= currentPortion) {
                    PaceCircleEntity entity = new PaceCircleEntity();
                    entity.setDistance(portion * 1000);

                    entity.setPaceSpeed(pase);
                    if (entity.getPaceSpeed() > speedMax) {
                        speedMax = entity.getPaceSpeed();
                    }

                    // The altitude is the mean of the points since the last split; the sums are
                    // cleared after each circle.
                    int altAverage = (int) (altSum / altCount);
                    entity.setAltitude(altAverage);

                    paceCircleEntities.add(entity);
                    lastPositionTle = item.getTimestampInSecond();
                    portion++;
                    altSum = 0;
                    altCount = 0;
                }
                groupItem = i;
            }
            lastPosition = currentPosition;
        }

        // Adds a final partial circle for the distance beyond the last whole kilometre.
        if ((allMeter % 1000 != 0 ) && (gpsItemEntities != null && gpsItemEntities.size() > 0)) {     // 补最后1圈
            // The tail's altitude points start after the point that closed the last split, or at
            // the first point when no split closed.
            int startOffset = paceCircleEntities.size() > 0 ? groupItem + 1 : groupItem;
            float tailAltSum = 0;
            int tailAltCount = 0;
            for (int i = startOffset; i < gpsItemEntities.size(); i++) {
                tailAltSum += (float) gpsItemEntities.get(i).getAltitudeInMeter();
                tailAltCount++;
            }
            GpsItemEntity lastGpsItemEntity = gpsItemEntities.get(gpsItemEntities.size() - 1);
            // This is the distance past the last whole kilometre. For 2350 m with portion 3 it is
            // 350, and 105 s then gives a pace of 105 × 1000 / 350 = 300.
            float remainingMeter = (allMeter + 1000 - portion * 1000);
            int pase = isDualMotion ?                   // S -> h
                    (int) (remainingMeter * 36f / (lastGpsItemEntity.getTimestampInSecond() - lastPositionTle))
                    :
                    (int) ((lastGpsItemEntity.getTimestampInSecond() - lastPositionTle) * 1000 / (remainingMeter));

            PaceCircleEntity entity = new PaceCircleEntity();

            // The tail circle's distance is the total distance truncated to whole meters, not a
            // kilometre multiple.
            entity.setDistance((int) (allMeter));

            entity.setPaceSpeed(pase);
            if (entity.getPaceSpeed() > speedMax) {
                speedMax = entity.getPaceSpeed();
            }
            int altAverage = (int) (tailAltSum / tailAltCount);
            entity.setAltitude(altAverage);

            paceCircleEntities.add(entity);
        }

        // Percent is each circle's value × 100 / the largest value, truncated, or 0 when the
        // largest is 0. In pace modes the largest value is the slowest split.
        for (PaceCircleEntity circleEntity : paceCircleEntities) {
            if (speedMax == 0) {
                circleEntity.setPercent(0);
            } else {
                circleEntity.setPercent(circleEntity.getPaceSpeed() * 100 / speedMax);
            }
        }

        // When max is above 0, the average is total meters over the seconds from the first to the
        // last point, and the chart is attached. When both min and max read zero, the chart is
        // attached without an average.
        if (paceEntity.getMin() != 0 || paceEntity.getMax() != 0) {
            long time = gpsItemEntities.get(gpsItemEntities.size() - 1).getTimestampInSecond() - gpsItemEntities.get(0).getTimestampInSecond();
            if (paceEntity.getMax() > 0) {
                paceEntity.setAverage(allMeter / time);
                logEntity.setPaceChartEntity(paceEntity);
            }
        } else {
            logEntity.setPaceChartEntity(paceEntity);
        }

        // With 3 or more points, the pace circles, the altitude chart and the updated GPS list are
        // always attached.
        logEntity.setPaceCircleEntities(paceCircleEntities);
        logEntity.setAltitudeChartEntity(altEntity);
        logEntity.setGpsItemEntities(gpsItemEntities);
    }

    /**
     * Sorts the caller's list in place by timestamp, then expands each record's rates into one
     * entry per nonzero reading. Null input, or fewer than 2 readings, gives null.
     */
    public static List<HeartRateEntity> buildHeartRateEntities(ActivityEntity activityEntity, List<FrequencyEntity> spmEntities) {
        if (spmEntities == null) {
            return null;
        }
        List<HeartRateEntity> heartRateEntities = new ArrayList<>();
        Collections.sort(spmEntities, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTimestamp((FrequencyEntity) o1, (FrequencyEntity) o2);
            }

            public int compareByTimestamp(FrequencyEntity d1, FrequencyEntity d2) {
                // The timestamp difference is narrowed to int for the comparison result.
                return (int) (d1.getTimestampInSecond() - d2.getTimestampInSecond());
            }
        });

        for (FrequencyEntity entity : spmEntities) {
            for (int i = 0; i < entity.getRates().length; i++) {
                // The rate is masked to its low 8 bits (0 to 255), and 0 is skipped.
                int rate = entity.getRates()[i] & 0xff;
                if (rate > 0) {
                    HeartRateEntity hrEntity = new HeartRateEntity();
                    // A record at 1000 s with a 5 s interval and rates [0, 120, 200] gives
                    // readings at 1005 and 1010.
                    hrEntity.setHappenDate(entity.getTimestampInSecond() + entity.getIntervalInSecond() * i);
                    hrEntity.setTimes(rate);
                    heartRateEntities.add(hrEntity);
                }

            }
        }

        if (heartRateEntities.size() < 2) {
            return null;
        }

        return heartRateEntities;
    }

    /**
     * 处理 Step 数据
     */
    @Nullable
    private static TimeChartViewEntity buildStepChart(ActivityEntity activityEntity, List<Integer> stepData) {
        // Null input or fewer than 2 values gives null, because the spacing divides by size - 1.
        if (stepData == null || stepData.size() < 2) {
            Logger.error("SportModifyParser","parseStepData, stepData is null or size < 2, stepData = " + stepData);
            return null;
        }

        TimeChartViewEntity entity = new TimeChartViewEntity();
        float allStep = 0;
        entity.setyData(new float[stepData.size()]);
        entity.setxData(new long[stepData.size()]);
        // The duration is spread evenly across the gaps: 600 s with 4 values gives 200 s per step,
        // so x falls at start, +200 and +400.
        float itemTime = (1f * activityEntity.getDurationInSecond()) / (stepData.size() - 1);
        for (int i = 0; i < stepData.size(); i++) {
            float stepItem = stepData.get(i);
            allStep = allStep + stepItem;

            entity.setyItem(i, stepItem);
            if (i == stepData.size() - 1) {
                // The last point is pinned to the end timestamp rather than the computed offset,
                // so truncation cannot leave it short.
                entity.setxItem(i, activityEntity.getEndTimestampInSecond());
            } else {
                entity.setxItem(i, activityEntity.getStartTimestampInSecond() + (int) (i * itemTime));
            }
        }

        // The average is total steps over the number of values, not a per-minute rate.
        entity.setAverage(allStep / (stepData.size()));
        return entity;
    }

    /**
     * 设备端分钟步数
     */
    @Nullable
    public static TimeChartViewEntity buildStepChartFromMinutes(ActivityEntity activityEntity, List<DeviceMinuteEntity> diviceMinuteList) {
        // Takes each minute's step count in order. Fewer than 2 minutes gives null, which is the
        // same threshold buildStepChart applies.
        if (diviceMinuteList == null || diviceMinuteList.size() < 2) {
            return null;
        }
        List<Integer> stepData = new ArrayList<>();
        for (DeviceMinuteEntity entity : diviceMinuteList) {
            stepData.add(entity.getStep());
        }
        return buildStepChart(activityEntity, stepData);
    }

    /**
     * Gives null for null or empty blocks; otherwise it gives the points GpsPackage decodes from
     * them.
     */
    public static List<GpsItemEntity> collectGpsItems(List<BlockEntity> blocks) {
        List<GpsItemEntity> gpsItemEntities = null;
        if (blocks != null && blocks.size() != 0) {
            gpsItemEntities = GpsPackage.fromBlocks(blocks);
        }
        return gpsItemEntities;
    }

    //---------------------------------------- Run End ---------------------------------------------------------------

    //---------------------------------------- 以下通用 ---------------------------------------------------------------

    private static TimeChartViewEntity buildFrequencyChart(List<FrequencyEntity> dynamicRate, int index) {
        if (dynamicRate == null || dynamicRate.size() == 0) {
            return null;
        }
        int allCount = 0;
        TimeChartViewEntity entity = new TimeChartViewEntity();
        for (int i = 0; i < dynamicRate.size(); i++) {
            // The first pass sizes the arrays. Each record holds ratesCount / itemSize items,
            // using integer division.
            allCount += dynamicRate.get(i).getRatesCount() / dynamicRate.get(i).getItemSize();
        }
        entity.setxData(new long[allCount]);
        entity.setyData(new float[allCount]);

        int index0 = 0;
        for (int i = 0; i < dynamicRate.size(); i++) {
            int len = dynamicRate.get(i).getRatesCount() / dynamicRate.get(i).getItemSize();
            int intervalInSecond = dynamicRate.get(i).getIntervalInSecond();
            long baseAbsTime = dynamicRate.get(i).getTimestampInSecond();
            for (int j = 0; j < len; j++) {
                // Each item's time is the record timestamp plus j intervals, so records are laid
                // out in list order without sorting.
                entity.setxItem(index0, baseAbsTime + (j * intervalInSecond));
                // The index picks which value of each item to use: buildSportDetail passes 0 for
                // step frequency, 1 for speed and 2 for altitude.
                float spmValue = dynamicRate.get(i).getValue(j,index);
                entity.setyItem(index0, spmValue);
                index0++;
            }
        }
        return entity;
    }

    private static void computeAverage(TimeChartViewEntity sportEntity) {
        float[] data = sportEntity.getyData();
        float sum = 0f;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
        }
        // An empty y array gives 0 / 0, which is NaN.
        sportEntity.setAverage(sum / data.length);
    }

//---------------------------------------- 以上通用 ---------------------------------------------------------------
}
