package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

/**
 * 设备信息
 *
 */
public class DeviceInfoPresenter extends NetworkHelper {

    /**
     * Writes the avatar and nickname to UserManager.
     */
    public void saveDeviceIdentity(String avatarUrl, String userName) {
        UserManager.getInstance().setMusicPlayerName(avatarUrl);
        UserManager.getInstance().setNickname(userName);
    }

    /**
     * Returns the user's phone number, not what was saved above.
     */
    public String loadDeviceIdentity() {
        return UserManager.getInstance().getUserPhone();
    }
}
