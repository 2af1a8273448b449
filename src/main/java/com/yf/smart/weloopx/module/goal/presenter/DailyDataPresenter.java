/*
 * Keeps a view in step with the daily cache for one date: start() shows a cached entry or a
 * loading state and subscribes to DailyDataManager, update() filters pushed entries by date, and
 * stop() unsubscribes. Calls to start() and stop() should pair, because the manager singleton
 * holds this presenter as an observer until it is removed.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.util.ErrorMessages;

import java.util.Observable;
import java.util.Observer;

public class DailyDataPresenter extends NetworkHelper implements Observer {

    DailyDataView view;

    String happenDate;


    public DailyDataPresenter(DailyDataView view, String happenDate) {
        Logger.info("DailyDataPresenter", " onAttach() DailyDataView happenDate " + happenDate);
        this.view = view;
        this.happenDate = happenDate;
    }

    @Override
    public void update(Observable observable, Object data) {
        Logger.infoAndRecord("DailyDataPresenter", "happenDate=" + happenDate + "  update=" + data);
        // With no date there is nothing to match or fetch, so every notification is ignored.
        if (happenDate == null) {
            return;
        }
        if (data != null) {
            DailyCacheEntity entity = (DailyCacheEntity) data;
            DailyGainEntity dailyGainEntity = entity != null ? entity.getDailyGainEntity() : null;
            // Pushed entries can belong to any day; the gain's date is formatted with datePattern
            // and compared as a string, so entries for other dates are dropped.
            if (dailyGainEntity != null && happenDate.equals(TimeUtil.parseDate(TimeUtil.datePattern,
                    dailyGainEntity.getHappenDate()))) {
                view.showData(entity);
            }

        } else {
            // A null notification acts as a refresh signal, and the cache for this date is read
            // again.
            view.showData(DailyDataManager.getInstance().getDailyCache(happenDate));
        }

    }

    public void start() {
        DailyDataManager.getInstance().addObserver(this);
        DailyCacheEntity cache = DailyDataManager.getInstance().getDailyCache(happenDate);
        if (cache != null && DailyGainEntity.isValid(cache.getDailyGainEntity())) {
            view.showData(cache);
        } else {
            // With no device bound the view gets showNoData and then showLoading; with one bound
            // it gets only showLoading.
            if (!ErrorMessages.isDeviceBound()) {
                view.showNoData();
            }
            view.showLoading();
        }
    }


    public void stop() {
        DailyDataManager.getInstance().removeObserver(this);
    }


}
