package com.yf.lib.bluetooth.model;

import java.io.Serializable;

/**
 * 通话动作
 */
public enum CallAction implements Serializable {

    /**
     * 号码
     */
    number,
    /**
     * 接听电话
     */
    accept,

    /**
     * 挂断电话
     */
    reject

}
