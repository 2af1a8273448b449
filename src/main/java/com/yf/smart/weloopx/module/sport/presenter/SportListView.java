/*
 * Callbacks through which the sport list presenter passes each loaded batch, request errors and
 * the end of loading to its screen.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;

import java.util.List;

public interface SportListView {
    /**
     * 显示运动列表
     */
    void showSportList(List<SportItemEntity> sportItems, boolean reset);

    /**
     * 显示错误
     */
    void showError(int error, String msg);

    void hideLoading();
}
