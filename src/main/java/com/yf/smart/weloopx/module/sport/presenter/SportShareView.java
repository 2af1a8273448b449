/*
 * Screen callbacks for the share presenter: the built activity detail, load error codes, loading
 * display, and the results of sharing, saving and batch image runs.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;

public interface SportShareView {

    void showSportDetail(SportDetailEntity2 entity);

    void showError2(int error);

    void showLoading();

    void hideLoading();

    void onShareFinished(int result);

    void showShareResult(int result);

    void showSaveResult(int result);
}
