/*
 * Holds one MusicAction, fixed at construction and read through getProfile.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.MusicAction;

/**
 * 音乐操作类型
 */
public class ProfileParam implements Device {
    private final MusicAction profile;

    public ProfileParam(MusicAction profile) {
        this.profile = profile;
    }

    public MusicAction getProfile() {
        return profile;
    }
}
