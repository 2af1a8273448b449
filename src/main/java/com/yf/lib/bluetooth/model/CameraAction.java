package com.yf.lib.bluetooth.model;

import java.io.Serializable;

/**
 * 相机动作
 */
public enum CameraAction implements Serializable {

    /**
     * First constant, ordinal 0; keep it first if ordinals are relied on.
     */
    unknown,

    //切换到预览
    toPictureMode,
    //切换到录像
    toVideoMode,
    //拍照
    takePicture,
    //切换闪光灯
    switchFlash,
    //开始录像
    startRecord,
    //停止录像
    stopRecord,
    //退出相机
    exit

}
