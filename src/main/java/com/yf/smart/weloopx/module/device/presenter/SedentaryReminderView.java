/*
 * Outcome callbacks for saving a sedentary-reminder range through SedentaryReminderPresenter.
 */
package com.yf.smart.weloopx.module.device.presenter;

/**
 * 设置久坐提醒时的不活动时间段
 *
 */
public interface SedentaryReminderView {
    void onTimeRangeSaved();

    void onTimeRangeError(int errCode, String message);
}
