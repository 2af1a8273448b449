/*
 * Collects the anaerobic records of one action group into a list and keeps a running trainTime
 * total as records are added. Start and end times, pause items and the maximum heart rate are set
 * directly by callers. Records must go through addAnaerobicEntity for trainTime to stay equal to
 * the summed rest plus training seconds, since no other method changes it.
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.util.gson.IsGson;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnaerobicActionGroupEntity extends IsGson implements Serializable{

    private int actionType;//动作
    private int group;//第几组
    /**
     * Null until the first addAnaerobicEntity call, so getAnaerobicEntities returns null for a
     * group that never received a record.
     */
    private List<AnaerobicEntity> anaerobicEntities;
    private long startTime;
    private long endTime;
    private long trainTime;//训练时长
    private List<CurveHelper.PauseItem> pauseItems;
    private int maxHeartBeat;//这组动作的最大心率

    public int getActionType() {
        return actionType;
    }

    public int getGroup() {
        return group;
    }

    public List<AnaerobicEntity> getAnaerobicEntities() {
        return anaerobicEntities;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void addAnaerobicEntity(AnaerobicEntity anaerobicEntity){
        if(anaerobicEntities == null){
            anaerobicEntities = new ArrayList<>();
        }
        // Each record adds its rest and training seconds, e.g. 30 s rest plus 45 s training raises
        // trainTime by 75. A null argument throws here, before the record is added but after the
        // list has been created.
        trainTime+=(anaerobicEntity.getRestTimeInSecond()+anaerobicEntity.getTrainingTimeInSecond());
        anaerobicEntities.add(anaerobicEntity);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTrainTime() {
        return trainTime;
    }

    public void setPauseItems(List<CurveHelper.PauseItem> pauseItems) {
        this.pauseItems = pauseItems;
    }

    public List<CurveHelper.PauseItem> getPauseItems() {
        return pauseItems;
    }

    public void setMaxHeartBeat(int maxHeartBeat) {
        this.maxHeartBeat = maxHeartBeat;
    }

    public int getMaxHeartBeat() {
        return maxHeartBeat;
    }
}
