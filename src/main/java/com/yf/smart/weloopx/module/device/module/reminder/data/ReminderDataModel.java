/*
 * Thin reminder data layer: every method forwards straight to the DailyDataManager singleton and
 * returns its result unchanged, so storage rules and failure results are decided there.
 */
package com.yf.smart.weloopx.module.device.module.reminder.data;

import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.List;

/**
 * 闹钟数据层
 */
public class ReminderDataModel extends NetworkHelper {

    public List<ReminderEntity> getReminders() {
        return DailyDataManager.getInstance().getReminders();
    }

    /**
     * Reads the manager's finished list, which is the same set that deleteFinishedReminders
     * clears.
     */
    public List<ReminderEntity> getFinishedReminders() {
        return DailyDataManager.getInstance().getFinishedReminders();
    }


    public boolean addReminder(ReminderEntity reminder) {
        return DailyDataManager.getInstance().addReminder(reminder);
    }

    public boolean updateReminder(ReminderEntity reminder) {
        return DailyDataManager.getInstance().updateReminder(reminder);
    }

    /**
     * Unlike deleteReminder, this clears every finished reminder in one call and reports no result
     * to the caller.
     */
    public void deleteFinishedReminders(){
        DailyDataManager.getInstance().deleteFinishedReminders();
    }

    public boolean deleteReminder(ReminderEntity reminder) {
        return DailyDataManager.getInstance().deleteReminder(reminder);
    }
}
