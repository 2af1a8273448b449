package com.yf.lib.bluetooth.model;

//通知手机开始进行定位
public enum LocatingState{
    /**
     * Codes 0x10 and above are failure states; the values are not contiguous.
     */
    locating(0x00),//定位中
    locatingSuccess(0x01), // 定位成功
    locatingEnd(0x02),//手表停止定位
    locatingGPSDisable(0x10),//gps不可用
    locatingFailed(0x11), // 定位失败
    locatingSportTrackDisable(0x13);//运动轨迹不可用

    public int value;
    LocatingState(int value) {
        this.value = value;
    }

}
