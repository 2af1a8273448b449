package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

/**
 * 设备信息
 *
 */
public class DeviceInfoPresenter extends NetworkHelper {

    /**
     * Writes the music player's name and package to UserManager.
     */
    public void saveDeviceIdentity(String avatarUrl, String userName) {
        UserManager.getInstance().setMusicPlayerName(avatarUrl);
        UserManager.getInstance().setMusicPlayerPackage(userName);
    }

    /**
     * Returns the music player package saved above.
     */
    public String loadDeviceIdentity() {
        return UserManager.getInstance().getMusicPlayerPackage();
    }
}
