package com.yf.lib.bluetooth.model;

import java.io.Serializable;

/**
 * Constant order fixes the ordinals; insert new hands only at the end.
 */
public enum WearHand implements Serializable {
    //默认惯用手
    defaultHand,
    //左手
    leftHand,
    //右手
    rightHand,
    //竖直向左手
    verticalLeftHand,
    //竖直向右手
    verticalRightHand
}
