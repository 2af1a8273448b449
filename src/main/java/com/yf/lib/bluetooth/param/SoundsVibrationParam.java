/*
 * Holds a notification type with a sound level and a vibration level, both zero by default, read
 * through getters and printed by toString.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.NotificationType;

public class SoundsVibrationParam  implements Device
{
    private NotificationType type;
    private int soundsLevel = 0;
    private int vibrationLevel = 0;

    /**
     * 提示类型
     * 详见{@link NotificationType}
     * @return
     */
    public NotificationType getType()
    {
        return type;
    }

    public int getSoundsLevel()
    {
        return soundsLevel;
    }

    /**
     * 震动设置
     * @return
     */
    public int getVibrationLevel()
    {
        return vibrationLevel;
    }

    @Override
    public String toString()
    {
        // Prints the type under the label soundsVibrationType, followed by both levels.
        return "YfBtParamSoundsVibration{" +
                "soundsVibrationType=" + type +
                ", soundsLevel=" + soundsLevel +
                ", vibrationLevel=" + vibrationLevel +
                '}';
    }
}
