/*
 * Screen callbacks DailyDataPresenter uses for cached data, loading or empty states.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;

public interface DailyDataView {

    void showData(DailyCacheEntity entity);

    void showLoading();

    void showNoData();
}
