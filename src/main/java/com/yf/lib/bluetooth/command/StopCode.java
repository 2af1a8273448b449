/*
 * Outcome codes that a task reports through TaskListener.onStop; YfBtTask.stop sends one of them
 * with a null TaskResult.
 */
package com.yf.lib.bluetooth.command;

public enum StopCode {

    success,
    successButDynamicHeartRate,
    errorUnknown,
    errorUnsupportedCmd,//不支持这条命令
    errorParam,
    errorTimeout,
    errorDeviceId,
    errorRepeatRun,//当前指令已执行
    errorNoDevice,
    errorBusy,
    errorProtocolNotInstalled,
    errorCancel,//取消
    errorBongFailed,//配对失败
    errorGetGps,//无法取得gps信号
    runningTraining,//跑步中
    ridingMode,//骑行模式
    batteryLower,//电池电量低
    strengthTraining,

}
