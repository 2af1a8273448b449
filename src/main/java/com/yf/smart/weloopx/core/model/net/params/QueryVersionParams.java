/*
 * Holds the values of a firmware version query: the device model, its software and hardware
 * versions, the app version and the release type, all as unchecked strings that stay null until
 * set.
 */
package com.yf.smart.weloopx.core.model.net.params;

public class QueryVersionParams {

    private String deviceModel;
    private String softwareVersion;
    private String hardwareVersion;
    private String appVersion;
    private String releaseType;

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * The model is the device model.
     */
    public void setModel(String model) {
        // setModel and setDeviceModel write the same field, so whichever of the two runs last
        // decides what getDeviceModel returns.
        this.deviceModel = model;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }
}
