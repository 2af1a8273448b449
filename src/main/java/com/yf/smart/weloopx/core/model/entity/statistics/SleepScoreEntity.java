/*
 * Summarises sleep over a period: an overall score, a four-slot list of day counts per level, the
 * per-day details, and a date with its level. The four day-count getters read fixed positions 0 to
 * 3 of sleepLevel and return 0 whenever the list is null or not exactly four long. Instances can
 * be shallow-cloned and compared by date with a SleepItemEntity.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * <p/>
 * 睡眠评分实体类
 * <p/>
 *
 * sleepLevel 含4个数: 最佳、良好、一般、恶劣 的天数
 */
public class SleepScoreEntity implements Cloneable, Comparable<SleepItemEntity>
{
    /**
     * 睡眠得分
     */
    private float sleepScore;
    /**
     * 四个等级的天数: 最佳、良好、一般、恶劣
     */
    private ArrayList<Integer> sleepLevel;
    /**
     * 详细得分信息
    */
    private ArrayList<SleepScoreDetailEntity> dayDetail;

    /**
     * 日期
     */
    private String happenDate;

    /**
     * 日期等级
     */
    private int dateLevel;



    /**
     * 是否有效
     */
    private boolean isEffective;



    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes show
     * up here.
     */
    public void  setSleepLevel(ArrayList<Integer> level)
    {
        this.sleepLevel = level;
    }

    public ArrayList<Integer> getSleepLevel()
    {
        return this.sleepLevel;
    }

    public void setDayDetail(ArrayList<SleepScoreDetailEntity> detail)
    {
        this.dayDetail = detail;
    }

    public ArrayList<SleepScoreDetailEntity> getDayDetail()
    {
        return  this.dayDetail;
    }

    public void setSleepScore(float score)
    {
        this.sleepScore = score;
    }

    public float getSleepScore()
    {
        return this.sleepScore;
    }

    /**
     * 获取最佳的天数
     */
    public int getBestDayCount()
    {
        // The size must be exactly 4: a list of 3 or 5 entries gives 0 for every level. A null
        // element in a four-entry list throws when it is unboxed to int.
        if(this.sleepLevel != null && this.sleepLevel.size()==4)
        {
            return this.sleepLevel.get(0);
        }
        return 0;
    }

    /**
     * 获取良好的天数
     */
    public int getGoodDayCount()
    {
        if(this.sleepLevel != null && this.sleepLevel.size()==4)
        {
            return this.sleepLevel.get(1);
        }
        return 0;
    }

    /**
     * 获取一般的天数
     */
    public int getNormalDayCount()
    {
        if(this.sleepLevel != null && this.sleepLevel.size()==4)
        {
            return this.sleepLevel.get(2);
        }
        return 0;
    }

    /**
     * 获取恶劣的天数
     */
    public int getPoorDayCount()
    {
        if(this.sleepLevel != null && this.sleepLevel.size()==4)
        {
            return this.sleepLevel.get(3);
        }
        return 0;
    }

    public String getHappenDate()
    {
        return happenDate;
    }

    public int getDateLevel()
    {
        return dateLevel;
    }

    public void setHappenDate(String happenDate)
    {
        this.happenDate = happenDate;
    }

    public void setDateLevel(int dateLevel)
    {
        this.dateLevel = dateLevel;
    }

    /**
     * Object.clone copies references, so the clone shares the sleepLevel and dayDetail lists with
     * the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }


    /**
     * Compares the date strings, earlier first when both use the same zero-padded format. This
     * object's happenDate must be non-null.
     */
    @Override
    public int compareTo(@NonNull SleepItemEntity o)
    {
        // 日期小的排在前面
        return this.getHappenDate().compareTo(o.getHappenDate());
    }

    public void setEffective(boolean isEffective) {
        this.isEffective = isEffective;
    }

    public boolean isEffective() {
        return isEffective;
    }
}
