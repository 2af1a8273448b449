package com.yf.smart.weloopx.module.device.module.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.notification.NotificationBroadcaster;
import com.yf.gattlib.notification.NotificationMessage;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Runs the reminders: each pending reminder whose time has come is handed on to the watch as a
 * notification and marked done, which moves it to the history, and an alarm is set for the next.
 * The reminders screen sends the action when the reminders change, the Bluetooth service when a
 * watch that takes reminders connects, and the alarm at the next reminder's time, which it carries.
 */
public class ReminderReceiver extends BroadcastReceiver {

    public static final String ACTION_RUN_REMINDER = "android.start.app.run.reminder";
    private static final String EXTRA_TIME = "EXTRA_TIME";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Times are kept as "yyyy-MM-dd HH:mm:ss", so they compare as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Fixed-width, zero-padded fields make text order match time order, so "09:05:00" sorts
        // before "10:00:00".
        String due = format.format(System.currentTimeMillis());
        String alarmTime = intent.getStringExtra(EXTRA_TIME);
        // If the alarm arrives before the time it carries, that time is used, so the reminder it
        // was set for still runs.
        if (alarmTime != null && alarmTime.compareTo(due) > 0) {
            due = alarmTime;
        }
        String next = null;
        for (ReminderEntity reminder : DailyDataManager.getInstance().getReminders()) {
            String time = reminder.getDateAndTime();
            // Anything at or before due is sent, however old, for example reminders that fell due
            // while no watch took them.
            if (time.compareTo(due) <= 0) {
                NotificationMessage message = new NotificationMessage();
                message.id = reminder.getId();
                message.packageName = context.getPackageName();
                message.title = context.getString(R.string.reminders);
                message.message = reminder.getContent();
                NotificationBroadcaster.broadcastNotification(message, NotificationBroadcaster.METHOD_POSTED);
                // Marked by time and content. Once moved to the history, the reminder is not sent
                // again.
                DailyDataManager.getInstance().markReminderDone(time, reminder.getContent());
            } else if (next == null || time.compareTo(next) < 0) {
                next = time;
            }
        }

        Intent alarm = new Intent(context, ReminderReceiver.class).setAction(ACTION_RUN_REMINDER).putExtra(EXTRA_TIME, next);
        // The request code 0 and the same intent always give the same PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new EXTRA_TIME, and set or cancel replaces the one
        // alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With nothing pending, any earlier alarm is cancelled.
        if (next == null) {
            alarmManager.cancel(operation);
            return;
        }
        try {
            // RTC_WAKEUP wakes the phone. From API 19, set is inexact, so the alarm can come
            // somewhat late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, format.parse(next).getTime(), operation);
        } catch (ParseException e) {
            Logger.error("ReminderReceiver", "bad reminder time: " + next);
        }
    }
}
