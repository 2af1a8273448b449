/*
 * Decodes a sport data container into a SportDataEntity and derives per-kilometre pace or speed
 * entries and speed charts from activity data. A container starts with a count byte, then that
 * many 5-byte headers (a type byte plus a little-endian int length), then the payloads back to
 * back. makeDataBlocks turns the headers into buffer views, and parse dispatches each view by type
 * to the entity setters or to FrequencyPackage and SportDataPackage. parsePaceSpeedFromLocal picks
 * handleHaveW4LapSpeedData when lap records exist and handleNotOneWholeCircle otherwise. Both
 * paths compute values through calculatorPaceSpeed and then call a percent helper.
 */
package com.yf.lib.sport.algorithms.dataparser;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.FrequencyPackage;
import com.yf.lib.sport.algorithms.datapackage.GpsPackage;
import com.yf.lib.sport.algorithms.datapackage.SportDataPackage;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.lib.w4.sport.W4Parser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * sport data depack
 */
public class SportDataParser {

    public static final String TAG = "SportDataParser";

    /**
     * Reads a container holding exactly one block and returns a fresh copy of its payload. It
     * returns null when the count byte isn't 1, fewer than 5 header bytes follow, or the declared
     * length doesn't fit. Example: bytes 01 07 03 00 00 00 41 42 43 with length 9 give count 1,
     * size 6 and block length 3, so the result is {0x41, 0x42, 0x43}.
     */
    public static byte[] parseCoros(byte[] buffer, int offset, int length) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, offset, length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Callers must pass length of at least 1, because on an empty range this first get throws
        // BufferUnderflowException.
        int b = byteBuffer.get();
        // Masking makes the count unsigned (0 to 255) instead of a negative byte value.
        int count = b & 0xff;
        // This is the offset of the first payload: one count byte plus five header bytes per
        // declared block.
        int size = 1 + 5 * count;
        byte[] result = null;
        if (count == 1 && byteBuffer.remaining() >= 5) {
            DataBlock dataBlock = new DataBlock();
            dataBlock.type = byteBuffer.get() & 0xff;
            int blockLength = byteBuffer.getInt();
            // The payload must fit in the bytes after the header area. A length with its sign bit
            // set reads as negative and is refused too.
            if (blockLength < 0 || blockLength > length - size) {
                return null;
            }
            // The view starts at offset+size, not at the header read position, because payloads
            // follow the whole header area.
            dataBlock.buffer = ByteBuffer.wrap(buffer, offset + size, blockLength);
            dataBlock.buffer.order(ByteOrder.LITTLE_ENDIAN);
            result = new byte[blockLength];
            dataBlock.buffer.get(result);
        }
        return result;
    }

    /**
     * Builds a new entity from every block that makeDataBlocks accepts and skips type values it
     * has no case for. For types 0 to 3, a later block of the same type replaces what an earlier
     * one set.
     */
    public static SportDataEntity parse(byte[] buffer, int offset, int length) {
        SportDataEntity sportDataEntity = new SportDataEntity();
        List<DataBlock> dataBlocks = makeDataBlocks(buffer, offset, length);
        for (DataBlock dataBlock : dataBlocks) {
            ByteBuffer byteBuffer = dataBlock.buffer;
            switch (dataBlock.type) {
                case 0: {
                    // Type 0 is a run of unsigned little-endian 16-bit values; an odd trailing
                    // byte is left unread.
                    List<Integer> integerList = new ArrayList<>(byteBuffer.remaining() / 2);
                    while (byteBuffer.remaining() >= 2) {
                        int b = byteBuffer.getShort() & 0xffff;
                        integerList.add(b);
                    }

                    sportDataEntity.setSpmEntities(integerList);
                }
                break;
                case 1: {
                    // Type 1 holds 24-byte location records decoded by GpsPackage.fromBlock; a
                    // tail shorter than 24 bytes is ignored.
                    List<GpsItemEntity> locationItemEntityList = new ArrayList<>(byteBuffer.remaining() / 24);
                    while (byteBuffer.remaining() >= 24) {
                        BlockEntity blockEntity = new BlockEntity();
                        blockEntity.setBlock(new byte[24]);
                        byteBuffer.get(blockEntity.getBlock());

                        GpsItemEntity locationItemEntity =  GpsPackage.fromBlock(blockEntity);
                        // The points come in time order, so one earlier than the last ends the
                        // track.
                        if (!locationItemEntityList.isEmpty() && locationItemEntity.getTimestampInSecond()
                                < locationItemEntityList.get(locationItemEntityList.size() - 1).getTimestampInSecond()) {
                            // parse出重复的location，立即停止之后的解析
                            break;
                        }
                        // Equal timestamps pass the check above, so only a strictly earlier point
                        // ends the list.
                        locationItemEntityList.add(locationItemEntity);
                    }
                    sportDataEntity.setGpsItemEntities(locationItemEntityList);
                }
                break;
                case 2: {
                    // ByteBuffer.wrap with an offset doesn't rebase positions, so position() is an
                    // absolute index into buffer. That makes it valid to pass the original array
                    // together with that index.
                    sportDataEntity.setDynamicHeartRateEntities(FrequencyPackage.fromBytes(buffer, byteBuffer.position(), byteBuffer.remaining()));
                }
                break;
                case 3: {
                    // Type 3 is pairs of little-endian ints, distance in centimetres then duration
                    // in seconds. A block under 8 bytes sets no lap list at all.
                    if (byteBuffer != null && byteBuffer.remaining() / 8 > 0) {
                        int count = byteBuffer.remaining() / 8;
                        List<LapSpeedEntity> w4LapSpeedEntities = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            LapSpeedEntity w4LapSpeedEntity = new LapSpeedEntity();
                            w4LapSpeedEntity.setDistanceInCm(byteBuffer.getInt());
                            w4LapSpeedEntity.setDurationInSecond(byteBuffer.getInt());
                            w4LapSpeedEntities.add(w4LapSpeedEntity);
                        }
                        // Leftover bytes under 8 are never read as a lap. clear only resets this
                        // view's position and limit, and the view isn't read again afterwards.
                        if (byteBuffer.remaining() > 0) {
                            byteBuffer.clear();
                        }
                        sportDataEntity.setLapSpeedEntities(w4LapSpeedEntities);
                    }
                }
                break;
                case 4: {
                    if (byteBuffer.remaining() > 0) {
                        // Uses the same absolute-position handoff as type 2.
                        SportDataPackage.parsePackets(sportDataEntity, buffer, byteBuffer.position(), byteBuffer.remaining());
                    }
                }
                break;
            }
        }
        return sportDataEntity;
    }

    @NonNull
    private static List<DataBlock> makeDataBlocks(byte[] buffer, int offset, int length) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, offset, length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        List<DataBlock> dataBlocks = new ArrayList<>();
        // An empty range yields an empty list instead of an underflow on the count byte.
        if (!byteBuffer.hasRemaining()) {
            return dataBlocks;
        }
        int b = byteBuffer.get();
        int count = b & 0xff;
        int size = 1 + 5 * count;
        for (int i = 0; i < count; ++i) {
            // Headers are read in order from this buffer, while payload views are separate wraps,
            // so this check guards only the header reads.
            if (byteBuffer.remaining() < 5) {
                break;
            }
            DataBlock dataBlock = new DataBlock();
            dataBlock.type = byteBuffer.get() & 0xff;
            int blockLength = byteBuffer.getInt();
            // Comparing against length minus size keeps each payload inside the part of the range
            // after the header area and the payloads already placed.
            if (blockLength < 0 || blockLength > length - size) {
                break;
            }
            dataBlock.buffer = ByteBuffer.wrap(buffer, offset + size, blockLength);
            dataBlock.buffer.order(ByteOrder.LITTLE_ENDIAN);
            size += blockLength;
            dataBlocks.add(dataBlock);
        }
        return dataBlocks;
    }

    /**
     * 根据 W4 的 W4LapSpeed 来弯沉排速
     */
    public static List<PaceCircleEntity> parsePaceSpeedFromLocal(ActivityEntity activityEntity) {

        // Only mode value 9 selects riding output (speed); every other mode gets running pace.
        boolean isCycling = (activityEntity.getMode() == 9);
        // One circle is this many metres; the same value divides distances into kilometre counts
        // and scales the running pace.
        final int DISTANCE_CIRCLE = 1000;
        List<LapSpeedEntity> w4LapSpeeds = activityEntity.getW4LapSpeedList();
        int activityTotalDistance = (int) activityEntity.getDistanceInMeter();
        int activityTotalDuration = activityEntity.getDurationInSecond();
        Logger.infoAndRecord(TAG, "parsePaceSpeedFromLocal, isRiding = " + isCycling + ", activityTotalDistance = "
                + activityTotalDistance + ", activityTotalDuration = " + activityTotalDuration);

        if (w4LapSpeeds != null && w4LapSpeeds.size() != 0) {
            Logger.infoAndRecord(TAG, "parsePaceSpeedFromLocal prepare to handleHaveW4LapSpeedData");
            return handleHaveW4LapSpeedData(activityEntity, isCycling, DISTANCE_CIRCLE, w4LapSpeeds);
        } else {
            Logger.infoAndRecord(TAG, "parsePaceSpeedFromLocal, w4LapSpeeds is null or size is 0, "
                    + "prepare to handleNotOneWholeCircle");
            // A distance above 0 but under 1 m passes this check, yet it truncates to 0 in
            // handleNotOneWholeCircle, so null is returned in that case.
            if (activityEntity.getDistanceInMeter() > 0) {
                return handleNotOneWholeCircle(activityEntity, isCycling, DISTANCE_CIRCLE);
            } else {
                return new ArrayList<>();
            }
        }
    }

    /**
     * 有 W4 lap speed 数据的情况
     */
    @NonNull
    private static List<PaceCircleEntity> handleHaveW4LapSpeedData(ActivityEntity activityEntity, boolean isRiding,
                                                                   final int DISTANCE_CIRCLE, List<LapSpeedEntity> w4LapSpeeds) {
        List<PaceCircleEntity> circleFJBeans = new ArrayList<>();
        int curKmNum;
        int lastKmNum = 0, lastDistanceCircle = 0, lastSpendTime = 0;
        int paceSpeedMax = 0;
        int pacePaceSpeed = 0;
        for (LapSpeedEntity item : w4LapSpeeds) {
            // Cumulative centimetres are truncated to whole metres, and kilometre numbers come
            // from this value.
            int distanceInM = item.getCurTotalDistanceInCm() / 100;

            curKmNum = distanceInM / DISTANCE_CIRCLE;
            Logger.infoAndRecord(TAG, "handleHaveW4LapSpeedData, distanceInM = " + distanceInM +
                    " durationInSecond = " + item.getDurationInSecond() + ", curKmNum = " + curKmNum);
            if (lastKmNum < curKmNum) {
                lastKmNum = curKmNum;
                int thisSpendTime = item.getCurTotalDurationInSecond() - lastSpendTime;
                PaceCircleEntity paceCircleEntity = new PaceCircleEntity();
                paceCircleEntity.setDistance(distanceInM);
                paceCircleEntity.setPaceSpeed(calculatorPaceSpeed(isRiding,
                        distanceInM - lastDistanceCircle,
                        thisSpendTime, DISTANCE_CIRCLE));
                paceCircleEntity.setAltitude(0);
                paceCircleEntity.setDuration(thisSpendTime);
                lastSpendTime = item.getCurTotalDurationInSecond();
                lastDistanceCircle = distanceInM;

                circleFJBeans.add(paceCircleEntity);
            }
        }

        // 将剩余未算入完整公里，但是在整体日志中的数据生成最后一公里数据
        int activityTotalDistance = (int) activityEntity.getDistanceInMeter();
        // The distance past the last entry becomes one more entry, timed with sport duration minus
        // the last cumulative time and clamped at 0. For example, 2500 m after 2050 m and 800 s
        // after 650 s give 450 m in 150 s, pace 333. If no lap reached 1 km, this entry covers the
        // whole activity.
        if (activityTotalDistance > lastDistanceCircle) {
            Logger.info(TAG, "handleHaveW4LapSpeedData, the last incomplete circle, activityTotalDistance = " + activityTotalDistance +
                    ", lastCircleTotalDistance = " + lastDistanceCircle + ", activityTotalDuration = " + activityEntity.getDurationInSecond() +
                    ", lastCircleTotalSpendTime = " + lastSpendTime);

            int lastCircleDistance = activityTotalDistance - lastDistanceCircle;
            int lastNormalDuration = activityEntity.getSportDurationInSecond();
            int curCircleDuration = lastNormalDuration - lastSpendTime;
            curCircleDuration = (curCircleDuration < 0 ? 0 : curCircleDuration);
            PaceCircleEntity paceCircleEntity = new PaceCircleEntity();
            paceCircleEntity.setDistance(activityTotalDistance);
            paceCircleEntity.setPaceSpeed(calculatorPaceSpeed(isRiding, lastCircleDistance, curCircleDuration, DISTANCE_CIRCLE));
            paceCircleEntity.setAltitude(0);
            paceCircleEntity.setDuration(curCircleDuration);
            circleFJBeans.add(paceCircleEntity);
        }

        // 找出最大（骑行）或者最小（跑步）排速
        for (int i = 0; i < circleFJBeans.size() - 1; i++) {
            PaceCircleEntity circleFJBean = circleFJBeans.get(i);
            if (isRiding) {
                if (circleFJBean.getPaceSpeed() > paceSpeedMax) {
                    paceSpeedMax = circleFJBean.getPaceSpeed();
                }
            } else {
                if (pacePaceSpeed == 0) {
                    pacePaceSpeed = circleFJBean.getPaceSpeed();
                } else if (circleFJBean.getPaceSpeed() < pacePaceSpeed
                        && circleFJBean.getPaceSpeed() != 0) {
                    pacePaceSpeed = circleFJBean.getPaceSpeed();
                }
            }
        }

        if (isRiding) {
            calculatorSpeedPercent(circleFJBeans, paceSpeedMax);
        } else {
            calculatorPacePercent(circleFJBeans, pacePaceSpeed);
        }

        return circleFJBeans;
    }

    /**
     * 数据中没有一个完整的配速的情况，比如，跑步 0.8km, 0.9km
     */
    @Nullable
    private static List<PaceCircleEntity> handleNotOneWholeCircle(ActivityEntity activityEntity, boolean isRiding, final int DISTANCE_CIRCLE) {
        List<PaceCircleEntity> circleFJBeans;
        int activityTotalDistance = (int) activityEntity.getDistanceInMeter();
        if (activityTotalDistance <= 0) {
            Logger.error(TAG, "handleNotOneWholeCircle, activityTotalDistance = " + activityTotalDistance + ", ignore");
            return null;
        }
        circleFJBeans = new ArrayList<>();
        PaceCircleEntity item = new PaceCircleEntity();
        item.setDistance(activityTotalDistance);
        item.setPaceSpeed(calculatorPaceSpeed(isRiding, activityTotalDistance, activityEntity.getSportDurationInSecond(), DISTANCE_CIRCLE));
        item.setAltitude(0);
        item.setDuration(activityEntity.getSportDurationInSecond());
        int paceSpeedOnly = item.getPaceSpeed();
        circleFJBeans.add(item);

        if (isRiding) {
            calculatorPacePercent(circleFJBeans, paceSpeedOnly);
        } else {
            calculatorSpeedPercent(circleFJBeans, paceSpeedOnly);
        }
        Logger.info(TAG, "handleNotOneWholeCircle, not one whole circle, circle distance(m) = " + item.getDistance()
                + ", circle duration = " + activityEntity.getSportDurationInSecond() + ", pace speed(running is s/km; riding is 10km/h) = " + item.getPaceSpeed());
        return circleFJBeans;
    }

    /**
     * 计算配速百分比
     */
    private static void calculatorPacePercent(List<PaceCircleEntity> circleFJBeans, int paceSpeedMax) {
        for (int i = 0; i < circleFJBeans.size() - 1; i++) {
            PaceCircleEntity circleFJBean = circleFJBeans.get(i);
            if (circleFJBean.getPaceSpeed() == 0) {
                circleFJBean.setPercent(0);
            } else {
                if (paceSpeedMax == 0) {
                    circleFJBean.setPercent(0);
                } else {
                    circleFJBean.setPercent((paceSpeedMax * 100 / circleFJBean.getPaceSpeed()));
                }
            }
        }
    }

    /**
     * 计算速度百分比
     */
    private static void calculatorSpeedPercent(List<PaceCircleEntity> circleFJBeans, int paceSpeedMax) {
        for (int i = 0; i < circleFJBeans.size() - 1; i++) {
            PaceCircleEntity circleFJBean = circleFJBeans.get(i);
            if (circleFJBean.getPaceSpeed() == 0) {
                circleFJBean.setPercent(0);
            } else {
                if (paceSpeedMax == 0) {
                    circleFJBean.setPercent(0);
                } else {
                    circleFJBean.setPercent(circleFJBean.getPaceSpeed() * 100 / paceSpeedMax);
                }
            }
        }
    }

    /**
     * 计算 圈速，即配速（秒/公里），骑行即速度 10km/h
     *
     * @param isRiding       是否是骑行
     * @param circleDistance 一圈的距离
     * @param circleTime     一圈的时间
     * @return 返回秒或者 10km/h
     */
    private static int calculatorPaceSpeed(boolean isRiding, int circleDistance, int circleTime, int DISTANCE_CIRCLE) {
        if (isRiding) {
            if (circleTime <= 0) return 0;
            return Math.round(circleDistance * 36.0f / circleTime);
        } else {
            return (circleTime * DISTANCE_CIRCLE) / circleDistance;
        }
    }

    /**
     * Turns a per-point step chart into a speed chart. Each y value goes through
     * W4Parser.getDistanceInCmOfMinuteStep with the stride and is divided by 100 and then by 60; x
     * values are copied. yData must be non-null and at least as long as xData.
     */
    public static TimeChartViewEntity parseFromSpmData(TimeChartViewEntity spmData, short stride) {
        if (spmData == null || spmData.getxData() == null) {
            Logger.infoAndRecord(TAG, "parseFromSpmData, spmData is null or xData is null");
            return null;
        }
        TimeChartViewEntity result = new TimeChartViewEntity();
        int average = 0;
        int length = spmData.getxData().length;
        result.setyData(new float[length]);
        result.setxData(new long[length]);
        for (int i = 0; i < length; i++) {
            float step = spmData.getyData()[i];

            Logger.infoAndRecord(TAG, "parseFromSpmData, steps = " + step);
            float mSpeed = W4Parser.getDistanceInCmOfMinuteStep((int) step, stride) / 100f;
            // average is an int, so the compound += drops the fraction of each running sum.
            average += mSpeed;
            result.setyItem(i, mSpeed / 60);
            result.setxItem(i, spmData.getxData()[i]);
        }
        // The summed per-minute values are divided by point count times 60. An empty xData gives 0
        // divided by 0.0, which is NaN.
        result.setAverage(average / (length * 60f));
        return result;
    }

    /**
     * The buffer's position is the payload's absolute index in the source array, and its limit is
     * the payload's end.
     */
    private static class DataBlock {
        int type;
        ByteBuffer buffer;
    }


    /**
     * 公里每时间（秒/公里）
     */
    public static float convertSpeedToPace(float speed) {
        if (speed == 0) {
            return 0;
        }

        return (int) (1000f / speed);
    }

}
