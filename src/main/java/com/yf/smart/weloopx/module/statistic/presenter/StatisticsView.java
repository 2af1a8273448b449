/*
 * Screen-side contract the presenter uses to hand over loaded statistics or an error code.
 */
package com.yf.smart.weloopx.module.statistic.presenter;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;

/**
 * 数据统计视图
 *
 */
public interface StatisticsView {
    void showEntity(StatisticsEntity statisticsEntity);

    void showError(int error);
}
