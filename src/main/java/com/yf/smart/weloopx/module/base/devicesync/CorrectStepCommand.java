/*
 * Reconciles today's step, calorie and distance totals between the device sum stored in
 * SyncContext and the app's daily record. When the two step counts are close, the device values
 * are saved into the app record and shared. Otherwise the app values are shared and written back
 * to the device. The write blocks the calling thread on a one-shot latch until the device answers
 * or 60 seconds pass, and the outcome goes to the callback as a message id. GetTotalSumCommand
 * must have stored the sum in the same context before this runs.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.SportTargetParam;
import com.yf.lib.bluetooth.params.DeviceConfig;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.event.ActivityDataChangedEvent;
import com.yf.smart.weloopx.event.third.QqHealthOutOfDateRemindEvent;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.module.personal.qq.action.SendHealthToQqAction;
import com.yf.smart.weloopx.module.personal.qq.presenter.QqAuthStore;
import com.yf.smart.weloopx.module.personal.wechat.sport.action.SendStepToWeChatAction;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CorrectStepCommand extends SyncCommand {
    StopCode stopCode;
    /**
     * Counted down once by the write's onStop and never reset. A second await on the same instance
     * would return at once, so each run needs a new instance.
     */
    CountDownLatch latch = new CountDownLatch(1);
    private long userId;

    public CorrectStepCommand(long userId) {
        this.userId = userId;
    }

    @Override
    void execute() {
        correctStepCount();
    }

    private void correctStepCount() {

        Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", "correctStep start");
        // A missing sport sum ends the command here; success is reported only when a callback
        // exists.
        if (context.getSportSum() == null) {
            Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", "totalCalorie is null");
            if (callback != null) {
                callback.onSuccess(0);
            }
            return;
        }
        // Index 0 of the bounds is the start of today. It is used both as the lookup key and to
        // check that the returned entry really is today's.
        long[] range = TimeUtil.getTodayBoundsDefault();
        DailyGainEntity dailyGain = DailyDataManager.getInstance().getDailyGain(range[0]);
        // If no entry exists for today's start, the command ends without changes; success is
        // reported when a callback exists.
        if (dailyGain.getHappenDate() != range[0]) {
            if (callback != null) {
                Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", "no today dailyGain, " + dailyGain.getHappenDate() + ", " + range[0]);
                callback.onSuccess(0);
            }
            return;
        }
        DeviceConfig sportSum = context.getSportSum();

        // The device packs its totals into a DeviceConfig: steps in interval, calories in count
        // and distance in threshold. Its distance is in units 100 times those of the app record.
        int deviceSteps = sportSum.getInterval();
        int deviceCalories = sportSum.getCount();
        int deviceDistance = sportSum.getThreshold();

        int bongSteps = dailyGain.getStepCount();
        int bongCalories = dailyGain.getCalorie();
        int bongDistance = dailyGain.getDistance();

        Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", " 设备步数为 = " + deviceSteps + ", bong的总步数 = " + bongSteps);
        Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", " 设备卡路里 = " + deviceCalories + ", bong的卡路里 = " + bongCalories);
        Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", " 设备距离 = " + deviceDistance + ", bong的距离 = " + bongDistance);

        // A device reporting almost no steps while the app has more than 10 is overwritten with
        // the app totals, and the sharing actions are skipped. For example, device 3 and app 4200
        // take this branch.
        if (deviceSteps < 10 && bongSteps > 10) {
            sendSportSum(dailyGain);
            return;
        }

        // Example: app 5100 and device 4800 give a gap of 300, so the device values win. App 5000
        // and device 3000 give 2000, so the app values are written to the device.
        int distance = dailyGain.getStepCount() - deviceSteps;
        distance = Math.abs(distance);
        Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", " 11. 设备的总步数 = " + deviceSteps + ", bong的总步数 = " + bongSteps + ", 相差 = " + distance);

        //步数相差小于500
        if (distance < 500) {
            // Steps always come from the device here. Calories and distance come from the device
            // only when it is not a WN02B01; for that device the app values are kept. Distance is
            // divided by 100 with truncation, so 123456 becomes 1234.
            dailyGain.setStepCount(deviceSteps);

            if(!DeviceUtils.isWN02B01Device()){
                dailyGain.setCalorie(deviceCalories);
                dailyGain.setDistance(deviceDistance / 100);
            }

            Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", " 11.1 步数小于500 保存设备数据到AP 时间 = " + dailyGain.getHappenDate() + ", dailyGain.getStepCount() = " + dailyGain.getStepCount());

            DailyDataManager.getInstance().saveDailyGainAndNotify(dailyGain, false);

            // 处理ota 升级时间
            if (AppPreferences.getInstance().getPreferences().getBoolean("is upgrading", false)) {
                String date1 = TimeUtil.formatSeconds(TimeUtil.datePattern, dailyGain.getHappenDate());
                Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", "DeviceSyncTask CorrectStepCommandOTA Sync about Date = " + date1);
                BusProvider.getBus().post(new ActivityDataChangedEvent(3, date1));
            }

            // The device count is shared because the record now holds it. When the authorisation
            // is out of date, a reminder event is posted instead of running the health action.
            new SendStepToWeChatAction(userId, deviceSteps).execute();
            if (QqAuthStore.getInstance().isOutOfDate()) {
                BusProvider.getBus().post(new QqHealthOutOfDateRemindEvent());
            } else {
                new SendHealthToQqAction().execute();
            }
            if (callback != null) {
                callback.onSuccess(0);
            }
        } else {

            // The app count is shared here, since the app record is what is about to be written to
            // the device.
            new SendStepToWeChatAction(userId, bongSteps).execute();
            if (QqAuthStore.getInstance().isOutOfDate()) {
                BusProvider.getBus().post(new QqHealthOutOfDateRemindEvent());
            } else {
                new SendHealthToQqAction().execute();
            }

            sendSportSum(dailyGain);
        }
    }

    /**
     * Waits one second, sends the app totals, then blocks up to 60 seconds for the reply, so one
     * call can hold the caller about 61 seconds. Distance is multiplied by 100 into device units,
     * the reverse of the division applied when device values are saved.
     */
    private void sendSportSum(DailyGainEntity bong) {

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }

        DeviceManager.getInstance().sendCommand(CommandType.setSportSum,
                new SportTargetParam().
                        setSteps(bong.getStepCount()).
                        setCalories(bong.getCalorie())
                        .setDistance(bong.getDistance() * 100),
                new TaskListener() {
            @Override
            public void onStart() {
                Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", " 12. set step start ");
            }

            @Override
            public void onStop(StopCode code, TaskResult result) {
                Logger.infoAndRecord("DeviceSyncTask CorrectStepCommand", " 13. set step stop " + code);
                // Written on the listener's thread and read after await. Counting down the latch
                // makes this write visible to the waiting thread.
                stopCode = code;
                latch.countDown();
            }

            @Override
            public void onProgress(long total, long progress) {
            }
        });

        try {
            // After 60 seconds without onStop, stopCode stays null and the write counts as failed.
            // Any stop code counts as success, even an error code. The callback is only called
            // when set.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (callback == null) {
            return;
        }
        if (stopCode == null) {
            callback.onError(R.string.sync_correct_total_step_fail);
        } else {
            callback.onSuccess(0);
        }


    }
}
