/*
 * Carries one equalizer preset, read through its getter and printed by toString under the label
 * musicEQType.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.EqualizerPreset;

/**
 * 音乐均衡器类型
 */
public class MusicEqParam implements Device
{
    private EqualizerPreset musicEq;

    /**
     * 均衡器类型
     * @return
     * 详见{@link EqualizerPreset}
     */
    public EqualizerPreset getMusicEq()
    {
        return musicEq;
    }

    @Override
    public String toString()
    {
        return "YfBtParamMusicEq{" +
                "musicEQType=" + musicEq +
                '}';
    }
}
