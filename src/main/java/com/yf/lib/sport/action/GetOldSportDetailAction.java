/*
 * Emits one old-format sport detail for a given activity, then completes. If the activity or the
 * looked-up detail is missing, it emits an error with code 90004 instead.
 */
package com.yf.lib.sport.action;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.model.SportModel;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.util.net.ResultException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 获取旧版本运动详细数据
 */
public class GetOldSportDetailAction implements ObservableOnSubscribe<SportDetailEntity> {
    //运动数据版本
    private short dataVersion = 170;

    //关联的运动活动
    private ActivityEntity activityEntity;

    /**
     * 构造一个获取旧版本运动详细数据
     *
     * @param activityEntity 目标运动活动记录
     */
    public GetOldSportDetailAction(ActivityEntity activityEntity, short version) {
        // The passed version replaces the field's default of 170, so that default never reaches
        // the lookup.
        this.activityEntity = activityEntity;
        this.dataVersion = version;
    }

    @Override
    public void subscribe(ObservableEmitter<SportDetailEntity> emitter) {
        if (activityEntity == null) {
            Logger.infoAndRecord("GetOldSportDetailAction", "activityEntity is NULL.");
            emitter.onError(new ResultException(90004, "activityEntity can't be NULL."));
            return;
        }
        // Looks up the detail through the SportModel singleton, using the stored version.
        SportDetailEntity sportDetailEntity = SportModel.getInstance().getSportDetail(activityEntity, dataVersion);
        if (sportDetailEntity == null) {
            Logger.infoAndRecord("GetOldSportDetailAction", "sportDetailEntity is NULL.");
            emitter.onError(new ResultException(90004, "sportDetailEntity can't be NULL."));
            return;
        }
        // Links the detail to the caller's activity before emitting it and completing the stream.
        sportDetailEntity.setActivityEntity(activityEntity);
        emitter.onNext(sportDetailEntity);
        emitter.onComplete();
    }
}
