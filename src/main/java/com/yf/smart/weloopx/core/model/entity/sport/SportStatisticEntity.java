/*
 * Stores summed figures for one sport mode over a year, month, week or day, and turns them into
 * display text. timeType holds a TimeType code as a plain int, so callers convert it through
 * TimeType.value. getPaceText and getSpeedText build strings from the stored average and from the
 * distance and time pair, and getAvgGroupCount divides groupCount by count. The private
 * speedAverage field is read and written only through the accessors named with InKm.
 */
package com.yf.smart.weloopx.core.model.entity.sport;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.Serializable;

/**
 * <p/>
 * 运动统计实体类
 */
public class SportStatisticEntity extends IsGson implements Serializable
{
    /**
     * 时间类型, 见 TimeType
     */
    private int timeType;

    /**
     * 运动模式
     */
    private int mode;
    /**
     * 运动时长
     */
    private long time;
    /**
     * 距离
     */
    private long distance;
    /**
     * 次数
     */
    private int count;
    /**
     * 平均配速
     */
    private int speedAverage;
    /**
     * 卡路里
     */
    private int calorie;
    /**
     * 每组时间
     */
    private int group;
    /**
     * 平均组时间
     */
    private int groupAverage;
    /**
     * 总共组数
     */
    private int groupCount;
    /**
     * 开始时间(秒)
     */
    private long startTimeStampInSecond;


    public enum TimeType {

        //类型枚举
        YEAR(0),

        MONTH(1),

        WEEK(2),

        DAY(3);

        /**
         * Codes run from 0 for YEAR to 3 for DAY, and these are the values that timeType stores.
         */
        public int value;

        TimeType(int value)
        {
            this.value = value;
        }
    }

    public long getStartTimeStampInSecond()
    {
        return startTimeStampInSecond;
    }

    public void setStartTimeStampInSecond(long startTimeStampInSecond)
    {
        this.startTimeStampInSecond = startTimeStampInSecond;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public void setGroupAverage(int groupAverage) {
        this.groupAverage = groupAverage;
    }

    public int getGroupAverage() {
        return groupAverage;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSpeedAverageInKm() {
        return speedAverage;
    }

    public void setSpeedAverageInKm(int speedAverage) {
        this.speedAverage = speedAverage;
    }


    public String getPaceText()
    {
        return TimeUtil.formatMinSec(this.speedAverage);
    }

    public String getSpeedText()
    {

        // A zero duration returns "0" instead of dividing by zero.
        if (this.time == 0L){
            return "0";
        }

        // Multiplies distance by 3.6, divides by time and keeps one decimal in the default locale.
        // For example, distance 1000 and time 300 give 3600 / 300 = 12.0, shown as "12.0".
        return String.format("%.1f", this.distance * 3.6f / this.time);
    }



    /**
     * 获取总共组数
     */
    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }


    /**
     * 获取平均每组数量
     */
    public float getAvgGroupCount()
    {
        // A zero groupCount returns 0.0 at once.
        if (this.groupCount == 0)
        {
            return 0.0f;
        }

        // Rounds groupCount / count to one decimal by scaling by ten, rounding and dividing back.
        // For example, groupCount 7 and count 3 give 70 / 3 = 23.33, which rounds to 23 and then
        // becomes 2.3.
        return Math.round(10.0f * this.groupCount / count) / 10.0f;
    }


}
