/*
 * Stores and reads the chosen music player's name and package through UserManager.
 */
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
    public void saveMusicPlayer(String playerName, String playerPackage) {
        UserManager.getInstance().setMusicPlayerName(playerName);
        UserManager.getInstance().setMusicPlayerPackage(playerPackage);
    }

    /**
     * Returns the package that saveMusicPlayer last stored in UserManager.
     */
    public String loadMusicPlayerPackage() {
        return UserManager.getInstance().getMusicPlayerPackage();
    }
}
