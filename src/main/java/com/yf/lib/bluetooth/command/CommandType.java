package com.yf.lib.bluetooth.command;

import java.io.Serializable;

/**
 * Java serializes enum constants by name, so renaming one breaks reading values serialized
 * earlier. Reordering changes ordinal(). New constants can be added anywhere without affecting
 * serialized names.
 */
public enum CommandType implements Serializable {
    //发送固件
    sendFirmware,
    sendFirmwareCoros,
    //发送表盘
    sendWatchFace,
    //发送闹钟
    sendAlarm,
    sendAlarmCoros,
    //发送用户信息
    sendUserInfo,
    //发送天气
    sendWeather,
    //发送24小时天气
    sendWeather24H,
    //发送3天的天气
    sendWeather3Day,
    //发送名片信息
    sendMyCard,
    //推送音乐信息
    sendMusicInfo,
    //下发给设备epo数据
    sendEpoData,

    //拉取原始记录
    getSportOriginal,
    //拉取gps数据
    getSportGPS,
    //拉取24小时运动数据
    getSportSum,
    //获取表盘
    getWatchFaceList,
    //设备配置
    configDevice,
    configDeviceCorosWatch,
    //个人头盔
    configDeviceHelmet,
    //获取epo信息
    getEpoInfo,
    //获取设备日志文件
    getDeviceLog,


    //设置计步目标值
    setSportSum,
    //设置免打扰
    setAntiDisturb,
    setCorosAntiDisturb,
    //设置背光
    setBackLight,
    //设置高光模式
    setHighLight,
    //设置手势亮屏
    setGestureLight,
    //设置增强版震动时间提醒
    setEnhancedVibrate,
    //设置震动
    setVibrate,
    //设置消息亮屏
    setMessageLight,
    //设置心率检测
    setHeartRate,
    //设置防丢器
    setAntiLost,
    //设置久坐提醒
    setSedentaryRemind,
    //设置佩戴习惯
    setWearMode,
    //设置天气
    switchWeather,
    //跑步轨迹开关
    setRunningTrack,
    //骑行轨迹开关
    setRidingTrack,
    //设置设备的颜色类型，用于上传数据时方便区别
    setDeviceColor,
    //夜间模式时间区间
    setNightTime,
    setAutoHeartRate,
    //设置竖屏显示开关
    setVerticalDisplay,
    //设置SMB的Mac
    setSmbMac,

    //同步时间
    syncTime,
    //字库修复
    fixFont,
    //退出拍照模式
    exitCameraMode,
    //进入拍照模式
    toCameraView,
    //进入录像模式
    toVideoView,
    //进入表盘
    toDialView,
    //进入升级
    toDfuMode,

    //重启设备
    restart,
    //重置设备
    reset,
    //重置手表
    resetCorosWatch,
    //旋转屏幕
    rotateScreen,
    //发送gps定位
    sendGpsLocation,

    //拍照控制
    onCameraControl,
    //录像控制
    onVideoControl,
    //拨打电话控制
    onPhoneControl,
    //寻手机开始
    onFindPhone,
    //寻手机结束
    onExitFindPhone,
    //忘记手机
    onForgetPhone,
    //音乐控制
    onMusicControl,
    //切换view
    onSwitchView,
    //唤醒ios设备
    onIosWakeUp,
    //开始跑步
    onBeginRunning,
    //跑步中
    onRunning,
    //结束跑步
    onEndRunning,
    //请求刷新天气
    onRequestWeather,
    //请求当前天气
    onRequestPageWeather,
    //开始骑行模式
    onBeginRiding,
    //骑行中
    onRiding,
    //结束骑行模式
    onEndRiding,
    //来电刷新
    onRefreshIncomingCall,
    //运动数据自动同步没超过24小时
    onAutoSync,
    //给手表发送epo数据请求
    onGetEpo,
    //打开App的GPS
    onGetGpsLocation,

    //开启自动同步
    setAutoSyncSwitch,
    //设置声音震动
    setSoundsVibration,

    // 获取电量
    getBatteryPower,
    //护尾灯设置
    setTaillight,
    //音乐模式
    setMusicEq,
    //语言
    setLanguage,
    //设置数据页
    setDataScreen,
    //获取数据页
    getDataScreen,


    //制冷控制
    antControl,
    //获取SOS记录
    getSOS,
    //暂停 开始
    runOrPause,
    // 目标速度提示音
    helmetSpeaker,
    // OTA info
    getOTAInfo,
    //刹车灯入口
    onTaillightsStateChange,
    // 通知管理
    postNotification,
    // 充电界面
    getChargingState,
    // 开锁和自动锁屏
    setAutoLockScreen,
    // 启动解绑
    unBindM1,
    //发动机点火锁车等
    setStartEngine,
    setFindCar,
    exitFindPhone,
    // 搜索手表
    setFindBand,
    silentswitch,
    setGenerationAntiDisturb;
}
