package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.EqualizerPreset;
import com.yf.lib.bluetooth.model.TriState;
import com.yf.lib.log.Logger;

/**
 * 自行车配置
 * <p>
 * Bicycle Configuration
 */
public class HelmetConfig extends CorosConfig implements TaskResult {
    /**
     * 设置语言
     */
    private int language = 0;
    /**
     * 记录轨迹开关 true开 false 关
     */
    private boolean trackSwitch;
    /**
     * 自动心率检测开关 true开 false 关
     */
    private boolean autoHeartSwitch;
    /**
     * 自动同步开关 true开 false 关
     */
    private boolean autoSyncSwitch;

    /**
     * ANT+ 功率开关 true开 false 关
     */
    private boolean antKeySwitch;
    /**
     * ANT+ 心率开关 true开 false 关
     */
    private boolean antHrmSwitch;
    /**
     * ANT+ 速度踏频开关 true开 false 关
     */
    private boolean antBscSwitch;
    /**
     * BT2.0 开关 true开 false 关
     */
    private boolean bt20Switch;

    /**
     * LED亮度
     */
    private int ledBrightness;

    /**
     * ANT+ 功率ID
     */
    private short antKeyId;

    /**
     * ANT+ 心率ID
     */
    private short antHrmId;

    /**
     * ANT+ 速度踏频ID
     */
    private short antBscId;

    /**
     * 均衡器模式
     */
    private EqualizerPreset eqModeType = EqualizerPreset.Normal;

    /**
     * The default is auto. This matches the fallback used in setTaillightFromCode.
     */
    private TriState taillightState = TriState.auto;


    /**
     * 设置语言
     *
     * @param language 设置语言
     */
    public void setLanguage(int language) {
        this.language = language;
    }

    /**
     * 记录轨迹开关 true开 false 关
     *
     * @param trackSwitch 记录轨迹开关 true开 false 关
     */
    public void setTrackSwitch(boolean trackSwitch) {
        this.trackSwitch = trackSwitch;
    }

    /**
     * 自动心率检测开关 true开 false 关
     *
     * @param autoHeartSwitch 自动心率检测开关 true开 false 关
     */
    public void setAutoHeartSwitch(boolean autoHeartSwitch) {
        this.autoHeartSwitch = autoHeartSwitch;
    }

    /**
     * 自动同步开关 true开 false 关
     *
     * @param autoSyncSwitch 自动同步开关 true开 false 关
     */
    public void setAutoSyncSwitch(boolean autoSyncSwitch) {
        this.autoSyncSwitch = autoSyncSwitch;
    }

    /**
     * ANT＋功率开关 true开 false 关
     *
     * @param antKeySwitch ANT＋功率开关 true开 false 关
     */
    public void setAntKeySwitch(boolean antKeySwitch) {
        this.antKeySwitch = antKeySwitch;
    }

    /**
     * ANT＋心率开关 true开 false 关
     *
     * @param antHrmSwitch ANT＋心率开关 true开 false 关
     */
    public void setAntHrmSwitch(boolean antHrmSwitch) {
        this.antHrmSwitch = antHrmSwitch;
    }

    /**
     * ANT＋速度踏频开关 true开 false 关
     *
     * @param antBscSwitch ANT＋速度踏频开关 true开 false 关
     */
    public void setAntBscSwitch(boolean antBscSwitch) {
        this.antBscSwitch = antBscSwitch;
    }

    /**
     * BT2.0开关 true开 false 关
     *
     * @param bt20Switch BT2.0开关 true开 false 关
     */
    public void setBt20Switch(boolean bt20Switch) {
        this.bt20Switch = bt20Switch;
    }

    /**
     * LED亮度
     *
     * @param ledBrightness LED亮度
     */
    public void setLedBrightness(int ledBrightness) {
        this.ledBrightness = ledBrightness;
    }

    /**
     * ANT＋功率ID
     *
     * @param antKeyId ANT＋功率ID
     */
    public void setAntKeyId(short antKeyId) {
        this.antKeyId = antKeyId;
    }

    /**
     * ANT+ 心率ID
     *
     * @param antHrmId ANT+ 心率ID
     */
    public void setAntHrmId(short antHrmId) {
        this.antHrmId = antHrmId;
    }

    /**
     * ANT+ 速度踏频ID
     *
     * @param antBscId ANT+ 速度踏频ID
     */
    public void setAntBscId(short antBscId) {
        this.antBscId = antBscId;
    }

    /**
     * 设置均衡器状态
     *
     * @param eqModeType 均衡器状态
     */
    public void setEqModeType(EqualizerPreset eqModeType) {
        this.eqModeType = eqModeType;
    }

    /**
     * 尾灯状态
     *
     * @param taillightState 尾灯状态
     */
    public void setTaillightState(TriState taillightState) {
        this.taillightState = taillightState;
    }

    /**
     * 根据数值设置尾灯状态：0x00-常关 0x02-常开 其他-自动
     */
    public void setTaillightFromCode(int taillightCode) {


        // The log tag and message are fixed strings. Keep them as they are if tools filter logs by
        // them.
        Logger.info("YfBtResultConfigHelmet", "初始化时led灯的设置 = " + taillightCode);
        // Code 1 and every unknown code both map to auto. Only 0 (off) and 2 (on) choose a fixed
        // state.
        switch (taillightCode) {
            case 0:
                this.setTaillightState(TriState.off);
                break;
            case 1:
                this.setTaillightState(TriState.auto);
                break;
            case 2:
                this.setTaillightState(TriState.on);
                break;
            default:
                this.setTaillightState(TriState.auto);
                break;
        }
    }

    /**
     * 根据数值设置均衡器模式
     *
     * @param eqMode 均衡器模式数值
     */
    public void setEqModeFromCode(int eqMode) {

        Logger.info("YfBtResultConfigHelmet", " 初始化解析时的eqMode = " + eqMode);
        // The mapping and the handling of unknown codes depend on EqualizerPreset.valueOf(int),
        // not on this class.
        this.setEqModeType(EqualizerPreset.valueOf(eqMode));
    }

    @Override
    public String toString() {
        // Only the helmet-specific fields are printed. The inherited CorosConfig fields are left
        // out because super.toString() is not called.
        return "YfBtResultConfigHelmet{" +
                "language=" + language +
                ", trackSwitch=" + trackSwitch +
                ", autoHeartSwitch=" + autoHeartSwitch +
                ", autoSyncSwitch=" + autoSyncSwitch +
                ", antKeySwitch=" + antKeySwitch +
                ", antHrmSwitch=" + antHrmSwitch +
                ", antBscSwitch=" + antBscSwitch +
                ", bt20Switch=" + bt20Switch +
                ", ledBrightness=" + ledBrightness +
                ", antKeyId=" + antKeyId +
                ", antHrmId=" + antHrmId +
                ", antBscId=" + antBscId +
                ", eqModeType=" + eqModeType +
                ", taillightState=" + taillightState +
                '}';
    }


}
