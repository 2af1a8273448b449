/*
 * Callback interface the presenter reports to: either a filtered statistics list or an error code
 * with its message.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.util.List;

public interface SportStatisticView {

    void onStatisticsLoaded(List<SportStatisticEntity> sportStatisticEntities);

    void onError(int code, String msg);
}
