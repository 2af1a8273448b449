/*
 * Carries the values sent when a device is activated: the signed-in user's token, the device id
 * and MAC address, the phone model and system version, a uuid and the firmware type. Each value is
 * a plain string, held as given until its getter is read, with no check on format or presence.
 */
package com.yf.smart.weloopx.core.model.net.params;

public class ActivationParams {

    /**
     * The fields have package access, so code in this package can read and write them without the
     * accessors; any field left unset stays null.
     */
    String userToken;
    String deviceId;
    String deviceMac;
    String phoneModel;
    String systemVersion;
    String uuid;
    String firmwareType;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }
}
