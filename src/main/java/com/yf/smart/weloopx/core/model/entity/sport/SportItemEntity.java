/*
 * Wraps one row of a sport list: a ViewType tag plus an ActivityEntity and a SportStatisticEntity.
 * All three fields are public and also have getters and setters. The tag is stored alongside the
 * two objects, and nothing in this class ties it to which of them is set.
 */
package com.yf.smart.weloopx.core.model.entity.sport;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.Serializable;

/**
 * <p/>
 * 运动项实体
 */
public class SportItemEntity extends IsGson implements Serializable
{
    public ViewType  viewType;
    public ActivityEntity activityEntity;
    public SportStatisticEntity sportStatistic;

    public enum ViewType{

        // 条目类型
        ITEM_TYPE(0),
        // 统计类型
        STATISTIC_TYPE(1);

        /**
         * Gives each view type a fixed integer code, 0 for items and 1 for statistics, kept apart
         * from ordinal().
         */
        public int value;

        ViewType(int value)
        {
            this.value = value;
        }

    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    public SportStatisticEntity getSportStatistic()
    {
        return sportStatistic;
    }

    public void setSportStatistic(SportStatisticEntity sportStatistic)
    {
        this.sportStatistic = sportStatistic;
    }
}
