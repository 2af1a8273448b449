/*
 * Stores alarms through an AlarmDao that init creates; every other method uses it, so init must
 * come first. Ids run from 1001, and free ids are reused before new ones.
 */
package com.yf.smart.weloopx.device.setting.alarm.impl;

import android.content.Context;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao.AlarmDao;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;

import java.util.List;

public class AlarmModelImpl extends AlarmModel {
    private AlarmDao storage;

    @Override
    public void init(Context context) {
        storage = new AlarmDao(context);
    }

    public List<AlarmEntity> loadAlarms() {
        return storage.getAllAlarms();
    }

    @Override
    public List<AlarmEntity> getAll() {
        return storage.getValidAlarms();
    }

    @Override
    public void saveAll(List<AlarmEntity> list) {
        {
            // Clears every stored alarm first, so entries missing from the list are dropped; an
            // empty list leaves storage empty.
            storage.deleteAllAlarms();
            int index = 0;
            // Entities are changed in place: three entries get ids 1001, 1002 and 1003 whatever
            // ids they had before.
            for (AlarmEntity alarm : list) {
                // alarm ids start at 1001
                alarm.setId(1001 + (index++));
                storage.saveAlarm(alarm);
            }
        }
    }


    @Override
    public void save(AlarmEntity alarm) {
        storage.updateAlarm(alarm);
    }

    /**
     * 获取当前可用的id，随着添加和删除闹钟，有可能返回不同的id
     */
    @Override
    public int getAvailableId() {
        List<AlarmEntity> list = loadAlarms();
        if (!list.isEmpty()) {
            for (AlarmEntity alarmEntity : list) {
                Logger.info("AlarmModelImpl", " 数据库中闹钟详情 = " + alarmEntity);
                // The first stored entry that fails isValid is reused, so its id comes back
                // without a new slot.
                if (!alarmEntity.isValid()) {
                    return alarmEntity.getId();
                }
            }
        }
        int id = 1001;
        // Otherwise take one past the highest stored id, at least 1001: ids 1001 and 1005 give
        // 1006, and an empty list gives 1001.
        for (AlarmEntity alarmEntity : list) {
            if (alarmEntity.getId() >= id) {
                id = alarmEntity.getId() + 1;
            }
        }
        Logger.info("AlarmModelImpl", " 可以使用的闹钟id = " + id);
        return id;
    }
}
