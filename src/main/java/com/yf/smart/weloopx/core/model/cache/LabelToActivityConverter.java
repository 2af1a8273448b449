/*
 * Builds an unfilled ActivityEntity from a server label item by copying its times, distance, pace,
 * uuid, steps and calories, tagging it with the given mode and marking it as not full data.
 */
package com.yf.smart.weloopx.core.model.cache;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.core.model.ActivityConverter;
import com.yf.smart.weloopx.core.model.net.result.LabelByModelItem;

public class LabelToActivityConverter extends ActivityConverter {

    @Override
    public ActivityEntity toActivity(LabelByModelItem item, int mode) {
        ActivityEntity entity = new ActivityEntity();
        entity.setStartTimestampInSecond(item.getStartTimeInSecond());
        entity.setDistanceInMeter(item.getDistanceInMeter());
        entity.setEndTimestampInSecond(item.getEndTimeInSecond());
        entity.setPaceInsSecondPerKm(item.getSpeedAverageInSecondPerKm());
        entity.setUuid(item.getLabelUuid());
        entity.setStepCount(item.getStep());
        entity.setCalorieInSmallCal(item.getCalorieInSmallCal());
        entity.setMode(mode);
        entity.setFullData(false);
        // With no extension, sport duration stays unset. A nonzero training time from the
        // extension becomes the sport duration. Zero falls back to the entity's own
        // getDurationInSecond.
        if(item.getExtension()!=null){
            entity.setExtension(item.getExtension());
            if(item.getExtension().getTrainingTime()!=0){
                entity.setSportDurationInSecond(item.getExtension().getTrainingTime());
            }else{
                entity.setSportDurationInSecond(entity.getDurationInSecond());
            }
        }

        return entity;

    }
}
