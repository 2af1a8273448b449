/*
 * Turns the connected device's advertised name into a DeviceModel. DeviceManager supplies the
 * name, stripLastWord drops the word after the last space, and findModelByPrefix matches the rest
 * against each model's name list. When there is no name, the model number is matched instead. Each
 * is...Device helper repeats that lookup on every call, and supportsOnceAlarm reads
 * DeviceManager's feature list.
 */
package com.yf.smart.weloopx.module.device.model;

import android.text.TextUtils;

import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;

import java.util.List;

/**
 * 设备工具类
 *
 */
public class DeviceUtils {

    /**
     * 去掉最后一个空格以后的名字，如Novo XX 去掉XX
     *
     * @param name name
     * @return string
     */
    public static String stripLastWord(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        } else {
            int pos = name.lastIndexOf(" ");
            // Requiring pos > 0 leaves a name unchanged when its only space is the first
            // character; "Now AB12" gives "Now", and "WeLoop Now 3 AB12" gives "WeLoop Now 3".
            if (pos > 0) {
                return name.substring(0, pos);
            }
            return name;
        }
    }

    /**
     * 获取最后一个空格以后的名字
     *
     * @param name name
     * @return String
     */
    public static String getLastWord(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        } else {
            int pos = name.lastIndexOf(" ");
            // The second test keeps a trailing space from yielding an empty word: "Now " is
            // returned whole, while "Now AB12" gives "AB12".
            if (pos > 0 && pos + 1 < name.length()) {
                return name.substring(pos + 1, name.length());
            }
            return name;
        }
    }

    public static String getLastWordOfName() {
        return getLastWord(DeviceManager.getInstance().getDeviceName());
    }

    /**
     * 返回显示名称,显示的是设备名称去掉最后一个空格以后的部分，如Now XXXX 返回为Now；没有名称时返回型号
     *
     * @return string
     */
    public static String getDisplayName() {
        // The device name has a trailing serial word that gets stripped.
        String name = DeviceManager.getInstance().getDeviceName();
        if (!TextUtils.isEmpty(name)) {
            return stripLastWord(name);
        } else {
            // The model number is the fallback, returned as is.
            name = DeviceManager.getInstance().getModelNumber();
            if (!TextUtils.isEmpty(name)) {
                return name;
            } else {
                return "";
            }
        }
    }

    /**
     * 获取设备的模组
     *
     * @return DeviceModel
     */
    public static DeviceModel getDeviceModel() {
        // A model-number fallback such as "BN01L02" matches directly, because BN01L02 and BN01SH02
        // list their own codes; an empty display name gives NULL.
        String protocol = getDisplayName();
        return findModelByPrefix(protocol);
    }

    /**
     * 从名称里获取Model
     *
     * @param name name
     * @return DeviceModel
     */
    public static DeviceModel getModelFromName(String name) {
        // A null name passes through stripLastWord unchanged and matches no model, giving
        // DeviceModel.NULL.
        return findModelByPrefix(stripLastWord(name));
    }

    public static boolean isWN08B08Device() {
        return DeviceModel.WN08B08 == getDeviceModel();
    }

    public static boolean isWN02B01Device() {
        return DeviceModel.WN02B01 == getDeviceModel();
    }

    public static boolean isBN01L02Device() {
        return DeviceModel.BN01L02 == getDeviceModel();
    }

    public static boolean isBN01SH02Device() {
        return DeviceModel.BN01SH02 == getDeviceModel();
    }

    /**
     * 属于老版的设备
     */
    public static boolean isLegacyDevice() {
        // Each check resolves the model again, so this may query DeviceManager twice.
        return isWN02B01Device() || isWN08B08Device();
    }

    /**
     * The first match in declaration order wins; a null or empty input matches nothing and returns
     * NULL.
     */
    public static DeviceModel findModelByPrefix(String pro) {
        for (DeviceModel d : DeviceModel.values()) {
            if (d.isMyPrefix(pro)) {
                return d;
            }
        }
        return DeviceModel.NULL;
    }

    public static boolean supportsOnceAlarm() {
        List<DeviceFeature> features = DeviceManager.getInstance().getSupportedFeatures();
        // A null feature list counts as unsupported.
        return null != features && features.contains(DeviceFeature.onceAlarmSupport);
    }
}
