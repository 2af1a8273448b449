/*
 * Pairs a notification type with a sound level and a vibration level, all set once by the
 * constructor.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.NotificationType;

/**
 * 铃声和震动强度
 * <p>
 * Ringtone and Vibration Intensity
 */
public class SoundsVibrationParam implements TaskResult {
    private NotificationType type;

    /**
     * The only constructor always overwrites these 0 initializers with the levels passed in.
     */
    private int  soundsLevel = 0;
    private int vibrationLevel = 0;

    /**
     * 初始化铃声和震动强度
     *
     * @param type           铃声类型
     * @param soundsLevel    声音等级
     * @param vibrationLevel 震动强度
     */
    public SoundsVibrationParam(NotificationType type, int soundsLevel, int vibrationLevel) {
        this.type = type;
        this.soundsLevel = soundsLevel;
        this.vibrationLevel = vibrationLevel;
    }

    @Override
    public String toString() {
        // The type is printed under the label soundsVibrationType; the two levels are printed as
        // plain ints.
        return "YfBtParamSoundsVibration{" +
                "soundsVibrationType=" + type +
                ", soundsLevel=" + soundsLevel +
                ", vibrationLevel=" + vibrationLevel +
                '}';
    }
}
