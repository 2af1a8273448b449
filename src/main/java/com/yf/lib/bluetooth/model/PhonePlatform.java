/*
 * The phone's platform, either iphone or android.
 */
package com.yf.lib.bluetooth.model;

import java.io.Serializable;

/**
 * 手机平台
 */
public enum PhonePlatform implements Serializable {

    iphone,

    android

}
