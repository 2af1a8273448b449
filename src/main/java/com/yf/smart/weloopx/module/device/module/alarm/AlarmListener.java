/*
 * Callback through which AlarmPresenter delivers the alarm list sorted by time.
 */
package com.yf.smart.weloopx.module.device.module.alarm;

import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;

import java.util.List;

public interface AlarmListener {

    void onAlarmsLoaded(List<AlarmEntity> alarms);
}
