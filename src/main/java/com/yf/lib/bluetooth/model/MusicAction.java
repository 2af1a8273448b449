/*
 * Music control actions: an info request, play or pause, next track and previous track.
 */
package com.yf.lib.bluetooth.model;

import java.io.Serializable;

public enum MusicAction implements Serializable {

    /**
     * 请求音乐信息
     */
    requestInfo,
    /**
     * 播放暂停
     */
    playOrPause,
    /**
     * 下一首
     */
    next,
    /**
     * 上一首
     */
    previous
}
