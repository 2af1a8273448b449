/*
 * Capability flags a device can report, each tied to one character code and a description;
 * from(char) turns a received code back into its constant. Codes are case-sensitive, so 'A' is
 * newWeather while 'a' is unShowAntiDisturb.
 */
package com.yf.lib.bluetooth.model;

public enum DeviceFeature {
    unknown('0', "未知"),
    newWeather('A', "新天气协议"),
    enhancedVibrate('B', "强震动"),
    landscapeDisplay('C', "横屏显示"),
    verticalRotation('D', "竖屏上下反转"),
    incomingCallFireWall('E', "来电防火墙"),
    staticHeartRate('F', "静态心率"),
    sleepHeartRate('G', "睡眠心率"),
    sedentaryRemind('H', "久坐提醒"),
    highLight('I', "白天高亮模式"),
    dynamicHeartRate('J', "动态心率"),
    watchface('K', "表盘"),
    camera('L', "遥控相机"),
    qrCode('M', "二维码"),
    backLight('N', "背光设置"),
    messageLight('O', "消息亮屏"),
    music('P', "音乐控制"),
    autoHeartRate('R', "自动心率监测"),
    /**
     * It is declared after 'R' although its code is 'Q'. Lookup goes by code, so declaration order
     * does not change the result.
     */
    autoSync('Q', "自动同步"),
    ForecastWeather24('S', "24小时天气"),
    onceAlarmSupport('T', "单次和10个闹钟支持"),
    SettingLengthUnitSystem('U', "长度单位体系设置"),
    runningTrack('V', "运动轨迹开关"),
    buildInGps('W', "设备内置GPS模块"),
    unShowHandUnlock('X', "不显示抬手解锁开关"),
    unShowMessagePush('Y', "不显示消息过滤"),
    unShowAlarm('Z', "不显示闹钟"),
    unShowAntiDisturb('a', "不显示勿扰模式"),
    dataScreen('b', "自定义运动页"),
    timeFormat('c', "24小时时间格式"),
    soundsAndVibration('d', "振动与蜂鸣器"),
    preferredTracker('e', "设置首要追踪设备"),
    taillights('f', "尾灯"),
    voiceFeedback('g', "声音反馈"),
    musicEQ('h', "音乐均衡"),
    remote('i', "遥控器连接"),
    userGuide('j', "用户指南"),
    startCycle('k', "开启骑行"),
    emergencyContact('l', "急联系人"),
    language('m', "语言设置"),
    autoLockScreen('n', "自动锁屏"),
    chinaDevice('o', "国内设备"),
    startEngine('p', "远程启动发动机"),
    findCar('q', "寻车功能开关");

    private final char code;
    private final String description;

    DeviceFeature(char code, String description) {
        this.code = code;
        this.description = description;
    }

    public char getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches. Every
     * code is distinct, so at most one constant can match.
     */
    public static DeviceFeature from(char code) {
        for (DeviceFeature feature : DeviceFeature.values()) {
            if (feature.code == code) {
                return feature;
            }
        }
        // Any unlisted code, such as 'r' or '1', ends here. So does '0', unknown's own code.
        return unknown;  // 返回未知特性
    }
}
