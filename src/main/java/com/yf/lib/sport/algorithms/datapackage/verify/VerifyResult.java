/*
 * Carries the outcome of checking a sport data package: a ResultCode, distance and track-distance
 * figures, location time-gap figures, the parsed SportDataEntity, and an Other holder with
 * per-point detail. Both VerifyResult and its Builder have private constructors, so obtainBuilder
 * is how other classes start one, and values are read back only through getters. ResultCode
 * separates outcomes about the data itself (codes 0 to 4) from input-parameter check failures
 * (1001 to 1008). Other gathers detail through chainable setters and add methods.
 */
package com.yf.lib.sport.algorithms.datapackage.verify;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.util.gson.IsGson;

import java.util.ArrayList;
import java.util.List;

public class VerifyResult extends IsGson {

    private double distanceDiffInMeter;
    private double trackDistanceInMeter;
    private long maxLocationTimeGapInSecond;
    private SportDataEntity sportDataEntity;
    private ResultCode resultCode;
    private long countOfGreaterThanMaxTimeGap;
    private long startTimeGapBetweenLocationAndLabelInSecond;
    private long endTimeGapBetweenLocationAndLabelInSecond;
    private Other other;


    /**
     * Instances are created inside this class rather than with new by callers, because the nested
     * Builder can reach the private VerifyResult constructor.
     */
    public static Builder obtainBuilder() {
        return new Builder();
    }

    private VerifyResult() {
    }

    public double getDistanceDiffInMeter() {
        return distanceDiffInMeter;
    }

    public double getTrackDistanceInMeter() {
        return trackDistanceInMeter;
    }

    public long getMaxLocationTimeGapInSecond() {
        return maxLocationTimeGapInSecond;
    }

    public SportDataEntity getSportDataEntity() {
        return sportDataEntity;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public long getCountOfGreaterThanMaxTimeGap() {
        return countOfGreaterThanMaxTimeGap;
    }

    public long getStartTimeGapBetweenLocationAndLabelInSecond() {
        return startTimeGapBetweenLocationAndLabelInSecond;
    }

    public long getEndTimeGapBetweenLocationAndLabelInSecond() {
        return endTimeGapBetweenLocationAndLabelInSecond;
    }

    public Other getOther() {
        return other;
    }

    /**
     * Being nested, it can use VerifyResult's private constructor and fields. Its own private
     * constructor leaves obtainBuilder as the entry point for other classes.
     */
    static class Builder {
        private Builder() {
        }

    }

    /**
     * RESULT_OK is the one success value and has an empty message. Codes 1 to 4 describe problems
     * in the track data. Codes 1001 to 1008 cover rejected buffer, offset, count, label-time and
     * time-gap arguments.
     */
    public enum ResultCode {
        RESULT_OK(0, ""),
        RESULT_NO_LOCATION_DATA(1, "无轨迹"),
        RESULT_SINGLE_LOCATION(2, "只有一个坐标点"),
        RESULT_UNPACK_ERROR(3, "无法解析sport data数据"),
        RESULT_ERROR_REPEAT_TRACK(4, "有重复轨迹"),

        // 输入参数校验错误
        RESULT_ERROR_PARAM_SPORT_DATA_BUFFER(1001, "sport data buffer为空或者字节数小于7"),
        RESULT_ERROR_PARAM_SPORT_DATA_BUFFER_OFFSET(1002, "sport data buffer的offset异常"),
        RESULT_ERROR_PARAM_SPORT_DATA_BUFFER_COUNT(1003, "sport data buffer的字节个数异常"),
        RESULT_ERROR_PARAM_SPORT_DATA_BUFFER_END_OFFSET(1004, "sport data buffer结束位置超长"),
        RESULT_ERROR_PARAM_START_TIME_LESS_THAN_2015_01_01(1005, "标签开始时间小于2015年1月1日"),
        RESULT_ERROR_PARAM_END_TIME_LESS_THAN_2015_01_01(1006, "标签结束时间小于2015年1月1日"),
        RESULT_ERROR_PARAM_START_TIME_GREATER_THAN_END_TIME(1007, "标签开始时间大于结束时间"),
        RESULT_ERROR_PARAM_MAX_TIME_GAP_LESS_THAN_ZERO(1008, "算选坐标点时间差小于0"),
        ;

        private final int code;
        private final String message;

        ResultCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Builds a JSON-like object, so RESULT_SINGLE_LOCATION prints as
         * {"code":2,"message":"只有一个坐标点"} and RESULT_OK prints an empty message string.
         */
        @Override
        public String toString() {
            return "{ \"code\":" + code +
                    ",\"message\":\"" + message + "\"}";
        }
    }

    /**
     * Holds repeat and gap timestamps, start and end points, expected distance, the time-gap limit
     * and a start/end time range. Every setter and add method returns this so calls chain, as in
     * other.setStartPoint(a).setEndPoint(b).
     */
    public static class Other extends IsGson {

        /**
         * Both lists start empty rather than null, so add and count calls work on a fresh Other.
         * They keep insertion order and duplicates.
         */
        private List<Long> repeatPoints = new ArrayList<>();
        private List<Long> gapPoints = new ArrayList<>();
        private GpsItemEntity startPoint;
        private GpsItemEntity endPoint;
        private double expectedDistanceInMeter;
        private long locationMaxTimeGapInSecond;
        private long startTimestampInSecond;
        private long endTimestampInSecond;

        public GpsItemEntity getStartPoint() {
            return startPoint;
        }

        public Other setStartPoint(GpsItemEntity startPoint) {
            this.startPoint = startPoint;
            return this;
        }

        public GpsItemEntity getEndPoint() {
            return endPoint;
        }

        public Other setEndPoint(GpsItemEntity endPoint) {
            this.endPoint = endPoint;
            return this;
        }

        public Other addRepeatPoint(long timestamp) {
            this.repeatPoints.add(timestamp);
            return this;
        }

        /**
         * Reads the size directly, avoiding the copy that getRepeatPoints makes.
         */
        public int getRepeatPointCount() {
            return repeatPoints.size();
        }

        /**
         * A new list is returned on each call, so changes made by the caller never reach this
         * Other; record more through addRepeatPoint.
         */
        public List<Long> getRepeatPoints() {
            return new ArrayList<>(this.repeatPoints);
        }

        public Other addGapPoint(long timestamp) {
            this.gapPoints.add(timestamp);
            return this;
        }

        public List<Long> getGapPoints() {
            return new ArrayList<>(gapPoints);
        }

        public int getGapPointCount() {
            return gapPoints.size();
        }

        public double getExpectedDistanceInMeter() {
            return expectedDistanceInMeter;
        }

        public Other setExpectedDistanceInMeter(double expectedDistanceInMeter) {
            this.expectedDistanceInMeter = expectedDistanceInMeter;
            return this;
        }

        public long getStartTimestampInSecond() {
            return startTimestampInSecond;
        }

        public Other setStartTimestampInSecond(long startTimestampInSecond) {
            this.startTimestampInSecond = startTimestampInSecond;
            return this;
        }

        public long getEndTimestampInSecond() {
            return endTimestampInSecond;
        }

        public Other setEndTimestampInSecond(long endTimestampInSecond) {
            this.endTimestampInSecond = endTimestampInSecond;
            return this;
        }

        public long getLocationMaxTimeGapInSecond() {
            return locationMaxTimeGapInSecond;
        }

        public Other setLocationMaxTimeGapInSecond(long locationMaxTimeGapInSecond) {
            this.locationMaxTimeGapInSecond = locationMaxTimeGapInSecond;
            return this;
        }
    }


}
