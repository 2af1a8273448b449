/*
 * Holds the sleep breakdown for one date: shallow, deep and awake minutes, start and end times,
 * the number of wakings and a score. The accessors use descriptive names over short field names:
 * setShallowSleepMinutes writes lsTimes, setDeepSleepMinutes writes dsTimes and setWakeMinutes
 * writes wakeTimes. wakeNum counts wakings and is kept separate from wakeTimes. Nothing checks
 * that the minutes add up to the span between startTime and endTime.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * <p/>
 * 睡眠评分详细实体类
 */
public class SleepScoreDetailEntity{

    /**
     * 睡眠的日期
     */
    private String happenDate;
    /**
     * 浅睡时长(分钟)
     */
    private int lsTimes;
    /**
     * 深睡时长(分钟)
     */
    private int dsTimes;
    /**
     * 清醒时长(分钟)
     */
    private int wakeTimes;
    /**
     * 睡眠开始时间
     */
    private int startTime;
    /**
     * 睡眠结束时间
     */
    private int endTime;
    /**
     * 醒的次数
     */
    private int wakeNum;
    /**
     * 睡眠评分
     */
    private float score;


    public void setHappenDate(String happenDate)
    {
        this.happenDate = happenDate;
    }

    public void setShallowSleepMinutes(int shallowSleep)
    {
        this.lsTimes = shallowSleep;
    }

    public void setDeepSleepMinutes(int deepSleep)
    {
        this.dsTimes = deepSleep;
    }

    public void setWakeMinutes(int wake)
    {
        this.wakeTimes = wake;
    }

    public void setStartTime(int start)
    {
        this.startTime = start;
    }

    public void setEndTime(int end)
    {
        this.endTime = end;
    }

    /**
     * Sets the number of wakings, not minutes; awake minutes go through setWakeMinutes.
     */
    public void setWakeNum(int wake)
    {
        this.wakeNum = wake;
    }

    public void setScore(float score)
    {
        this.score = score;
    }

    public int getStartTime()
    {
        return startTime;
    }

    public int getEndTime()
    {
        return endTime;
    }

    public int getWakeNum()
    {
        return wakeNum;
    }

    public float getScore()
    {
        return score;
    }

    public int getShallowSleepMinutes()
    {
        return lsTimes;
    }

    public int getDeepSleepMinutes()
    {
        return dsTimes;
    }

    public int getWakeMinutes()
    {
        return wakeTimes;
    }

    public String getHappenDate()
    {
        return happenDate;
    }

}
