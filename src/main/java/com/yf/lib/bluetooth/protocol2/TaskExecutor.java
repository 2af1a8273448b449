/*
 * Turns a queued Bluetooth task into one device transaction by switching on the request's command
 * type, reading the request's parameter object, and scheduling the transaction on the given
 * transaction context. Dispatch returns at once, and the task is usually finished later by a
 * listener that maps the device outcome to a StopCode, sometimes with a result object built from
 * the request or the reply. executeTask is the entry point: it marks the task started, rejects
 * missing contexts, and turns exceptions thrown while a command is being built into error stop
 * codes. ResultCallback, BaseCallback and ParamCallback are shared listeners that convert raw
 * event and status integers into those stop codes. A few commands stop the task with success as
 * soon as their transaction is enqueued, without waiting for the device.
 */
package com.yf.lib.bluetooth.protocol2;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.model.TimeRange;
import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.bluetooth.param.AlarmParam;
import com.yf.lib.bluetooth.param.BackLightParam;
import com.yf.lib.bluetooth.param.BlockDataParam;
import com.yf.lib.bluetooth.param.DeviceInfoParam;
import com.yf.lib.bluetooth.param.DisplayConfigParam;
import com.yf.lib.bluetooth.command.param.EnhancedVibrateParam;
import com.yf.lib.bluetooth.param.EnumRangeParam;
import com.yf.lib.bluetooth.param.GestureLightParam;
import com.yf.lib.bluetooth.param.RawDataIndexedParam;
import com.yf.lib.bluetooth.param.RawDataParam;
import com.yf.lib.bluetooth.param.ScheduleConfig;
import com.yf.lib.bluetooth.param.SportTargetParam;
import com.yf.lib.bluetooth.param.SwitchParam;
import com.yf.lib.bluetooth.param.TimeRangeParam;
import com.yf.lib.bluetooth.param.WearModeParam;
import com.yf.lib.bluetooth.param.WeatherParam;
import com.yf.lib.bluetooth.params.BackLightSetting;
import com.yf.lib.bluetooth.params.BoolParam;
import com.yf.lib.bluetooth.params.DeviceConfig;
import com.yf.lib.bluetooth.params.DualFlag;
import com.yf.lib.bluetooth.params.DualSwitch;
import com.yf.lib.bluetooth.params.EnabledFlag;
import com.yf.lib.bluetooth.params.ExtendedSwitchPair;
import com.yf.lib.bluetooth.params.HandConfig;
import com.yf.lib.bluetooth.params.NameList;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.protocol.callback.ControlListener;
import com.yf.lib.bluetooth.protocol.callback.EventListener;
import com.yf.lib.bluetooth.protocol.callback.ModeChecker;
import com.yf.lib.bluetooth.protocol.callback.TransactionCallback;
import com.yf.lib.bluetooth.protocol.model.CameraStatus;
import com.yf.lib.bluetooth.protocol.exception.ProtocolCommandException;
import com.yf.lib.bluetooth.transaction.ConfigCommandA;
import com.yf.lib.bluetooth.transaction.ConfigCommandB;
import com.yf.lib.bluetooth.transaction.ConfigCommandC;
import com.yf.lib.bluetooth.transaction.ConfigCommandD;
import com.yf.lib.bluetooth.transaction.DataTransferTransaction;
import com.yf.lib.bluetooth.transaction.FontCrcTransaction;
import com.yf.lib.bluetooth.transaction.GetBasicInfoTransaction;
import com.yf.lib.bluetooth.transaction.GetDialInfoTransaction;
import com.yf.lib.bluetooth.transaction.GetTotalExerciseDataTransaction;
import com.yf.lib.bluetooth.transaction.OtaTransaction;
import com.yf.lib.bluetooth.transaction.ReadStatusTransaction;
import com.yf.lib.bluetooth.transaction.SendCommandTransaction;
import com.yf.lib.bluetooth.core.protocol2.transaction.SendFirmwareTransaction;
import com.yf.lib.bluetooth.core.protocol2.transaction.SendMusicInfoTransaction;
import com.yf.lib.bluetooth.core.protocol2.transaction.SetAlarmTransaction;
import com.yf.lib.bluetooth.core.protocol2.transaction.SetAntiDisturbTransaction;
import com.yf.lib.bluetooth.transaction.SetAutoSyncSwitchTransaction;
import com.yf.lib.bluetooth.transaction.SetDisplayHighLightTransaction;
import com.yf.lib.bluetooth.transaction.SetEnabledTransaction;
import com.yf.lib.bluetooth.transaction.SetLevelTransaction;
import com.yf.lib.bluetooth.transaction.SetModeTransaction;
import com.yf.lib.bluetooth.transaction.SetNightModeTransaction;
import com.yf.lib.bluetooth.transaction.SetNotifyToggleTransaction;
import com.yf.lib.bluetooth.transaction.SetSittingRemindTransaction;
import com.yf.lib.bluetooth.core.protocol2.transaction.SetSportSumTransaction;
import com.yf.lib.bluetooth.transaction.SetSwitchTransaction;
import com.yf.lib.bluetooth.transaction.SetToggleTransaction;
import com.yf.lib.bluetooth.core.protocol2.transaction.SetUserInfoTransaction;
import com.yf.lib.bluetooth.transaction.SetWakeUpPatternTransaction;
import com.yf.lib.bluetooth.transaction.SwitchCommand;
import com.yf.lib.bluetooth.core.protocol2.transaction.SyncTimeTransaction;
import com.yf.lib.bluetooth.transaction.TransactionContext;
import com.yf.lib.bluetooth.transaction.TransactionListener;
import com.yf.lib.bluetooth.dial.DialData;
import com.yf.lib.bluetooth.dial.SendDialTransaction;
import com.yf.lib.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Holds no fields, so one instance can dispatch any number of tasks; all per-task state lives in
 * the listeners created for each command.
 */
class TaskExecutor {

    /**
     * Calls task.onStart before any checks, so even a call with a null context sees onStart
     * followed by a stop. Only exceptions raised synchronously while building or scheduling a
     * transaction are caught here; failures that happen later reach the task through the
     * transaction listeners instead.
     */
    void executeTask(DeviceContext deviceContext, TransactionContext transactionContext, final YfBtTask task) {
        Logger.info("TaskExecutor"," version1 executeTask");
        task.onStart();
        if (transactionContext != null && deviceContext != null) {
            try {
                // A null or wrongly typed request parameter, or a city name that cannot be
                // encoded, surfaces from this call as an exception.
                executeCommand(deviceContext, transactionContext, task);
            } catch (ProtocolCommandException e) {
                Logger.error("TaskExecutor", "error param " + e.getMessage());
                // ProtocolCommandException comes from getParam on a null parameter or from the
                // weather encoding step, so both are reported as a parameter error.
                task.stop(StopCode.errorParam);
            } catch (Exception e) {
                Logger.error("TaskExecutor", "error " + e.getMessage());
                // Any other exception lands here, including the ClassCastException raised when the
                // request's parameter is not the type a case assigns it to.
                task.stop(StopCode.errorUnknown);
            }
        } else {
            // Both contexts are required, because every case either schedules on
            // transactionContext or reads the device type or features from deviceContext.
            task.stop(StopCode.errorNoDevice);
        }
    }

    /**
     * Each case builds one transaction, attaches a listener that ends the task, sets a tag and the
     * scheduler, then calls enqueue or startWith. Cases without braces share the whole switch
     * scope, which is why their locals need distinct names such as param2, param3 and callback2.
     * Command types with no case fall to default and stop with errorUnsupportedCmd.
     */
    private void executeCommand(DeviceContext deviceContext, TransactionContext transactionContext, final YfBtTask task)
            throws ProtocolCommandException {
        Logger.debug("TaskExecutor", "version1 execute cmd:" + task.getRequest().getCommandType());
        switch (task.getRequest().getCommandType()) {
            case sendAlarm: {
                AlarmParam param = this.getParam(task);
                // Success, timeout and error each end the task with a matching stop code, and
                // onStart does nothing. The same listener serves both the one-time and the
                // repeating alarm transaction chosen below by supportsOnceAlarm.
                SetAlarmTransaction.AlarmListener listener = new SetAlarmTransaction.AlarmListener() {
                    @Override
                    public void onTimeout() {
                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onSuccess() {
                        task.stop(StopCode.success);
                    }

                    @Override
                    public void onError() {
                        task.stop(StopCode.errorUnknown);
                    }

                    @Override
                    public void onStart() {

                    }
                };
                // 下发单次闹钟或循环闹钟
                (supportsOnceAlarm(deviceContext)
                        ? SetAlarmTransaction.newOnceAlarm(param, listener)
                        : SetAlarmTransaction.newAlarm(param, listener))
                        .setTag("sendAlarm").setScheduler(transactionContext).enqueue();
                break;
            }
            case getWatchFaceList: {
                // The device's watch face names arrive as a string array and are returned wrapped
                // in a NameList. A cancelled transaction is reported as errorBusy rather than
                // errorCancel.
                GetDialInfoTransaction transaction = new GetDialInfoTransaction(new GetDialInfoTransaction.DialInfoListener() {
                    @Override
                    public void onError() {
                        task.stop(StopCode.errorUnknown);
                    }

                    @Override
                    public void onDialInfo(String[] strings) {
                        // The array is set as is; an empty array still yields a successful result
                        // with no names.
                        NameList nameList = new NameList();
                        nameList.setNames(strings);
                        task.onStop(StopCode.success, nameList);
                    }

                    @Override
                    public void onCancel() {
                        task.stop(StopCode.errorBusy);
                    }

                    @Override
                    public void onTimeout() {
                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onStart() {

                    }
                });
                transaction.setTag("getWatchFaceList").setScheduler(transactionContext).enqueue();
                break;
            }
            case sendMyCard: {
                // The raw bytes are sent with retry enabled and priority 1, the same settings as
                // the font and dial transfers, and completion is judged by ResultCallback.
                RawDataParam param = this.getParam(task);
                DataTransferTransaction transaction = DataTransferTransaction.create(param.getData());
                final ResultCallback callback = new ResultCallback(task);
                transaction.setTag("my_card").enableRetry(true)
                        .setPriority(1).setScheduler(transactionContext).startWith(callback);
                break;
            }
            case fixFont:
                // This case has no braces, so param is visible to the cases that follow it in the
                // switch. The enum type selects what the font check works on; a timeout keeps its
                // own stop code and every other error becomes errorUnknown.
                EnumRangeParam param = this.getParam(task);
                FontCrcTransaction crcTransaction = new FontCrcTransaction(param.getType(), new ControlListener() {
                    @Override
                    public void onError(StopCode stopCode) {
                        if (stopCode == StopCode.errorTimeout) {
                            task.stop(StopCode.errorTimeout);
                        } else {
                            task.stop(StopCode.errorUnknown);
                        }
                    }

                    @Override
                    public void onProgress(int total, int current) {
                        // The listener receives (total, current) but the task expects (current,
                        // total), so the arguments are swapped here.
                        task.onProgress(current, total);
                    }

                    @Override
                    public void onStatus(int status) {
                        // A status of 0 yields true and any other value, for example 3, yields
                        // false; both are delivered with StopCode.success, so the flag and not the
                        // stop code carries the check result.
                        BoolParam data = new BoolParam(status == 0);
                        task.onStop(StopCode.success, data);
                    }

                    @Override
                    public void onRepairStart() {

                    }
                });
                crcTransaction.setTag("font_bin").enableRetry(true)
                        .setPriority(1).setScheduler(transactionContext).enqueue();
                // Registers the transaction as the task's cancellable target so a cancel on the
                // task can reach the running font transaction.
                task.setCancellable(crcTransaction);
                break;
            case sendWatchFace: {
                // The dial bytes are wrapped in DialData and sent together with the slot index
                // taken from the same parameter.
                RawDataIndexedParam param1 = this.getParam(task);
                // Outcomes map as follows: finished gives success, failed gives errorUnknown, a
                // retry gives errorBusy, and a cancellation gives errorTimeout. The dialId
                // reported with progress is not forwarded.
                final SendDialTransaction dialTransaction = new SendDialTransaction(new DialData(param1.getData()), param1.getIndex(),
                        new SendDialTransaction.Callback2() {
                            @Override
                            public void onProgress(int total, int current, int dialId) {
                                // Swapped for the same reason as the font progress: the callback
                                // order is (total, current) while the task takes (current, total).
                                task.onProgress(current, total);
                            }

                            @Override
                            public void onFailed() {
                                task.stop(StopCode.errorUnknown);
                            }

                            @Override
                            public void onFinished() {
                                task.stop(StopCode.success);
                            }

                            @Override
                            public void onRetry() {
                                task.stop(StopCode.errorBusy);
                            }

                            @Override
                            public void onCancelled() {
                                task.stop(StopCode.errorTimeout);
                            }

                            @Override
                            public void onStart() {

                            }
                        });
                dialTransaction.setTag("watch_face").enableRetry(true)
                        .setPriority(1)
                        .setScheduler(transactionContext).enqueue();
                break;
            }
            // 配置设备
            case configDevice:
                // A new helper is created for each task; this case does not stop the task itself,
                // so the task ends only through the helper.
                ConfigHelper configHelper = new ConfigHelper();
                configHelper.syncConfig(deviceContext, transactionContext, task);
                break;
            // 获取运动记录
            case getSportOriginal:
                // Delegates the whole exchange to the helper; as with configDevice, the task is
                // not stopped here.
                GetOriginalDataHelper originalDataHelper = new GetOriginalDataHelper();
                originalDataHelper.getSportData(deviceContext, transactionContext, task);
                break;
            // 获取运动总数据
            case getSportSum:

                // The transaction receives a one-element list whose only entry is 0, inserted at
                // position 0.
                ArrayList<Integer> dateIndex = new ArrayList<>();
                dateIndex.add(0, 0);
                GetTotalExerciseDataTransaction totalExerciseDataTransaction = new GetTotalExerciseDataTransaction(dateIndex, new TransactionCallback() {
                    // Filled by onData and read by onComplete, so completion depends on at least
                    // one onData call having arrived first.
                    private CameraStatus status;

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onTimeout() {
                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onData(CameraStatus status) {
                        // Each call replaces the previous value, so only the last status received
                        // before completion is reported.
                        this.status = status;
                    }

                    @Override
                    public void onComplete() {
                        // Fields are mapped one to one: mode to count, state to threshold, channel
                        // to interval, and index times 60 to limit; for example an index of 5
                        // gives a limit of 300.
                        DeviceConfig sportSummary = new DeviceConfig();
                        sportSummary.setCount(status.mode).setThreshold(status.state).setInterval(status.channel)
                                .setLimit(status.index * 60);
                        task.onStop(StopCode.success, sportSummary);
                    }

                    @Override
                    public void onError() {
                        task.stop(StopCode.errorUnknown);
                    }

                    // Two device states get their own stop codes, so callers can tell them apart
                    // from a generic error.
                    @Override
                    public void onRunningTraining() {
                        task.stop(StopCode.runningTraining);
                    }

                    @Override
                    public void onRidingMode() {
                        task.stop(StopCode.ridingMode);
                    }
                });
                totalExerciseDataTransaction.setTag("getSportSum").setScheduler(transactionContext).enqueue();
                break;

            //进入相机模式
            case toCameraView:
                // WN08B08 uses GetBasicInfoTransaction and every other device type uses
                // ConfigCommandA; both share one ResultCallback, so the status-to-stop-code rules
                // are the same either way.
                final ResultCallback callback = new ResultCallback(task);
                if (deviceContext.getDeviceType() == DeviceModel2.WN08B08) {
                    GetBasicInfoTransaction command = new GetBasicInfoTransaction();
                    command.setTag("toCameraView").setScheduler(transactionContext).startWith(callback);
                } else {
                    ConfigCommandA commandA = new ConfigCommandA();
                    commandA.setTag("sendWeather").setScheduler(transactionContext).startWith(callback);
                }
                break;

                //进入视频模式
            case toVideoView: {
                // The braces keep callback2 local to this case, and the device type again picks
                // between two transactions that report through the same callback.
                final ResultCallback callback2 = new ResultCallback(task);
                if (deviceContext.getDeviceType() == DeviceModel2.WN08B08) {
                    ConfigCommandC configCommandC = new ConfigCommandC();
                    configCommandC.setTag("toVideoView").setScheduler(transactionContext).startWith(callback2);
                } else {
                    ConfigCommandD configCommandD = new ConfigCommandD();
                    configCommandD.setTag("toVideoView").setScheduler(transactionContext).startWith(callback2);
                }
            }
            break;

            //进入表盘界面
            case toDialView: {
                // One transaction serves every device type here, with ResultCallback deciding the
                // stop code.
                final ResultCallback callback3 = new ResultCallback(task);
                ConfigCommandB command = new ConfigCommandB();
                command.setTag("toDialView").setScheduler(transactionContext).startWith(callback3);
                break;
            }
            //进入升级模式
            case toDfuMode: {
                // Completion is judged by ResultCallback, so busy and timeout statuses reach the
                // task as their own stop codes.
                OtaTransaction otaTransaction = new OtaTransaction();
                otaTransaction.setTag("toDfuMode").setScheduler(transactionContext).startWith(new ResultCallback(task));
                break;
            }
            //重置
            case reset:
                // The boolean picks reset here and restart in the next case. The task is stopped
                // with success right after enqueue, so success only means the command was queued,
                // not that the device answered.
                SwitchCommand switchCommand = new SwitchCommand(true);
                switchCommand.setTag("reset").setScheduler(transactionContext).enqueue();
                task.stop(StopCode.success);
                break;
            //重启
            case restart:
                // Identical to reset apart from the false flag, including the immediate success
                // stop.
                SwitchCommand switchCommand2 = new SwitchCommand(false);
                switchCommand2.setTag("restart").setScheduler(transactionContext).enqueue();
                task.stop(StopCode.success);
                break;
            //退出相机模式
            case exitCameraMode:
                // No listener is attached, and the task reports success as soon as the transaction
                // is queued.
                ReadStatusTransaction command3 = new ReadStatusTransaction();
                command3.setTag("exitCameraMode").setScheduler(transactionContext).enqueue();
                task.stop(StopCode.success);
                break;

            //升级
            case sendFirmware:
                // The firmware bytes and their version are passed together. The task gets its
                // cancellable target before enqueueing, so a cancel can reach the transfer as soon
                // as it is queued.
                BlockDataParam param2 = this.getParam(task);
                SendFirmwareTransaction fitTransaction = new SendFirmwareTransaction(param2.getData(), param2.getVersion(), new TransactionListener() {
                    @Override
                    public void onError() {
                        task.stop(StopCode.errorUnknown);
                    }

                    // Unlike the font and dial callbacks, this listener already passes (current,
                    // total), so the values are forwarded unchanged.
                    @Override
                    public void onProgress(int current, int total) {
                        task.onProgress(current, total);
                    }

                    @Override
                    public void onSuccess() {
                        task.stop(StopCode.success);
                    }

                    @Override
                    public void onTimeout() {
                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled transfer is the one outcome that reports errorCancel; the
                        // rest follow the usual success, timeout and unknown mapping.
                        task.stop(StopCode.errorCancel);
                    }

                    @Override
                    public void onStart() {
                    }
                });
                task.setCancellable(fitTransaction);
                fitTransaction.setTag("firmware").enableRetry(true)
                        .setPriority(1).setScheduler(transactionContext).enqueue();
                break;

            // 发送天气
            case sendWeather: {
                Logger.debugAndRecord("TaskExecutor"," version1 case sendWeather ");
                // getParam throws on a missing parameter, so a weather request without one ends as
                // errorParam through executeTask.
                WeatherParam param1 = (WeatherParam) this.getParam(task);
                Logger.debugAndRecord("TaskExecutor"," param content = "+param1.toString());
                byte[] gbk;
                try {
                    // The city name is sent as GB2312 bytes. If that encoding is unavailable, the
                    // checked exception is rethrown as ProtocolCommandException so executeTask can
                    // stop the task with errorParam.
                    gbk = param1.getCityName().getBytes("gb2312");
                } catch (UnsupportedEncodingException e) {
                    throw new ProtocolCommandException("Not support utf-8");
                }

                // Weather id, temperature and air quality are narrowed to one byte each, so values
                // outside -128 to 127 wrap; for example 200 becomes -56. The AQI is passed without
                // narrowing.
                SendCommandTransaction commandTransaction = new SendCommandTransaction((byte) param1.getWeatherId()
                        , (byte) param1.getTemperature(),
                        (byte) param1.getAirQuality(), param1.getAqi(), gbk, new SendCommandTransaction.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        Logger.infoAndRecord("TaskExecutor","发送天气成功 ");
                        task.stop(StopCode.success);
                    }

                    @Override
                    public void onFailure() {
                        // The single failure callback is always reported as a timeout, whatever
                        // caused it.
                        Logger.infoAndRecord("TaskExecutor","发送天气超时 ");
                        task.stop(StopCode.errorTimeout);
                    }
                });
                // Priority 5 is used here, while the transfer commands above use priority 1.
                commandTransaction.setTag("weather").setPriority(5).setScheduler(transactionContext).enqueue();
                break;
            }
            // 发送音乐信息
            case sendMusicInfo: {
                DeviceInfoParam param1 = this.getParam(task);
                // Model, serial, firmware and connection flag are passed in this order, and
                // ResultCallback maps the outcome.
                SendMusicInfoTransaction commandTransaction = new SendMusicInfoTransaction(param1.getModel(), param1.getSerial(), param1.getFirmware(), param1.isConnected());
                commandTransaction.setTag("sendMusicInfo").setScheduler(transactionContext).startWith(new ResultCallback(task));
                break;
            }

            // 同步时间
            case syncTime: {
                // No request parameter is read, so this command works even when the request
                // carries none.
                SyncTimeTransaction commandTransaction = new SyncTimeTransaction();
                commandTransaction.setScheduler(transactionContext).setTag("syncTime").startWith(new ResultCallback(task));
                break;
            }
            // 发送用户信息
            case sendUserInfo: {
                DisplayConfigParam param1 = this.getParam(task);
                // The unit system's numeric value is narrowed to a byte.
                byte unitType = (byte) param1.getUnitSystem().getValue();
                // On devices without the SettingLengthUnitSystem feature, -1 is sent instead; for
                // example a value of 1 becomes -1 there.
                if (!deviceContext.supportsFunction(DeviceFeature.SettingLengthUnitSystem)) {
                    unitType = -1;
                }
                // The three values go in the order secondary, primary, quaternary, followed by the
                // unit byte.
                SetUserInfoTransaction commandTransaction = new SetUserInfoTransaction(param1.getSecondary(), param1.getPrimary(), param1.getQuaternary(), unitType, new SetUserInfoTransaction.UserInfoListener() {
                    @Override
                    public void onTimeout() {
                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onSuccess() {
                        task.stop(StopCode.success);
                    }

                    @Override
                    public void onError() {
                        task.stop(StopCode.errorUnknown);
                    }

                    @Override
                    public void onStart() {
                    }
                });
                commandTransaction.setTag("sendUserInfo").setScheduler(transactionContext).enqueue();
                break;
            }
            // 设置手势亮屏
            case setGestureLight: {
                // The byte sent depends on the device model, but every branch reports a DualSwitch
                // rebuilt from the requested flags rather than from the device reply.
                final GestureLightParam param1 = this.getParam(task);
                switch (deviceContext.getDeviceType()) {
                    case WN02B01: {
                        // Only the enabled flag reaches this model: 0x01 when enabled, 0x02 when
                        // disabled. The enhanced flag is ignored in the command but still echoed
                        // in the result.
                        SetModeTransaction command = new SetModeTransaction((byte) (param1.isEnabled() ? 0x01 : 0x02));
                        command.setTag("setGestureLight").setScheduler(transactionContext).startWith(new BaseCallback(task) {
                            @Override
                            void handleResult(int pos, int arg, Object... params) {
                                task.onStop(StopCode.success, new DualSwitch(param1.isEnabled(), param1.isEnhanced()));
                            }
                        });
                        break;
                    }
                    case WN08B08: {
                        // The enhanced bit 0x10 is combined with 0x01 or 0x02; for example
                        // enhanced and enabled gives 0x11, enhanced and disabled gives 0x12, and
                        // plain disabled gives 0x02.
                        byte mode = (byte) (param1.isEnhanced() ? 0x10 : 0x00);
                        if (param1.isEnabled()) {
                            mode |= 0x01;
                        } else {
                            mode |= 0x02;
                        }
                        SetModeTransaction command = new SetModeTransaction(mode);
                        command.setTag("setGestureLight").setScheduler(transactionContext).startWith(new BaseCallback(task) {
                            @Override
                            void handleResult(int pos, int arg, Object... params) {
                                task.onStop(StopCode.success, new DualSwitch(param1.isEnabled(), param1.isEnhanced()));
                            }
                        });
                        break;
                    }
                    default: {
                        // Any other model gets a toggle carrying only the enabled flag.
                        SetNotifyToggleTransaction command = new SetNotifyToggleTransaction(param1.isEnabled());
                        command.setTag("setGestureLight").setScheduler(transactionContext).startWith(new BaseCallback(task) {
                            @Override
                            void handleResult(int pos, int arg, Object... params) {
                                task.onStop(StopCode.success, new DualSwitch(param1.isEnabled(), param1.isEnhanced()));
                            }
                        });
                        break;
                    }
                }
                break;
            }
            // 设置增强震动
            case setEnhancedVibrate: {
                final EnhancedVibrateParam param1 = this.getParam(task);
                // Unlike the gesture case, disabling clears the low nibble instead of setting
                // 0x02: enhanced and enabled gives 0x11, enhanced and disabled gives 0x10, and
                // neither flag gives 0x00.
                byte mode = (byte) (param1.isEnhanced() ? 0x10 : 0x00);
                if (param1.isEnabled()) {
                    mode |= 0x01;
                } else {
                    mode &= 0xF0;
                }
                SetModeTransaction command = new SetModeTransaction(mode);
                command.setTag("setEnhancedVibrate").setScheduler(transactionContext).startWith(new BaseCallback(task) {
                    @Override
                    void handleResult(int pos, int arg, Object... params) {
                        // The result echoes the requested flags as a DualFlag and does not read
                        // anything from the device reply.
                        task.onStop(StopCode.success, new DualFlag(param1.isEnabled(), param1.isEnhanced()));
                    }
                });
                break;
            }

            // 设置运动目标
            case setSportSum: {
                SportTargetParam param1 = this.getParam(task);
                // Steps, distance, calories and duration are passed in that order; the listener
                // maps success, timeout and error to the matching stop codes.
                SetSportSumTransaction commandTransaction = new SetSportSumTransaction(param1.getSteps(), param1.getDistance(),
                        param1.getCalories(), param1.getDuration(), new SetSportSumTransaction.SportSumListener() {
                    @Override
                    public void onTimeout() {
                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onSuccess() {
                        task.stop(StopCode.success);
                    }

                    @Override
                    public void onError() {
                        task.stop(StopCode.errorUnknown);
                    }

                    @Override
                    public void onStart() {
                    }
                });
                commandTransaction.setTag("setSportSum").setScheduler(transactionContext).enqueue();
                break;
            }

            // 禁扰模式
            case setAntiDisturb: {
                final TimeRangeParam param1 = this.getParam(task);
                // The same parameter supplies both the enabled flag and the time range; on success
                // the result is rebuilt from the request, not from the device.
                final SetAntiDisturbTransaction commandTransaction = new SetAntiDisturbTransaction(param1.isEnabled(), param1, new SetAntiDisturbTransaction.AntiDisturbListener() {
                    @Override
                    public void onTimeout() {
                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onSuccess() {
                        ExtendedSwitchPair link = new ExtendedSwitchPair();
                        link.setEnabled(param1.isEnabled());
                        link.setTimeRange(param1);
                        task.onStop(StopCode.success, link);
                    }

                    @Override
                    public void onError() {
                        task.stop(StopCode.errorUnknown);
                    }

                    @Override
                    public void onStart() {
                    }
                });
                commandTransaction.setTag("setAntiDisturb").setScheduler(transactionContext).enqueue();
                break;
            }

            // 设置背光
            case setBackLight: {
                final BackLightParam param1 = this.getParam(task);
                // The requested backlight value is sent and then echoed back as a BackLightSetting
                // once BaseCallback sees a completed capture.
                SetNightModeTransaction command = new SetNightModeTransaction(param1.getBackLight());
                command.setTag("setBackLight").setScheduler(transactionContext).startWith(new BaseCallback(task) {
                    @Override
                    void handleResult(int pos, int arg, Object... params) {
                        task.onStop(StopCode.success, new BackLightSetting(param1.getBackLight()));
                    }
                });
                break;
            }
            // 设置消息提醒的配置参数
            case setMessageLight: {
                SwitchParam param1 = this.getParam(task);
                // ParamCallback reports success with the requested enabled flag, and BaseCallback
                // turns any other final status into errorUnknown.
                SetWakeUpPatternTransaction command = new SetWakeUpPatternTransaction(param1.isEnabled());
                command.setTag("setMessageLight").setScheduler(transactionContext).startWith(new ParamCallback(task, param1));
                break;
            }
            // 设置 anti-lost 使能
            case setAntiLost: {
                SwitchParam param1 = this.getParam(task);
                // Same pattern as the message-light case, with a toggle transaction carrying the
                // requested flag.
                SetToggleTransaction command = new SetToggleTransaction(param1.isEnabled());
                command.setTag("setAntiLost").setScheduler(transactionContext).startWith(new ParamCallback(task, param1));
                break;
            }

            // 高亮模式
            case setHighLight: {
                final TimeRangeParam param1 = this.getParam(task);
                // Unlike the anti-disturb case, the result is built from the enabled flag and time
                // range passed to onConfigured, so it reflects what the transaction reports.
                final SetDisplayHighLightTransaction commandTransaction = new SetDisplayHighLightTransaction(param1.isEnabled(), param1, new SetDisplayHighLightTransaction.HighLightListener() {
                    @Override
                    public void onTimeout() {

                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onConfigured(boolean enabled, TimeRange timeRange) {
                        ExtendedSwitchPair link = new ExtendedSwitchPair();
                        link.setEnabled(enabled).setTimeRange(timeRange);
                        task.onStop(StopCode.success, link);
                    }

                    @Override
                    public void onFailure() {
                        task.stop(StopCode.errorUnknown);
                    }

                    @Override
                    public void onSend() {

                    }
                });
                commandTransaction.setTag("setHighLight").setScheduler(transactionContext).enqueue();
                break;
            }
            // 设置久坐提醒的配置参数
            case setSedentaryRemind: {
                final ScheduleConfig param1 = this.getParam(task);
                // Failure maps to errorUnknown and timeout to errorTimeout, while onSend needs no
                // action.
                final SetSittingRemindTransaction commandTransaction = new SetSittingRemindTransaction(param1, new SetSittingRemindTransaction.SittingRemindListener() {
                    @Override
                    public void onTimeout() {
                        task.stop(StopCode.errorTimeout);
                    }

                    @Override
                    public void onSuccess() {
                        // The reminder result is rebuilt from the request parameters, including
                        // the time range and the four thresholds.
                        SedentaryConfig link = new SedentaryConfig();
                        link.setEnabled(param1.isEnabled()).setTimeRange(param1);
                        link.setSedentaryThreshold(param1.getSedentaryThreshold()).setSedentaryInterval(param1.getSedentaryInterval())
                                .setStepThreshold(param1.getStepThreshold()).setDurationThreshold(param1.getDurationThreshold());
                        task.onStop(StopCode.success, link);
                    }

                    @Override
                    public void onFailure() {
                        task.stop(StopCode.errorUnknown);
                    }

                    @Override
                    public void onSend() {

                    }
                });
                commandTransaction.setTag("setSedentaryRemind").setScheduler(transactionContext).enqueue();
                break;

            }

            // 设置佩戴方式
            case setWearMode: {
                final WearModeParam param1 = this.getParam(task);
                // The level sent depends on the wear hand: verticalRightHand gives 1,
                // verticalLeftHand gives 2, rightHand gives 4, and any other value, including a
                // null one, falls to 3. The initial 3 is replaced in every branch.
                int animation = 3;
                if (param1.getWearMode() == WearHand.verticalRightHand) {
                    Logger.info("TaskExecutor"," vertical right handle");
                    animation = 1;
                } else if (param1.getWearMode() == WearHand.verticalLeftHand) {
                    Logger.info("TaskExecutor"," vertical left handle");
                    animation = 2;
                } else if (param1.getWearMode() == WearHand.rightHand) {
                    Logger.info("TaskExecutor"," horizontal right handle");
                    animation = 4;
                } else {
                    Logger.info("TaskExecutor"," horizontal left handle");
                    animation = 3;
                }
                SetLevelTransaction command = new SetLevelTransaction((byte) animation);
                command.setTag("setWearMode").setScheduler(transactionContext).startWith(new BaseCallback(task) {
                    @Override
                    void handleResult(int pos, int arg, Object... params) {
                        // The result echoes the requested wear mode, not the level byte that was
                        // sent.
                        task.onStop(StopCode.success, new HandConfig(param1.getWearMode()));
                    }
                });
                break;
            }

            // 设置跑步轨迹
            case setRunningTrack: {
                final SwitchParam param1 = this.getParam(task);
                // WN02B01 finishes at once with the requested flag and sends nothing; every other
                // model sends the flag and waits for ParamCallback.
                switch (deviceContext.getDeviceType()) {
                    case WN02B01: {
                        task.onStop(StopCode.success, new EnabledFlag(param1.isEnabled()));
                        break;
                    }
                    default: {
                        SetEnabledTransaction command = new SetEnabledTransaction(param1.isEnabled());
                        command.setTag("setRunningTrack").setScheduler(transactionContext).startWith(new ParamCallback(task, param1));
                        break;
                    }
                }
                break;
            }
            //打开关闭天气推送
            case switchWeather:
                // This case has no braces, so its locals are named param3 and commandTransaction1
                // to avoid clashing with names declared in other brace-less cases.
                final SwitchParam param3 = this.getParam(task);
                final SetSwitchTransaction commandTransaction1 = new SetSwitchTransaction(param3.isEnabled());
                commandTransaction1.setTag("switchWeather").setScheduler(transactionContext).startWith(new ParamCallback(task, param3));

                break;
            //设置自动同步开关
            case setAutoSyncSwitch:
                Logger.info("TaskExecutor"," execute() setAutoSyncSwitch ----> device");
                // Same switch pattern as switchWeather, with ParamCallback echoing the requested
                // flag on success.
                final SwitchParam switchParam = this.getParam(task);
                final SetAutoSyncSwitchTransaction commandTransaction = new SetAutoSyncSwitchTransaction(switchParam.isEnabled());
                commandTransaction.setTag("setAutoSyncSwitch").setScheduler(transactionContext).startWith(new ParamCallback(task, switchParam));
                break;

            default:
                // Any command type not handled above ends here without touching the device.
                Logger.errorAndRecord("TaskExecutor"," YfBtStopCode.errorUnsupportedCmd");
                task.stop(StopCode.errorUnsupportedCmd);
                break;
        }
    }

    /**
     * The cast is unchecked, so a parameter of the wrong type is caught only at the caller's
     * assignment, which throws ClassCastException. A null parameter throws
     * ProtocolCommandException, which executeTask reports as errorParam.
     */
    static <T extends Device> T getParam(YfBtTask task) throws ProtocolCommandException {
        Device data = task.getRequest().getDevice();
        if (data == null) {
            throw new ProtocolCommandException();
        }
        return (T) data;
    }

    /**
     * Shared listener for transactions whose result is only a stop code. It keeps no state besides
     * the task, so each command creates its own instance.
     */
    private class ResultCallback implements EventListener {
        private final YfBtTask task;

        private ResultCallback(@NonNull YfBtTask task) {
            this.task = task;
        }

        @Override
        public void onEvent(int event, int status, int arg2, Object... params) {
            // Only events that ModeChecker treats as busy end the task: status 0 gives success, -3
            // gives errorBusy, -2 gives errorTimeout, and any other status, such as -1 or 5, gives
            // errorUnknown.
            if (ModeChecker.isBusy(event)) {
                if (status == 0) {
                    this.task.stop(StopCode.success);
                    return;
                }
                switch (status) {
                    case -3:
                        this.task.stop(StopCode.errorBusy);
                        break;
                    case -2:
                        this.task.stop(StopCode.errorTimeout);
                        break;
                    default:
                        this.task.stop(StopCode.errorUnknown);
                        break;
                }
            } else if (event == 3) {
                this.task.onProgress(status, arg2);
            }
        }
    }

    /**
     * onEvent is final, so subclasses only decide what success returns. Busy events that
     * ModeChecker.isCaptureDone accepts go to handleResult, other busy events stop with
     * errorUnknown, and non-busy events are ignored, so no progress is reported through this
     * listener.
     */
    abstract class BaseCallback implements EventListener {
        /**
         * Protected so subclasses can finish the task from handleResult.
         */
        protected YfBtTask task;

        BaseCallback(YfBtTask task) {
            this.task = task;
        }

        @Override
        final public void onEvent(int mode, int status, int arg2, Object... param) {
            if (ModeChecker.isBusy(mode)) {
                if (ModeChecker.isCaptureDone(mode, status)) {
                    this.handleResult(status, arg2, param);
                } else {
                    this.task.stop(StopCode.errorUnknown);
                }
            }
        }

        /**
         * Receives the status and arg2 of the completed event. Implementations must end the task
         * themselves, because the base class only stops it on failure.
         */
        abstract void handleResult(int pos, int arg, Object... params);
    }

    /**
     * Success result for the single-switch commands: it returns the requested enabled flag as an
     * EnabledFlag and ignores the values the device sent.
     */
    private class ParamCallback extends BaseCallback {

        private final SwitchParam param;

        ParamCallback(YfBtTask task, SwitchParam param) {
            super(task);
            this.param = param;
        }

        @Override
        void handleResult(int pos, int arg, Object... params) {
            this.task.onStop(StopCode.success, new EnabledFlag(param.isEnabled()));
        }
    }

    /**
     * Returns true when the device lists onceAlarmSupport among its supported function codes,
     * which makes sendAlarm build the one-time alarm transaction instead of the repeating one.
     */
    private boolean supportsOnceAlarm(DeviceContext deviceContext) {
        deviceContext.getSupportedFunctionCodes();
        boolean value = deviceContext.getSupportedFunctionCodes().contains(DeviceFeature.onceAlarmSupport);
        return value;
    }
}
