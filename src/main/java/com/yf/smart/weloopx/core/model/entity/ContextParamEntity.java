/*
 * Holds context values about the app and the connected device: access token, app version, device
 * id, MAC, firmware version, serial and model numbers, release type and protocol version. Each
 * setter stores its argument unchanged and returns this, so a caller can fill the object in one
 * chained expression. Nothing is validated or derived here, so unset strings stay null and unset
 * ints stay 0.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

/**
 * 上下文参数
 *
 */
public class ContextParamEntity extends IsGson {
    /**
     * Left at 0 unless setReleaseType is called.
     */
    private int releaseType;
    private String accessToken;
    private String appVersion;
    private String deviceId;
    private String deviceMac;
    private String deviceSoftVersion;
    private String serialNumber;
    private String modelNumber;
    private int protocolVersion;

    public int getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Returns this rather than void. For example, new
     * ContextParamEntity().setProtocolVersion(2).setAccessToken(token) yields the same object with
     * both fields set.
     */
    public ContextParamEntity setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Stores the reference as given, so passing null clears the token.
     */
    public ContextParamEntity setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ContextParamEntity setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ContextParamEntity setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public ContextParamEntity setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }

    public String getDeviceSoftVersion() {
        return deviceSoftVersion;
    }

    public ContextParamEntity setDeviceSoftVersion(String deviceSoftVersion) {
        this.deviceSoftVersion = deviceSoftVersion;
        return this;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public ContextParamEntity setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public ContextParamEntity setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
        return this;
    }

    public int getReleaseType() {
        return releaseType;
    }

    public ContextParamEntity setReleaseType(int releaseType) {
        this.releaseType = releaseType;
        return this;
    }

}
