/*
 * Abstract alarm persistence API exposed as one process-wide instance; callers get it from
 * getInstance and must call init before the other methods.
 */
package com.yf.smart.weloopx.device.setting.alarm;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.device.setting.alarm.impl.AlarmModelImpl;

import java.util.List;

public abstract class AlarmModel {
    public static AlarmModel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public abstract void init(Context context);

    public abstract void save(AlarmEntity alarmEntity);

    public abstract void saveAll(List<AlarmEntity> list);

    public abstract List<AlarmEntity> getAll();

    public abstract int getAvailableId();

    private static class InstanceHolder {
        /**
         * Holder-class idiom: the JVM creates this instance on the first getInstance call, and
         * class loading makes that creation thread-safe.
         */
        static final AlarmModel INSTANCE = new AlarmModelImpl();
    }
}
