package com.yf.smart.weloopx.module.device.module.watchface.activity;

/**
 * The watch face screen under the name the device tab opens it by (see WatchfaceActivity).
 */
public class NewWatchFaceActivity extends WatchfaceActivity {
}
