/*
 * Bundles a user's daily step summary, activity records and heart-rate records with the user id.
 * IsGson's toString and fromJson give a JSON form of the whole set. The constructor and setters
 * store the given objects and lists as they are, so later changes to those lists show through this
 * entity.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.util.List;

public class DailyCacheEntity extends IsGson {
    private DailyGainEntity dailyGainEntity;
    private List<ActivityEntity> activityEntities;
    private List<HeartRateEntity> heartRateEntities;
    private String userId;

    /**
     * No argument is checked or copied, and null values are kept as given.
     */
    public DailyCacheEntity(DailyGainEntity dailyGainEntity, List<ActivityEntity> activityEntities, List<HeartRateEntity> heartRateEntities, String userId) {
        this.dailyGainEntity = dailyGainEntity;
        this.activityEntities = activityEntities;
        this.heartRateEntities = heartRateEntities;
        this.userId = userId;
    }

    public DailyGainEntity getDailyGainEntity() {
        return dailyGainEntity;
    }

    public void setDailyGainEntity(DailyGainEntity dailyGainEntity) {
        this.dailyGainEntity = dailyGainEntity;
    }

    public List<HeartRateEntity> getHeartRateEntities() {
        return heartRateEntities;
    }

    public void setHeartRateEntities(List<HeartRateEntity> heartRateEntities) {
        this.heartRateEntities = heartRateEntities;
    }

    public List<ActivityEntity> getActivityEntities() {
        return activityEntities;
    }

    public void setActivityEntities(List<ActivityEntity> activityEntities) {
        this.activityEntities = activityEntities;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
