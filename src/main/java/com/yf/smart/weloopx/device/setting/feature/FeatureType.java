package com.yf.smart.weloopx.device.setting.feature;

/**
 * Settings entries a device can show; FeatureLoader decides which ones appear and in what order
 * for the connected model.
 */
public enum FeatureType {
    /**
     * 来电识别
     */
    incomingCallIdentify,
    /**
     * 日程提醒
     */
    scheduleRemind,
    /**
     * 信息推送
     */
    messagePush,
    /**
     * 勿扰开关和时间段
     */
    antiDisturb,
    /**
     * 勿扰二代
     */
    antiDisturbGeneration,
    /**
     * 闹钟
     */
    alarm,
    /**
     * 固件升级
     */
    firmwareUpgrade,
    /**
     * 扫名片
     */
    scanId,
    /**
     * 显示二维码
     */
    myCard,
    /**
     * 控制相机
     */
    camera,
    /**
     * 表盘更换
     */
    watchface,
    /**
     * 电池统计
     */
    batteryStatistic,
    /**
     * 基础设置组
     */
    basicSettings,
    /**
     * 传感器的数据
     */
    diagnosis,
    /**
     * 创意设备跳转
     */
    moreProduct,
    /**
     * 背光
     */
    backLight,
    /**
     * 消息灯提醒
     */
    messageLight,
    /**
     * No description; FeatureLoader pairs it with the device's high light flag and high light
     * time.
     */
    highLight,
    /**
     * 手势点亮
     */
    gestureLight,
    /**
     * 佩戴方式
     */
    wearMode,
    /**
     * 自动同步
     */
    autoSync,
    /**
     * 横屏显示
     */
    landscapeDisplay,
    /**
     * 竖屏显示
     */
    verticalDisplay,
    /**
     * 增强版震动
     */
    enhancedVibrate,
    /**
     * 自动心率
     */
    autoHeartRate,
    /**
     * 一次性闹钟
     */
    onceAlarm,
    /**
     * 久坐时间段
     */
    sedentaryRemind,
    /**
     * 天气
     */
    weather,
    /**
     * 防丢器
     */
    antiLost,
    /**
     * 轨迹
     */
    runningTrack,
    /**
     * 音乐
     */
    music,
    /**
     * 重启设备
     */
    restartDevice,
    /**
     * 重置设备
     */
    resetDevice,
    /**
     * 解绑设备
     */
    unbindDevice,
    /**
     * 关于我们
     */
    aboutUs,
    /**
     * 语言设定
     */
    language,
    /**
     * 表盘锁屏
     */
    autoLockScreen,
    /**
     * 中国机型
     */
    chinaDevice,
    /**
     * 时间制
     */
    timeFormat,
    /**
     * 查找手环
     */
    playWristband,
    /**
     * 发动车子
     */
    startEngine,
    /**
     * findBand, silentSwitch and findCar have no description; of these FeatureLoader builds only
     * findBand and findCar.
     */
    findBand,
    silentSwitch,
    findCar,
}
