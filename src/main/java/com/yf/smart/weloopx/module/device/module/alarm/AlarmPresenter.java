/*
 * Loads alarms from AlarmModel, sorts them by time of day and passes them to the attached
 * AlarmListener; it also disables alarms and reports whether the device's feature list includes
 * one-time alarms. The view is set in the constructor and cleared by detachView, after which
 * loadAlarms still fetches and logs but delivers nothing.
 */
package com.yf.smart.weloopx.module.device.module.alarm;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class AlarmPresenter extends NetworkHelper {

    private AlarmListener view;

    public void detachView() {
        view = null;
    }

    AlarmPresenter(AlarmListener alarmListener) {
        this.view = alarmListener;
    }

    public void start() {
        loadAlarms();
    }


    /**
     * Runs on the calling thread: the list from getAll is sorted in place and handed over
     * synchronously.
     */
    public void loadAlarms() {
        List<AlarmEntity> list = AlarmModel.getInstance().getAll();
        Logger.info("AlarmClockPresenter", "排序前的闹钟  = " + list);
        if (null != view) {
            //排序
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareAlarms((AlarmEntity) o, (AlarmEntity) o2);
                }

                // Orders by hour, then minute, e.g. 07:30 before 07:45 before 08:00; if either
                // conversion throws, the error is logged and the pair counts as equal.
                public int compareAlarms(AlarmEntity obj1, AlarmEntity obj2) {
                    try {
                        int result = Integer.valueOf(obj1.getHour()).compareTo(Integer.valueOf(obj2.getHour()));
                        if (result == 0) {
                            return Integer.valueOf(obj1.getMinute())
                                          .compareTo(Integer.valueOf(obj2.getMinute()));
                        }
                        return result;
                    }
                    catch (Exception e) {
                        Logger.error("AlarmClockPresenter", " 执行排序数据出问题");
                    }
                    return 0;
                }
            });

            Logger.info("AlarmClockPresenter", " 排序后的闹钟 = " + list);
            view.onAlarmsLoaded(list);
        }
    }

    /**
     * Changes the passed object in place before saving, so any list holding that alarm sees the
     * flag at once.
     */
    void disableAlarm(AlarmEntity alarm) {
        alarm.setValid(false);
        AlarmModel.getInstance().save(alarm);
    }

    /**
     * True only when the feature list contains onceAlarm; a null list, an empty list or one
     * without that entry gives false.
     */
    public boolean isSingleAlarmSupported(){
        boolean supported = true;
        List<FeatureItem> features = FeatureManager.getInstance().getFeatures();
        boolean support = false;
        if (null != features && features.size() != 0) {
            for (FeatureItem fi : features) {
                FeatureType ft = fi.getFeature();
                if (ft == FeatureType.onceAlarm){
                    supported = true;
                    support = true;
                    break;
                }
            }

            if (!support){
                supported = false;
            }
        }else{
            supported = false;
        }
        Logger.info("AlarmClockPresenter", "是否支持单次、10个闹钟  "+supported);
        return supported;
    }
}
