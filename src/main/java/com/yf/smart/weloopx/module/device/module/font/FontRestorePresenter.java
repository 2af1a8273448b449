/*
 * Builds a request from the user and device details, fetches font data through
 * DeviceConnectManager and sends it to DeviceManager as the fixFont command. isSendingFont guards
 * against a second start. The shared upgradingBorderId records the progress points that a timeout
 * retry sends again. FontRestoreListener maps task start, progress and stop to view calls, and
 * stopTask cancels the current task and clears the guard.
 */
package com.yf.smart.weloopx.module.device.module.font;

import android.content.Context;
import android.util.Log;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.model.BytePayload;
import com.yf.lib.bluetooth.param.EnumRangeParam;
import com.yf.lib.bluetooth.params.BoolParam;
import com.yf.lib.log.Logger;
import com.yf.lib.time.AppUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.DeviceConnectManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;

/**
 * Runs the fixFont device task after loading the font data. It retries on timeout while progress
 * is recent and reports progress and results to a FontRestoreView.
 */
public class FontRestorePresenter {
    /**
     * Set when a restore begins, and cleared by stopTask or by any stop event from the task.
     */
    private boolean isSendingFont;

    private FontRestoreView view;

    private Context context;

    private YfBtTask yfBtTask;

    /**
     * Created by the load callback, then updated by the listener and sent again on each retry.
     */
    private EnumRangeParam upgradingBorderId;

    /**
     * Time of the latest progress event. It stays 0 if no progress arrived, so a timeout before
     * any progress fails with no retry.
     */
    private long lastSendFontTimestamp;

    /**
     * A single listener instance is used for the first send and for every retry.
     */
    private final TaskListenerAdapter taskListener = new FontRestoreListener();

    public boolean isSending() {
        return isSendingFont;
    }

    public FontRestorePresenter(Context context, FontRestoreView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Leaves context and view null, so only saveFontStatus can be used on an instance built this
     * way.
     */
    public FontRestorePresenter() { }

    public void startRestore() {
        log("startRecoverFont");
        // A restore already in progress is not restarted, and the view is told to finish instead.
        if (isSendingFont) {
            log("isSendingFont");
            view.onFinish();
            return;
        }

        // Cancels any leftover task before the guard is set again.
        stopTask();
        isSendingFont = true;
        ContextParamEntity contextParamEntity = new ContextParamEntity();
        DeviceManager deviceManager = DeviceManager.getInstance();
        contextParamEntity.setAccessToken(UserManager.getInstance().getAccessToken())
                .setAppVersion(AppUtils.getVersionName(context))
                .setDeviceId(deviceManager.getDeviceId())
                .setDeviceMac(deviceManager.getDeviceAddress())
                .setDeviceSoftVersion(deviceManager.getSoftwareVersion())
                .setSerialNumber(deviceManager.getSerialNumber())
                .setModelNumber(deviceManager.getModelNumber())
                .setReleaseType(AppConfig.getInstance().getDefaultApiVersion())
                .setProtocolVersion(deviceManager.getProtocolType());

        DeviceConnectManager.getInstance().loadFont(contextParamEntity, new ResultCallback<BytePayload>() {
            @Override
            public void onSuccess(BytePayload result) {
                // The font payload seeds the range parameter; progress callbacks later write
                // resume points into it.
                upgradingBorderId = new EnumRangeParam(result);
                // The returned task is kept so that stopTask can cancel it.
                yfBtTask = DeviceManager.getInstance().sendCommand(CommandType.fixFont, upgradingBorderId, taskListener);
            }

            @Override
            public void onResult(int errorCode, String errorMsg) {
                // A font loading failure ends the flow. isSendingFont stays true here, so a later
                // startRestore on this presenter only calls onFinish.
                view.onResult(false);
                view.onMessage(context.getString(R.string.resource_downloading_error));
            }
        });
    }

    public void stopTask() {
        isSendingFont = false;
        if (yfBtTask != null) {
            log("yfBtTask != null");
            yfBtTask.cancel();
            yfBtTask = null;
        }
    }

    /**
     * Writes the device resource status through DailyDataManager, the same call the success path
     * makes with 0.
     */
    public void saveFontStatus(int status) {
        DailyDataManager.getInstance().setDeviceResourceStatus(status);
    }

    private class FontRestoreListener extends TaskListenerAdapter {
        @Override
        public void onStart() {
            view.clearStateNotSaved();
        }

        @Override
        public void onProgress(long total, long progress) {
            lastSendFontTimestamp = System.currentTimeMillis();
            Log.e("FontRestorePresenter", " lastSendFontTimestamp = " + lastSendFontTimestamp);
            // If total equals the length of the first element of the param's type, progress is
            // stored as start. Any other total stores it as end.
            if (total == upgradingBorderId.getType().getFirst().length) {
                upgradingBorderId.setStart((int) progress);
            } else {
                upgradingBorderId.setEnd((int) progress);
            }
            view.onProgress(total, progress);
        }

        @Override
        public void onStop(StopCode stopCode, TaskResult result) {
            isSendingFont = false;
            if (stopCode == StopCode.success) {
                log("修复成功 stopCode == YfBtStopCode.success");
                // The success result is cast to BoolParam, so fixFont has to report a BoolParam
                // when it succeeds.
                BoolParam boolParam = (BoolParam) result;
                // A success whose result is disabled means there was nothing to fix. A
                // message is shown and the view gets onFinish.
                if (!boolParam.isEnabled()) {
                    view.onMessage(context.getString(R.string.resource_not_need_to_update));
                    view.onFinish();
                } else {
                    view.onMessage(context.getString(R.string.resource_fix_success));
                    DailyDataManager.getInstance().setDeviceResourceStatus(0);
                    view.onResult(true);
                }
            } else if (stopCode == StopCode.errorTimeout) {
                log("stopCode == YfBtStopCode.errorTimeout 超时  lastSendFontTimestamp = " + lastSendFontTimestamp);
                // Retry only if the last progress came within 90 seconds
                if (System.currentTimeMillis() - lastSendFontTimestamp < 90000) {
                    log("超时重试 fixFont");
                    // For example, progress 60 seconds ago leads to a retry and 120 seconds ago to
                    // failure. The retry sends the same upgradingBorderId with its latest start or
                    // end.
                    yfBtTask = DeviceManager.getInstance().sendCommand(CommandType.fixFont, upgradingBorderId, taskListener);
                } else {
                    view.onResult(false);
                    view.onMessage(context.getString(R.string.resource_fix_fail));
                    log("未知失败 = " + stopCode);
                }
            } else {
                // Any other stop code fails at once, with no retry.
                log("资源修复失败" + stopCode);
                view.onResult(false);
                view.onMessage(context.getString(R.string.resource_fix_fail));

            }
        }

    }


    protected void log(String msg) {
        // Goes through errorAndRecord, so every message from this presenter is logged at error
        // level and recorded.
        Logger.errorAndRecord("FontRestorePresenter", msg);
    }


}
