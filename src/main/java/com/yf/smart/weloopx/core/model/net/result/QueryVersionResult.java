package com.yf.smart.weloopx.core.model.net.result;

/**
 * The newest firmware and app versions the server knows; curFirmwareVersion is the lowest
 * firmware the upgrade starts from ("-1" when any will do).
 */
public class QueryVersionResult extends ServerResult {

    private String firmwareVersion;
    /**
     * Compare with the text "-1" before parsing it as a version. It is a marker, not a real
     * version.
     */
    private String curFirmwareVersion;
    private String appVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getCurFirmwareVersion() {
        return curFirmwareVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
