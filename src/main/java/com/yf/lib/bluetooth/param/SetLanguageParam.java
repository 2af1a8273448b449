/*
 * Carries one device language, given at construction and read through getLanguage.
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.DeviceLanguage;

/**
 * 参数-语言
 */
public class SetLanguageParam implements Device {

    /**
     * The only constructor overwrites this English default, so passing null leaves the field null.
     */
    private DeviceLanguage language = DeviceLanguage.English;

    public SetLanguageParam(DeviceLanguage language) {
        this.language = language;
    }

    /**
     * 语言类型
     * 详见{@link DeviceLanguage}
     *
     * @return
     */
    public DeviceLanguage getLanguage() {
        return this.language;
    }

    @Override
    public String toString() {
        return "YfBtParamSetLanguage{" +
                "deviceLanguageType=" + this.language +
                '}';
    }
}
