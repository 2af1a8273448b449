/*
 * Collects what is sent when asking for firmware configuration: the firmware and release type, the
 * device's software version, id, serial number and MAC, the app version and the access token.
 * Setters return the same object so the values can be set in one chained expression, and toString
 * prints all eight fields on one line for logging.
 */
package com.yf.smart.weloopx.core.model.net.params;

public class FirmwareConfigParams {

    private String firmwareType;
    private String releaseType;
    private String softwareVersion;
    private String deviceId;
    private String appVersion;
    private String accessToken;
    private String serialNumber;
    private String deviceMac;

    /**
     * softwareVersion is printed under the label deviceSoftwareVersion, and any unset field prints
     * as null.
     */
    @Override
    public String toString() {
        return " firmwareType = " + firmwareType + ", releaseType = " + releaseType + ", deviceSoftwareVersion = " + softwareVersion
                + ", deviceId = " + deviceId + ", appVersion = " + appVersion + ", accessToken = " + accessToken
                + ", serialNumber = " + serialNumber + ", deviceMac = " + deviceMac;
    }

    /**
     * Leaves every field null; values come only through the chained setters.
     */
    public FirmwareConfigParams() {
    }

    public String getFirmwareType() {
        return firmwareType;
    }

    /**
     * Returns this, e.g. new FirmwareConfigParams().setFirmwareType(a).setReleaseType(b) yields
     * one object with both fields set.
     */
    public FirmwareConfigParams setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
        return this;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public FirmwareConfigParams setReleaseType(String releaseType) {
        this.releaseType = releaseType;
        return this;
    }

    public FirmwareConfigParams setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public FirmwareConfigParams setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public FirmwareConfigParams setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public FirmwareConfigParams setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public FirmwareConfigParams setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public FirmwareConfigParams setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }
}
