/*
 * Value object for the common request header, serialized to JSON through IsGson. The constructor
 * gives string fields "" and numbers 0, and sets systemType to Android. Because GsonFactory's Gson
 * doesn't serialize nulls, a null field is dropped from the JSON instead of being sent as null.
 */
package com.yf.lib.util.net;

import com.yf.lib.util.gson.IsGson;

/**
 * uniform HTTP request header information
 */

public class HttpHeaderParams extends IsGson {
    /**
     * Static and final, so GsonFactory's Gson leaves it out; the value reaches the JSON only
     * through systemType.
     */
    static final int SYSTEM_TYPE_ANDROID = 1;

    private int  systemType;
    private int  releaseType;
    private long appVersion;
    private String firmwareType;
    private long deviceId;    //device id
    private long userId;   //user id
    private String firmwareVersion;
    private String algorithmVersion;
    private String gpsFirmwareVersion;
    private int timezone;

    public HttpHeaderParams() {
        super();
        systemType = SYSTEM_TYPE_ANDROID;
        releaseType = 1;
        appVersion = 0;
        firmwareType = "";
        deviceId = 0;
        userId = 0;
        firmwareVersion = "";
        algorithmVersion = "";
        gpsFirmwareVersion = "";
        timezone = 0;
    }


    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public int getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(int releaseType) {
        this.releaseType = releaseType;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(long appVersion) {
        this.appVersion = appVersion;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Only these three are cleared; the versions, timezone, releaseType and appVersion keep their
     * values. With firmwareType set to null, its key disappears from the serialized header.
     */
    public void setAllEmpty() {
        this.firmwareType = null;
        this.deviceId = 0;
        this.userId = 0;
    }

    public int getTimezone() {
        return timezone;
    }

    /**
     * tz is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setTimezone(Integer tz) {
        this.timezone = tz;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getAlgorithmVersion() {
        return algorithmVersion;
    }

    public void setAlgorithmVersion(String algorithmVersion) {
        this.algorithmVersion = algorithmVersion;
    }

    public String getGpsFirmwareVersion() {
        return gpsFirmwareVersion;
    }

    public void setGpsFirmwareVersion(String gpsFirmwareVersion) {
        this.gpsFirmwareVersion = gpsFirmwareVersion;
    }
}
