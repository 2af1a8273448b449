/*
 * Runs one Bluetooth command task against a connected device and reports how it ends. executeTask
 * calls the task's onStart, stops the task with errorNoDevice when either context is null, and
 * otherwise hands it to dispatchCommand. dispatchCommand switches on the request's command type.
 * Most cases read the request parameter through getCommandParam, build a transaction, attach it to
 * the TransactionContext, give it a listener and start it, then return before the device answers.
 * A few cases hand the work to helper classes instead. The inner listener classes later turn the
 * TransactionResult into a StopCode and end the task with task.stop or task.onStop. Exceptions
 * thrown while a case is being set up are caught in executeTask and become errorParam or
 * errorUnknown.
 */
package com.yf.lib.bluetooth.dialcmd;

import android.bluetooth.BluetoothAdapter;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.model.DeviceStatus;
import com.yf.lib.bluetooth.model.LengthUnitSystem;
import com.yf.lib.bluetooth.param.AlarmParam;
import com.yf.lib.bluetooth.param.AntControlParam;
import com.yf.lib.bluetooth.param.ArrayParam;
import com.yf.lib.bluetooth.param.BackLightParam;
import com.yf.lib.bluetooth.param.BlockDataParam;
import com.yf.lib.bluetooth.param.ConfigParam;
import com.yf.lib.bluetooth.param.DeviceColorParam;
import com.yf.lib.bluetooth.param.DeviceInfoParam;
import com.yf.lib.bluetooth.param.DisplayConfigParam;
import com.yf.lib.bluetooth.param.EnumRangeParam;
import com.yf.lib.bluetooth.param.GestureLightParam;
import com.yf.lib.bluetooth.param.MusicEqParam;
import com.yf.lib.bluetooth.param.NameParam;
import com.yf.lib.bluetooth.param.RawDataIndexedParam;
import com.yf.lib.bluetooth.param.RawDataParam;
import com.yf.lib.bluetooth.param.ScheduleConfig;
import com.yf.lib.bluetooth.param.SetLanguageParam;
import com.yf.lib.bluetooth.param.SoundsVibrationParam;
import com.yf.lib.bluetooth.param.SwitchParam;
import com.yf.lib.bluetooth.param.TaillightParam;
import com.yf.lib.bluetooth.param.TimeRangeParam;
import com.yf.lib.bluetooth.param.ToggleLevelParam;
import com.yf.lib.bluetooth.param.ValueParam;
import com.yf.lib.bluetooth.param.WearModeParam;
import com.yf.lib.bluetooth.param.WeatherParam;
import com.yf.lib.bluetooth.params.BackLightSetting;
import com.yf.lib.bluetooth.params.BandConfig;
import com.yf.lib.bluetooth.params.CorosConfig;
import com.yf.lib.bluetooth.params.DeviceConfig;
import com.yf.lib.bluetooth.params.DualSwitch;
import com.yf.lib.bluetooth.params.EnabledFlag;
import com.yf.lib.bluetooth.params.EqModeParam;
import com.yf.lib.bluetooth.params.ExtendedSwitchPair;
import com.yf.lib.bluetooth.params.FrameData;
import com.yf.lib.bluetooth.params.HandConfig;
import com.yf.lib.bluetooth.params.HelmetConfig;
import com.yf.lib.bluetooth.params.IdParam;
import com.yf.lib.bluetooth.params.NameList;
import com.yf.lib.bluetooth.params.ResourceList;
import com.yf.lib.bluetooth.params.SedentaryConfig;
import com.yf.lib.bluetooth.params.ShortBlock;
import com.yf.lib.bluetooth.params.ShortBlockWrapper;
import com.yf.lib.bluetooth.params.SwitchConfig;
import com.yf.lib.bluetooth.params.WearCommandWrapper;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.transaction.exception.TransactionException;
import com.yf.lib.bluetooth.transaction2.AntControlTransaction;
import com.yf.lib.bluetooth.transaction2.BatteryQuery;
import com.yf.lib.bluetooth.transaction2.CorosWatchInitSystemTransaction;
import com.yf.lib.bluetooth.transaction2.GetDataScreenInfoTransaction;
import com.yf.lib.bluetooth.transaction2.GetDialInfoTransaction;
import com.yf.lib.bluetooth.transaction2.GetEpoInfoTransaction;
import com.yf.lib.bluetooth.transaction2.GetOtaDeviceInfoTransaction;
import com.yf.lib.bluetooth.transaction2.GetPedometerTransaction;
import com.yf.lib.bluetooth.transaction2.HelmetInitSystemTransaction;
import com.yf.lib.bluetooth.transaction2.InitSystemTransaction;
import com.yf.lib.bluetooth.transaction2.PostNotificationTransaction;
import com.yf.lib.bluetooth.transaction2.SendFileTransaction;
import com.yf.lib.bluetooth.transaction2.SimpleTransaction;
import com.yf.lib.bluetooth.transaction2.SyncDataTransaction;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transaction2.TransactionResult;
import com.yf.lib.log.Logger;

import java.util.Arrays;

/**
 * Holds no state except the log tag. Each dispatched command builds its own transaction and
 * listener, so separate calls share nothing through this object. The inner listener classes are
 * non-static, so each instance keeps a reference to the executor that created it.
 */
public class TaskExecutor {

    /**
     * The constructor is package-private, so only classes in the same package can create an
     * executor.
     */
    TaskExecutor() {
    }

    /**
     * Entry point for a single task. Only exceptions thrown while dispatchCommand builds and
     * starts a transaction reach the catch blocks here. Failures reported later through a listener
     * end the task from inside that listener. The task is always told it started, even when it is
     * stopped at once for a missing device.
     */
    void executeTask(DeviceContext context, TransactionContext transactionContext, final YfBtTask task) {
        Logger.info(TAG, " version2  executeTask() will call back {@link this#execute()}");
        // This is called before the null check, so a rejected task still sees onStart and then
        // stop, in that order.
        task.onStart();

        // If either context is missing, no transaction is created and the task ends with
        // errorNoDevice.
        if (transactionContext == null || context == null) {
            task.stop(StopCode.errorNoDevice);
            return;
        }

        // A TransactionException comes mainly from getCommandParam when the request has no
        // parameter, and it becomes errorParam. A parameter of the wrong class raises
        // ClassCastException in the case that reads it, and the generic catch turns that into
        // errorUnknown.
        try {
            dispatchCommand(context, transactionContext, task);
        } catch (TransactionException e) {
            Logger.error(TAG, "error param " + e.getMessage());
            task.stop(StopCode.errorParam);
        } catch (Exception e) {
            Logger.error(TAG, "error " + e.getMessage());
            task.stop(StopCode.errorUnknown);
        }

    }

    /**
     * Picks the work for the task's command type. In almost every case the method returns right
     * after start, and the result arrives later on the listener. The transaction is attached to
     * transactionContext and then started. Either TaskExecutor listener forwards progress to the
     * task and ends it once.
     */
    private void dispatchCommand(DeviceContext context, TransactionContext transactionContext, YfBtTask task) throws TransactionException {
        // Records the command type before branching, so the log shows which case ran even if
        // building the transaction throws.
        Logger.infoAndRecord(TAG, " version2  execute --------> cmd  = " + task.getRequest().getCommandType());
        switch (task.getRequest().getCommandType()) {
            //版本升级数据
            case sendFirmware: {
                // The firmware image comes as a BlockDataParam. DataSyncTask receives both
                // contexts and the task, so it reports the outcome itself and nothing here waits
                // for it.
                BlockDataParam blockDataParam = getCommandParam(task);
                DataSyncTask dataSyncTask = new DataSyncTask();
                dataSyncTask.start3(context, transactionContext, task, blockDataParam);
            }
            break;
            case sendFirmwareCoros: {
                // This firmware path goes through OtaTask.start4 instead of DataSyncTask. It gets
                // the same contexts, task and block parameter.
                BlockDataParam blockDataParam = getCommandParam(task);
                OtaTask otaTask = new OtaTask();
                otaTask.start4(context, transactionContext, task, blockDataParam);
            }
            break;

            case getOTAInfo:
                // No request parameter is read. On success, the ResourceList the transaction
                // parsed is passed to the task unchanged.
                new GetOtaDeviceInfoTransaction().attach(transactionContext)
                        .setListener(new SimpleResultCallback<ResourceList>(task) {
                            @Override
                            protected void onSuccess(ResourceList result) {
                                task.onStop(StopCode.success, result);
                            }
                        }).start();
                break;
            case sendEpoData: {
                // The EPO payload and its extra value both come from one RawDataParam and are sent
                // as a file transaction. SimpleCallback reports only whether the transfer
                // succeeded.
                RawDataParam dataParam = getCommandParam(task);
                SendFileTransaction.createEpoTransaction(dataParam.getData(), 0, dataParam.getExtra())
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
            }
            break;

            case sendAlarm: {
                // The parameter is cast inline to AlarmParam. A request holding another type fails
                // here with ClassCastException, before any transaction exists.
                SimpleTransaction.createAlarmSimple((AlarmParam) getCommandParam(task))
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task))
                        .start();
                break;
            }

            case sendAlarmCoros: {
                // This reads the same AlarmParam type as sendAlarm, but the frame is built with
                // createAlarmSetting instead of createAlarmSimple. The parameter is logged before
                // sending.
                AlarmParam alarmParam = getCommandParam(task);
                Logger.warnAndRecord(TAG, " Send coros alarm content  = " + alarmParam);
                SimpleTransaction.createAlarmSetting(alarmParam)
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();

            }
            break;

            //发送电子名片数据
            case sendMyCard: {
                RawDataParam dataParam = getCommandParam(task);
                // The card bytes go out as a file transaction. SimpleCallback ends the task with
                // success and no data.
                SendFileTransaction.createMyCardTransaction(dataParam.getData(), 0).attach(transactionContext).setListener(new SimpleCallback(task)).start();
            }
            break;

            //发送表盘数据
            case sendWatchFace: {
                // The indexed raw data is handed to WatchFaceHelper, which runs the transfer and
                // ends the task itself.
                RawDataIndexedParam usedParam = getCommandParam(task);
                new WatchFaceHelper(context, transactionContext, task, usedParam).sendWatchFile();
            }
            break;

            case getWatchFaceList:
                Logger.info(TAG, " Running  getWatchFaceList transaction");
                // The dial list is read without a request parameter. On success the names are
                // logged and the NameList is passed to the task as the result.
                new GetDialInfoTransaction().attach(transactionContext)
                        .setListener(new SimpleResultCallback<NameList>(task) {
                            @Override
                            protected void onSuccess(NameList result) {
                                Logger.info(TAG, " onSuccess() and result = " + Arrays.toString(result.getNames()));
                                task.onStop(StopCode.success, result);
                            }
                        }).start();
                break;
            //发送用户信息给设备端
            case sendUserInfo: {
                // The DisplayConfigParam is turned into a user info frame. The task ends with no
                // result data.
                DisplayConfigParam param = getCommandParam(task);
                SimpleTransaction.createUserInfo(param)
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
            }
            break;

            case configDevice: {
                // The device's feature set is checked before the configuration is sent.
                ConfigParam param = getCommandParam(task);
                // When the device does not report SettingLengthUnitSystem, setLengthUnitSystem is
                // called on the object getCommandParam returned, forcing metric before
                // InitSystemTransaction receives it. Devices that have the feature get the
                // caller's unit system as given.
                if (!context.supportsFunction(DeviceFeature.SettingLengthUnitSystem)) {
                    param.setLengthUnitSystem(LengthUnitSystem.metricSystem);
                }
                // The success result is the BandConfig InitSystemTransaction parsed; a different
                // result type throws ClassCastException inside the listener, not inside the try
                // block in executeTask.
                new InitSystemTransaction(param)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                // The result is cast to BandConfig and passed to the task.
                                BandConfig deviceConfig = (BandConfig) result;
                                task.onStop(StopCode.success, deviceConfig);
                            }
                        })
                        .setName("configDevice")
                        .attach(transactionContext)
                        .start();
            }
            break;

            case configDeviceCorosWatch: {
                // getSoftwareVersion is called and its return value is not used.
                context.getSoftwareVersion();
                ConfigParam param = getCommandParam(task);
                Logger.debug(TAG, "configDeviceCorosWatch param:" + param);
                // Runs the watch-specific init transaction with the request's ConfigParam. Unlike
                // configDevice, the length unit is not adjusted for device features.
                new CorosWatchInitSystemTransaction(param).attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                // The success data must be a CorosConfig. It is logged in full and
                                // then passed to the task.
                                CorosConfig deviceConfig = (CorosConfig) result;
                                Logger.infoAndRecord(TAG, " 解析完成设备端的所有初始化数据 = :" + deviceConfig);
                                task.onStop(StopCode.success, deviceConfig);
                            }
                        })
                        .start();
            }
            break;

            case configDeviceHelmet: {
                context.getSoftwareVersion();
                ConfigParam param = getCommandParam(task);
                Logger.infoAndRecord(TAG, " -----> 初始化头盔设备，参数  param:" + param);
                // This uses the helmet init transaction, and its success data must be a
                // HelmetConfig.
                new HelmetInitSystemTransaction(param).attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                HelmetConfig deviceConfig = (HelmetConfig) result;
                                Logger.infoAndRecord(TAG, " 初始化头盔完毕，各项设置 result:" + deviceConfig);
                                task.onStop(StopCode.success, deviceConfig);
                            }
                        }).start();
            }
            break;


            //获取设备epo数据
            case getEpoInfo:
                // On success, the ShortBlock's single value and its value array are logged, and
                // the block is passed to the task.
                new GetEpoInfoTransaction().attach(transactionContext)
                        .setListener(new SimpleResultCallback<ShortBlock>(task) {
                            @Override
                            protected void onSuccess(ShortBlock result) {
                                Logger.info(TAG, " onSuccess() and gpsHour:" + result.getValue() + ",crcList" + Arrays.toString(result.getValues()));
                                task.onStop(StopCode.success, result);
                            }
                        }).start();
                break;


            //获取运动数据--原始包
            case getSportOriginal: {
                // Reading raw sport data is handed to GetOriginalDataHelper, which owns the
                // transaction and ends the task.
                new GetOriginalDataHelper().getOriginalData(context, transactionContext, task);
            }
            break;

            // 获取运动数据--GPS
            case getSportGPS: {
                // GPS sport data is read through GetGpsDataHelper in the same way.
                new GetGpsDataHelper().getGpsData(context, transactionContext, task);
            }

            break;

            //获取总计步数据
            case getSportSum:
                // The pedometer totals come back as a DeviceConfig, which is passed to the task
                // unchanged.
                new GetPedometerTransaction().attach(transactionContext)
                        .setListener(new SimpleResultCallback<DeviceConfig>(task) {
                            @Override
                            protected void onSuccess(DeviceConfig result) {
                                task.onStop(StopCode.success, result);
                            }
                        }).start();
                break;

            //获取设备日志
            case getDeviceLog: {
                // A one-element array is used so the anonymous listener can update a captured
                // local. It holds the largest sum reported by onProgress.
                final long[] progress = new long[1];
                // This is the only case here with an inline TransactionListener. It has to keep
                // progress and return the frame data even when the transfer fails.
                SyncDataTransaction.createDeviceLog()
                        .attach(transactionContext)
                        .setListener(new TransactionListener() {
                            @Override
                            public void onStart() {
                                // task.onStart was already called in executeTask, so the task gets
                                // onStart again when this transaction starts.
                                task.onStart();
                            }

                            @Override
                            public void onProgress(long sum, long total) {
                                // Only a larger sum replaces the stored value. For example,
                                // reports of 100, 250, then 200 leave 250.
                                if (progress[0] < sum) progress[0] = sum;
                                task.onProgress(sum, total);
                            }

                            @Override
                            public void onResult(TransactionResult code, Object data) {
                                // When data is not null it must be a byte array, or the cast
                                // throws inside the listener.
                                byte[] frame = (data != null) ? (byte[]) data : null;
                                StopCode code2;
                                // This mapping differs from the shared callbacks. runningTraining
                                // and ridingMode get their own stop codes, and every other result,
                                // including batteryLower, is reported as errorBusy.
                                switch (code) {
                                    case errorCancel:
                                        code2 = StopCode.errorCancel;
                                        break;
                                    case success:
                                        code2 = StopCode.success;
                                        break;
                                    case errorTimeout:
                                        code2 = StopCode.errorTimeout;
                                        break;
                                    case runningTraining:
                                        code2 = StopCode.runningTraining;
                                        break;
                                    case ridingMode:
                                        code2 = StopCode.ridingMode;
                                        break;
                                    default:
                                        code2 = StopCode.errorBusy;
                                        break;
                                }
                                // onStop is called for failures too. The caller always gets a
                                // FrameData with the mapped code, whatever bytes arrived, and the
                                // highest progress seen. A progress above Integer.MAX_VALUE is
                                // truncated by the int cast.
                                task.onStop(code2, new FrameData(code2, frame, (int) progress[0]));
                            }
                        })
                        .start();
            }
            break;

            case toCameraView:
                // Switches the device display with createModeOne. toVideoView uses createModeTwo,
                // and toDialView and exitCameraMode both use createModeZero.
                SimpleTransaction.createModeOne()
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
                break;

            case toVideoView:
                SimpleTransaction.createModeTwo()
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
                break;


            case toDialView:
                SimpleTransaction.createModeZero()
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
                break;

            //进入DFU模式
            case toDfuMode:
                // No transaction is built. The task ends at once with errorUnsupportedCmd.
                task.stop(StopCode.errorUnsupportedCmd);
                break;

            //发送天气信息
            case sendWeather: {
                // The whole WeatherParam is passed to createCityName after it is logged.
                WeatherParam param = getCommandParam(task);
                Logger.infoAndRecord(TAG, " 发送天气信息内容 = " + param);
                SimpleTransaction.createCityName(param)
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
            }
            break;

            //发送天气24H数据
            case sendWeather24H: {
                Logger.info(TAG, " execute() sendWeatherInfo24H");
                // The 24-hour forecast comes as RawDataParam bytes and is sent as a file
                // transaction, not a single frame.
                RawDataParam param = getCommandParam(task);
                Logger.info(TAG, " version2  param content = " + param);
                SendFileTransaction.createWeatherTransaction(param.getData(), 0).attach(transactionContext).setListener(new SimpleCallback(task)).start();
            }

            break;

            //发送天气三日信息
            case sendWeather3Day: {
                RawDataParam param = getCommandParam(task);
                // The three-day forecast uses the same RawDataParam type as sendWeather24H but
                // goes out as one raw-data frame through SimpleTransaction.
                SimpleTransaction.createRawData(param)
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
            }
            break;

            //同步时间
            case syncTime: {
                // Time sync is sent through createHandSetting with a ToggleLevelParam.
                ToggleLevelParam togglePriority = getCommandParam(task);
                Logger.infoAndRecord(TAG, "Will sync time ,param  = " + togglePriority);
                // A null parameter is replaced by ToggleLevelParam(false, 0) before
                // createHandSetting is called.
                SimpleTransaction.createHandSetting(togglePriority == null ? new ToggleLevelParam(false, 0) : togglePriority)
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
            }
            break;

            //上传GPS数据
            case sendGpsLocation:
                // getCommandParam's type is inferred from the createGpsLocation parameter, so a
                // parameter of the wrong class fails with ClassCastException.
                SimpleTransaction.createGpsLocation(getCommandParam(task))
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
                break;

            //设置手势亮屏
            case setGestureLight: {
                // Declared final so the success listener can read it after the transaction
                // finishes.
                final GestureLightParam gestureLight = getCommandParam(task);
                Logger.infoAndRecord(TAG, "设置手势亮屏内容 = " + gestureLight);
                // Only the enabled flag goes to the device.
                SimpleTransaction.createFlag128(gestureLight.isEnabled())
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                DualSwitch dualSwitch = new DualSwitch();
                                // On success the DualSwitch is built from the request, not from
                                // the transaction's data. The enhanced flag becomes the second
                                // flag and enabled becomes the first.
                                dualSwitch.setSecondFlag(gestureLight.isEnhanced()).setFirstFlag(gestureLight.isEnabled());
                                task.onStop(StopCode.success, dualSwitch);
                            }
                        }).start();
            }
            break;

            case setSportSum:
                // The parameter type is inferred from createSportSum's argument. The task ends
                // with no result data.
                SimpleTransaction.createSportSum(getCommandParam(task))
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
                break;

            //设置勿扰
            case setAntiDisturb: {
                // Declared final because the listener builds its result from it.
                final TimeRangeParam timeRange = getCommandParam(task);
                // The whole time range is sent. The next two anti-disturb cases instead pass
                // isEnabled separately along with the range.
                SimpleTransaction.createAntiDisturb(timeRange)
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                // The result echoes the request's enabled flag and time range. The
                                // transaction's own data is not read.
                                ExtendedSwitchPair config = new ExtendedSwitchPair();
                                config.setEnabled(timeRange.isEnabled()).setTimeRange(timeRange);
                                task.onStop(StopCode.success, config);
                            }
                        }).start();
            }
            break;

            //设置勿扰
            case setGenerationAntiDisturb: {
                final TimeRangeParam timeRange = getCommandParam(task);
                // This builds the same ExtendedSwitchPair result as setAntiDisturb. Only the frame
                // builder, createGenerationAntiDisturb, is different.
                SimpleTransaction.createGenerationAntiDisturb(timeRange.isEnabled(), timeRange)
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                ExtendedSwitchPair config = new ExtendedSwitchPair();
                                config.setEnabled(timeRange.isEnabled()).setTimeRange(timeRange);
                                task.onStop(StopCode.success, config);
                            }
                        }).start();
            }
            break;

            //for coros
            case setCorosAntiDisturb: {
                final TimeRangeParam timeRange = getCommandParam(task);
                // createCorosAntiDisturb takes the same arguments as the generation variant, and
                // the result is echoed the same way.
                SimpleTransaction.createCorosAntiDisturb(timeRange.isEnabled(), timeRange)
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                ExtendedSwitchPair config = new ExtendedSwitchPair();
                                config.setEnabled(timeRange.isEnabled()).setTimeRange(timeRange);
                                task.onStop(StopCode.success, config);
                            }
                        }).start();
            }
            break;


            //设置背光
            case setBackLight: {
                final BackLightParam backLight = getCommandParam(task);
                // The backlight value from the request is sent. On success it is wrapped in a
                // BackLightSetting as the result.
                SimpleTransaction.createBacklightMode(backLight.getBackLight())
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                task.onStop(StopCode.success, new BackLightSetting(backLight.getBackLight()));
                            }
                        }).start();
            }
            break;

            //设置尾灯模式
            case setTaillight: {
                final TaillightParam taillight = getCommandParam(task);
                Logger.infoAndRecord(TAG, " 设置尾灯模式内容 = " + taillight);
                // The taillight state is sent after logging. The same state is returned inside a
                // SwitchConfig.
                SimpleTransaction.createTaillightMode(taillight.getState())
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                task.onStop(StopCode.success, new SwitchConfig(taillight.getState()));
                            }
                        }).start();
            }
            break;

            //获取充电状态
            case getChargingState: {
                Logger.info(TAG, " Start get charging state  ");
                // The charging state query uses a ResultCallback whose onSuccess logs the result
                // and stops the task with success only. The state itself is not given to the task.
                SimpleTransaction.createGetChargingState()
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                Logger.warn(TAG, "Get charging state success ,result =  " + result);
                                task.stop(StopCode.success);
                            }
                        }).start();
            }
            break;

            //设置音乐均衡器
            case setMusicEq: {
                final MusicEqParam musicEq = getCommandParam(task);
                Logger.infoAndRecord(TAG, "Will save music eq  = " + musicEq);
                // The EQ value is sent. On success it is returned as an EqModeParam.
                SimpleTransaction.createMusicEq(musicEq.getMusicEq())
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                task.onStop(StopCode.success, new EqModeParam(musicEq.getMusicEq()));
                            }

                            // The empty override keeps the inherited no-op onStart.
                            @Override
                            public void onStart() {

                            }
                        }).start();

            }
            break;

            case antControl: {
                final AntControlParam antControlParam = getCommandParam(task);
                Logger.infoAndRecord(TAG, "Ant control param = " + antControlParam);

                // The transaction is kept in a local so it can be registered as cancellable before
                // it starts.
                AntControlTransaction ts = new AntControlTransaction(antControlParam);
                ts.attach(transactionContext);
                TransactionListener listener;
                // Sub-commands 0x00 and 0x03 expect data back and must get a DeviceStatus. Every
                // other sub-command only reports success or failure through SimpleCallback.
                if (antControlParam.getSubCmd() == 0x00 || antControlParam.getSubCmd() == 0x03) {
                    listener = new ResultCallback(task) {
                        @Override
                        void onSuccess(Object result) {
                            // If the success data is not a DeviceStatus, this cast throws inside
                            // the listener.
                            DeviceStatus deviceStatus = (DeviceStatus) result;
                            task.onStop(StopCode.success, deviceStatus);
                        }
                    };
                } else {
                    listener = new SimpleCallback(task);
                }
                // This runs before start, so the task can cancel the transaction from the moment
                // it begins.
                task.setCancellable(ts);
                ts.setListener(listener).start();
            }
            break;

            case setMessageLight: {
                final SwitchParam switchParam = getCommandParam(task);
                // Toggles a device flag with createFlag129. SwitchResultCallback echoes the
                // request's enabled value as an EnabledFlag on success.
                SimpleTransaction.createFlag129(switchParam.isEnabled())
                        .attach(transactionContext).setListener(new SwitchResultCallback(task, switchParam)).start();
            }
            break;


            case setHeartRate:
                // Rejected right away with errorUnsupportedCmd. setAutoHeartRate below is the
                // heart rate case that sends a frame.
                task.stop(StopCode.errorUnsupportedCmd);
                break;

            case setAutoHeartRate: {
                final SwitchParam switchParam = getCommandParam(task);
                // The automatic heart rate switch follows the same send-and-echo pattern as the
                // other SwitchParam cases.
                SimpleTransaction.createAutoHeartRate(switchParam.isEnabled())
                        .attach(transactionContext).setListener(new SwitchResultCallback(task, switchParam)).start();
            }
            break;

            //设置防丢器开关
            case setAntiLost: {
                final SwitchParam switchParam = getCommandParam(task);
                // The anti-lost switch uses createFlag130. The request's enabled value is returned
                // on success.
                SimpleTransaction.createFlag130(switchParam.isEnabled())
                        .attach(transactionContext)
                        .setListener(new SwitchResultCallback(task, switchParam)).start();
            }
            break;

            //设置震动开关
            case setVibrate: {
                final SwitchParam switchParam = getCommandParam(task);
                // The vibration switch uses createFlag136 and is reported through
                // SwitchResultCallback.
                SimpleTransaction.createFlag136(switchParam.isEnabled())
                        .attach(transactionContext)
                        .setListener(new SwitchResultCallback(task, switchParam)).start();

            }
            break;

            //骑行轨迹开关
            case setRidingTrack: {
                final SwitchParam switchParam = getCommandParam(task);
                // The riding track switch uses createFlag117. setRunningTrack below uses
                // createFlag141 the same way.
                SimpleTransaction.createFlag117(switchParam.isEnabled()).attach(transactionContext).setListener(new SwitchResultCallback(task, switchParam)).start();
            }

            break;

            //跑步轨迹开关
            case setRunningTrack: {
                final SwitchParam param = getCommandParam(task);
                SimpleTransaction.createFlag141(param.isEnabled()).attach(transactionContext).setListener(new SwitchResultCallback(task, param)).start();
            }
            break;

            //设置自动传输配置
            case setAutoSyncSwitch: {
                final SwitchParam switchParam = getCommandParam(task);
                // The auto-sync switch uses createFlag152. The EnabledFlag result comes from the
                // request, not from the device.
                SimpleTransaction.createFlag152(switchParam.isEnabled())
                        .attach(transactionContext)
                        .setListener(new SwitchResultCallback(task, switchParam)).start();
            }
            break;

            //设置强光定时
            case setHighLight: {
                final TimeRangeParam timeRange = getCommandParam(task);
                // The enabled flag and time range go through createFlag142. The result is the same
                // ExtendedSwitchPair echo as the anti-disturb cases.
                SimpleTransaction.createFlag142(timeRange.isEnabled(), timeRange)
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                ExtendedSwitchPair config = new ExtendedSwitchPair();
                                config.setEnabled(timeRange.isEnabled()).setTimeRange(timeRange);
                                task.onStop(StopCode.success, config);
                            }
                        }).start();
            }
            break;

            //设置久坐配置
            case setSedentaryRemind: {
                // Declared final because every field of the result is copied from it after the
                // transaction succeeds.
                final ScheduleConfig scheduleConfig = getCommandParam(task);

                SimpleTransaction.createSedentaryRemind(scheduleConfig)
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                // The SedentaryConfig copies the step, duration, sedentary
                                // threshold and interval values, the enabled flag, and the
                                // ScheduleConfig itself as the time range.
                                SedentaryConfig config = new SedentaryConfig();
                                config.setStepThreshold(scheduleConfig.getStepThreshold())
                                        .setDurationThreshold(scheduleConfig.getDurationThreshold())
                                        .setSedentaryThreshold(scheduleConfig.getSedentaryThreshold())
                                        .setSedentaryInterval(scheduleConfig.getSedentaryInterval());
                                config.setEnabled(scheduleConfig.isEnabled());
                                config.setTimeRange(scheduleConfig);
                                task.onStop(StopCode.success, config);
                            }
                        })
                        .start();
            }
            break;

            case fixFont: {
                EnumRangeParam param = getCommandParam(task);
                // Font fixing is handed to DialController with the EnumRangeParam. The controller
                // ends the task.
                new DialController(context, transactionContext, task, param).start();
            }
            break;

            //退出拍照模式
            case exitCameraMode:
                // This sends the same createModeZero frame as toDialView.
                SimpleTransaction.createModeZero()
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
                break;

            //重启
            case restart: {
                // Restart sends createReset132. The task ends with success and no data once the
                // transaction reports success.
                SimpleTransaction.createReset132()
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
            }
            break;

            case reset:
                // reset sends createStopMode, which is a different frame from the restart case
                // above.
                SimpleTransaction.createStopMode().attach(transactionContext).setListener(new SimpleCallback(task)).start();
                break;


            case resetCorosWatch: {
                // This sends createModeOn133. unBindM1 below sends createModeOff133.
                SimpleTransaction.createModeOn133()
                        .attach(transactionContext)
                        .setListener(new SimpleCallback(task)).start();
            }
            break;

            case sendMusicInfo: {
                // The music info is sent as a DeviceInfoParam through createDeviceInfo.
                DeviceInfoParam param = getCommandParam(task);
                SimpleTransaction.createDeviceInfo(param).attach(transactionContext).setListener(new SimpleCallback(task)).start();
            }

            break;

            //开启关闭天气
            case switchWeather: {
                final SwitchParam switchParam = getCommandParam(task);
                // The weather switch uses createFlag137 and follows the usual SwitchParam echo.
                SimpleTransaction.createFlag137(switchParam.isEnabled())
                        .attach(transactionContext)
                        .setListener(new SwitchResultCallback(task, switchParam)).start();
            }
            break;

            //设置表盘颜色
            case setDeviceColor: {
                final DeviceColorParam colorParam = getCommandParam(task);
                // The color value is sent. On success it is returned wrapped in a
                // ShortBlockWrapper.
                SimpleTransaction.createDeviceColor(colorParam.getDeviceColor())
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                task.onStop(StopCode.success, new ShortBlockWrapper(colorParam.getDeviceColor()));
                            }
                        }).start();

            }
            break;

            //夜间设置
            case setNightTime: {
                final TimeRangeParam timeRange = getCommandParam(task);
                // Night time takes the enabled flag plus the range, and the result echoes both in
                // an ExtendedSwitchPair.
                SimpleTransaction.createNightTime(timeRange.isEnabled(), timeRange)
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                ExtendedSwitchPair config = new ExtendedSwitchPair();
                                config.setEnabled(timeRange.isEnabled()).setTimeRange(timeRange);
                                task.onStop(StopCode.success, config);
                            }
                        }).start();
            }
            break;

            case setWearMode: {
                final WearModeParam wearModeParam = getCommandParam(task);
                Logger.infoAndRecord(TAG, " 设置佩戴模式 = " + wearModeParam);
                // The wear mode is sent after logging. The same value comes back as a HandConfig.
                SimpleTransaction.createWearHand(wearModeParam.getWearMode())
                        .attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                task.onStop(StopCode.success, new HandConfig(wearModeParam.getWearMode()));
                            }
                        }).start();

            }
            break;

            case setSmbMac: {
                final NameParam param = getCommandParam(task);
                // BluetoothAdapter.checkBluetoothAddress accepts only the form of six
                // colon-separated pairs of uppercase hex digits, 17 characters long. Lowercase hex
                // fails the check.
                boolean correctMac = BluetoothAdapter.checkBluetoothAddress(param.getName());
                if (!correctMac) {
                    // An invalid address ends the task with errorParam, and no transaction is
                    // created.
                    task.stop(StopCode.errorParam);
                    // return exits dispatchCommand. Nothing follows the switch, so this has the
                    // same effect as break.
                    return;
                }
                SimpleTransaction.createMacAddress(param.getName()).attach(transactionContext).setListener(new SimpleCallback(task)).start();
            }
            break;

            case onRefreshIncomingCall: {
                // setListener is called twice on the same transaction. The ResultCallback given
                // last ends the task with success and no data.
                SimpleTransaction.createPhoneCall(getCommandParam(task)).attach(transactionContext).setListener(new SimpleCallback(task)).setListener(new ResultCallback(task) {
                    @Override
                    void onSuccess(Object result) {
                        task.stop(StopCode.success);
                    }
                }).start();
            }
            break;

            case setSoundsVibration: {
                final SoundsVibrationParam param = getCommandParam(task);
                SimpleTransaction.createSoundsVibration(param).attach(transactionContext)
                        .setListener(new ResultCallback(task) {
                            @Override
                            void onSuccess(Object result) {
                                // The result type is the SoundsVibrationParam from the params
                                // package, not the imported param one. It is named in full so the
                                // two classes do not clash.
                                task.onStop(StopCode.success, new com.yf.lib.bluetooth.params.SoundsVibrationParam(param.getType(), param.getSoundsLevel(), param.getVibrationLevel()));
                            }
                        }).start();
            }
            break;

            //获取电量
            case getBatteryPower: {
                // BatteryQuery is built from the DeviceContext, is never attached to the
                // transactionContext, and is started by queryBattery instead of start.
                new BatteryQuery(context).setListener(new BatteryResultCallback(task, new ValueParam()) {
                    @Override
                    void onSuccess(Object result) {
                        Logger.infoAndRecord(TAG, "Read battery power call back success, result  = " + result);
                        // This override replaces BatteryResultCallback's onSuccess, so the empty
                        // ValueParam passed above is not read. The success data must be an
                        // Integer.
                        task.onStop(StopCode.success, new IdParam(((Integer) result).intValue()));
                    }
                }).queryBattery();
            }
            break;

            //子表盘设置
            case setDataScreen: {
                final ArrayParam param = getCommandParam(task);
                // The ArrayParam is sent through createHrZones159. The task ends with success and
                // no data.
                SimpleTransaction.createHrZones159(param).attach(transactionContext).setListener(new ResultCallback(task) {
                    @Override
                    void onSuccess(Object result) {
                        task.stop(StopCode.success);
                    }
                }).start();
            }
            break;
            case getDataScreen: {
                final ValueParam param = getCommandParam(task);
                // The request's value chooses the screen index. setScreenIndex is applied before
                // attach, and the ArrayParam read back is the result.
                new GetDataScreenInfoTransaction().setScreenIndex(param.getValue()).attach(transactionContext)
                        .setListener(new SimpleResultCallback<ArrayParam>(task) {
                            @Override
                            protected void onSuccess(ArrayParam result) {
                                task.onStop(StopCode.success, result);
                            }
                        }).start();
            }
            break;

            //设置声音调节大小
            case helmetSpeaker: {
                final ValueParam param = getCommandParam(task);
                Logger.infoAndRecord(TAG, "Will set helmet speaker value  = " + param);
                // The speaker level is sent as a raw level. On success it is returned as an
                // IdParam.
                SimpleTransaction.createRawLevel160(param.getValue()).attach(transactionContext).setListener(new ResultCallback(task) {
                    @Override
                    void onSuccess(Object result) {
                        task.onStop(StopCode.success, new IdParam(param.getValue()));
                    }

                    // The empty override keeps the inherited no-op onStart.
                    @Override
                    public void onStart() {

                    }
                }).start();
            }
            break;

            case setLanguage: {
                // Declared final because the success listener returns its language value.
                final SetLanguageParam paramSetLanguage = getCommandParam(task);
                Logger.debug(TAG, "Start set language    paramSetLanguage = " + paramSetLanguage);
                // The language value is sent through createLanguage and echoed back in a
                // WearCommandWrapper.
                SimpleTransaction.createLanguage(paramSetLanguage.getLanguage()).attach(transactionContext).setListener(new ResultCallback(task) {
                    @Override
                    void onSuccess(Object result) {
                        task.onStop(StopCode.success, new WearCommandWrapper(paramSetLanguage.getLanguage()));
                    }
                }).start();
            }
            break;

            case postNotification: {
                RawDataParam param = getCommandParam(task);
                // The notification payload goes to PostNotificationTransaction as RawDataParam.
                // The task gets only the stop code.
                new PostNotificationTransaction(param).attach(transactionContext).setListener(new SimpleCallback(task)).start();
            }
            break;

            case setAutoLockScreen: {
                final SwitchParam param = getCommandParam(task);
                // The auto lock switch uses createFlag164 and is reported through
                // SwitchResultCallback.
                SimpleTransaction.createFlag164(param.isEnabled()).attach(transactionContext).setListener(new SwitchResultCallback(task, param)).start();
            }
            break;

            case unBindM1: {
                // Unbinding sends createModeOff133 and reads no parameter.
                SimpleTransaction.createModeOff133().attach(transactionContext).setListener(new SimpleCallback(task)).start();
            }
            break;

            case setStartEngine: {
                final SwitchParam param = getCommandParam(task);
                // The engine start switch echoes the request's enabled flag on success.
                SimpleTransaction.createSetStartEngine(param.isEnabled()).attach(transactionContext).setListener(new SwitchResultCallback(task, param)).start();
            }
            break;

            case setFindCar: {
                final SwitchParam param = getCommandParam(task);
                // The find car switch is handled the same way, through createFindCar.
                SimpleTransaction.createFindCar(param.isEnabled()).attach(transactionContext).setListener(new SwitchResultCallback(task, param)).start();
            }
            break;

            case exitFindPhone: {
                // Exiting find phone reads no parameter, and the task ends with no data.
                SimpleTransaction.createExitFindPhone2().attach(transactionContext).setListener(new SimpleCallback(task)).start();
            }
            break;

            //设置找到
            case setFindBand: {
                final SwitchParam param = getCommandParam(task);
                // The find band switch uses createSetFindBand with the request's enabled value.
                SimpleTransaction.createSetFindBand(param.isEnabled()).attach(transactionContext).setListener(new SwitchResultCallback(task, param)).start();
            }
            break;

            //设置静音
            case silentswitch: {
                final SwitchParam param = getCommandParam(task);
                // The silent switch is sent through createSilentSwitch and echoed as an
                // EnabledFlag.
                SimpleTransaction.createSilentSwitch(param.isEnabled()).attach(transactionContext).setListener(new SwitchResultCallback(task, param)).start();
            }
            break;

            default:
                // Any command type not matched above ends at once with errorUnsupportedCmd.
                task.stop(StopCode.errorUnsupportedCmd);
                break;
        }
    }

    // Throws when the task carries no parameter.
    static <T extends Device> T getCommandParam(YfBtTask task) throws TransactionException {
        // T is inferred from the caller's target type, and the cast is unchecked. A parameter of
        // the wrong class is not caught here but at the caller's assignment. For example, a
        // WeatherParam read into an AlarmParam throws ClassCastException in dispatchCommand, and
        // executeTask reports that as errorUnknown.
        Device param = task.getRequest().getDevice();
        if (param == null) {
            // executeTask maps this exception to errorParam.
            throw new TransactionException();
        }

        return (T) param;
    }

    /**
     * The success result is an IdParam built from the ValueParam given at construction, not from
     * the transaction's data. getBatteryPower overrides onSuccess to use the Integer the query
     * returns instead.
     */
    class BatteryResultCallback extends ResultCallback {
        private ValueParam param;

        BatteryResultCallback(YfBtTask task, ValueParam param) {
            super(task);
            this.param = param;
        }

        @Override
        void onSuccess(Object result) {
            task.onStop(StopCode.success, new IdParam(param.getValue()));
        }
    }

    /**
     * This listener passes typed success data to onSuccess. Unlike ResultCallback and
     * SimpleCallback, it maps batteryLower to its own stop code.
     */
    abstract class SimpleResultCallback<T> implements TransactionListener {
        private final YfBtTask task;

        SimpleResultCallback(@NonNull YfBtTask task) {
            this.task = task;
        }

        /**
         * The empty onStart is intended, because executeTask has already started the task.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long sum, long total) {
            // Progress goes straight to the task.
            task.onProgress(sum, total);
        }

        @Override
        public void onResult(TransactionResult resultCode, Object data) {
            // Because of erasure, this cast is not checked at run time. A mismatched type throws
            // ClassCastException when the subclass's onSuccess is called.
            @SuppressWarnings("unchecked")
            T result = (T) data;
            Logger.info(TAG, " SimpleResultCallback3  stopCode = " + resultCode.name());
            // Failure codes end the task without data. For example, errorTimeout becomes
            // StopCode.errorTimeout, and any code not listed, such as ridingMode, becomes
            // errorUnknown.
            switch (resultCode) {
                case errorCancel:
                    task.stop(StopCode.errorCancel);
                    break;
                case success:
                    onSuccess(result);
                    break;
                case errorTimeout:
                    task.stop(StopCode.errorTimeout);
                    break;
                case errorBusy:
                    task.stop(StopCode.errorBusy);
                    break;
                case batteryLower:
                    task.stop(StopCode.batteryLower);
                    break;
                default:
                    task.stop(StopCode.errorUnknown);
                    break;
            }
        }

        /**
         * Subclasses must end the task, normally with task.onStop and the success data.
         */
        protected abstract void onSuccess(T result);
    }

    /**
     * Base class for listeners whose success handling builds the result from the request or
     * ignores the data. The task field is protected so anonymous and named subclasses can end it
     * from onSuccess.
     */
    abstract class ResultCallback implements TransactionListener {
        protected YfBtTask task;

        ResultCallback(YfBtTask task) {
            this.task = task;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long sum, long total) {
            // Progress goes straight to the task.
            task.onProgress(sum, total);
        }

        @Override
        public void onResult(TransactionResult code, Object result) {
            Logger.info(TAG, " ResultCallback1 stopCode = " + code.name());
            // Only errorCancel, errorTimeout and errorBusy keep their own codes. batteryLower
            // falls to default here and is reported as errorUnknown, unlike in
            // SimpleResultCallback.
            switch (code) {
                case errorCancel:
                    task.stop(StopCode.errorCancel);
                    break;
                case success:
                    onSuccess(result);
                    break;
                case errorTimeout:
                    task.stop(StopCode.errorTimeout);
                    break;
                case errorBusy:
                    task.stop(StopCode.errorBusy);
                    break;
                default:
                    task.stop(StopCode.errorUnknown);
                    break;
            }
        }

        /**
         * Receives the raw success data. Subclasses cast it when they need it.
         */
        abstract void onSuccess(Object result);
    }

    /**
     * Ends the task with an EnabledFlag copied from the SwitchParam that was sent. Every
     * switch-style case above shares this class.
     */
    private class SwitchResultCallback extends ResultCallback {
        private SwitchParam param;

        SwitchResultCallback(YfBtTask task, SwitchParam param) {
            super(task);
            this.param = param;
        }

        @Override
        void onSuccess(Object result) {
            // The device's success data is not read. The result reflects what was sent.
            task.onStop(StopCode.success, new EnabledFlag(param.isEnabled()));
        }
    }

    /**
     * For commands with no result data. Success ends the task with task.stop(success), and any
     * data the transaction returns is discarded.
     */
    private class SimpleCallback implements TransactionListener {
        private final YfBtTask task;

        private SimpleCallback(@NonNull YfBtTask task) {
            this.task = task;
        }

        /**
         * The empty onStart is intended, because executeTask has already started the task.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long sum, long total) {
            // Progress goes straight to the task.
            task.onProgress(sum, total);
        }

        @Override
        public void onResult(TransactionResult resultCode, Object result) {
            Logger.info(TAG, " SimpleCallback2  stopCode = " + resultCode.name());
            // Uses the same mapping as ResultCallback. batteryLower and other unlisted codes end
            // as errorUnknown.
            switch (resultCode) {
                case errorCancel:
                    task.stop(StopCode.errorCancel);
                    break;
                case success:
                    task.stop(StopCode.success);
                    break;
                case errorTimeout:
                    task.stop(StopCode.errorTimeout);
                    break;
                case errorBusy:
                    task.stop(StopCode.errorBusy);
                    break;
                default:
                    task.stop(StopCode.errorUnknown);
                    break;
            }
        }
    }

    /**
     * Log tag shared by the executor and all of its inner listeners.
     */
    private static final String TAG = "TaskExecutor";
}
