/*
 * Holds device details for request headers and serializes them to JSON through IsGson's toString,
 * which uses the field names as keys. setAlgorithmVersion, setFirmwareVersion, setMac and
 * setFirmwareType ignore null or empty input and keep the earlier value. setDeviceInfo, setGpsInfo
 * and the remaining setters assign unconditionally, including null. firmwareType has two accessor
 * pairs, getFirwareType/setFirwareType and getFirmwareType/setFirmwareType, and only the second
 * setter filters empty input.
 */
package com.yf.lib.util.net;

import android.text.TextUtils;

import com.yf.lib.util.gson.IsGson;

/**
 * uniform HTTP request header information
 */

public class HttpHeaderDeviceParams extends IsGson {
    private String algorithmVersion;
    private String deviceId;
    private String firmwareType;
    private String firmwareVersion;
    private String gpsChipVersion;
    private String gpsFirmwareVersion;
    // user device time stamp
    private long   lastSyncTimestamp;
    private String mac;

    /**
     * Assigns every argument as given, including null or empty. Note that firmwareVersion comes
     * before firmwareType in the parameter order.
     */
    public void setDeviceInfo(String algorithmVersion, String deviceId, String firmwareVersion,
                              String firmwareType, String mac) {
        this.algorithmVersion = algorithmVersion;
        this.deviceId = deviceId;
        this.firmwareVersion = firmwareVersion;
        this.firmwareType = firmwareType;
        this.mac = mac;
    }

    public void setGpsInfo(String gpsChipVersion, String gpsFirmwareVersion) {
        this.gpsChipVersion = gpsChipVersion;
        this.gpsFirmwareVersion = gpsFirmwareVersion;
    }

    public String getAlgorithmVersion() {
        return algorithmVersion;
    }

    /**
     * An empty string leaves the stored version unchanged rather than clearing it.
     */
    public void setAlgorithmVersion(String algorithmVersion) {
        if (!TextUtils.isEmpty(algorithmVersion))
            this.algorithmVersion = algorithmVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Unlike the filtered setters, this one stores null or empty as given.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        if (!TextUtils.isEmpty(firmwareVersion))
            this.firmwareVersion = firmwareVersion;
    }

    public String getFirwareType() {
        return firmwareType;
    }

    /**
     * Unfiltered: writes the same field that setFirmwareType only writes for non-empty input.
     */
    public void setFirwareType(String firwareType) {
        this.firmwareType = firwareType;
    }

    public String getGpsFirmwareVersion() {
        return gpsFirmwareVersion;
    }

    public void setGpsFirmwareVersion(String gpsFirmwareVersion) {
        this.gpsFirmwareVersion = gpsFirmwareVersion;
    }

    public long getLastSyncTimestamp() {
        return lastSyncTimestamp;
    }

    public void setLastSyncTimestamp(long lastSyncTimestamp) {
        this.lastSyncTimestamp = lastSyncTimestamp;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        // Empty input keeps the previous address.
        if (!TextUtils.isEmpty(mac))
        this.mac = mac;
    }

    public String getFirmwareType() {
        return firmwareType;
    }

    /**
     * Empty input keeps the current type; use setFirwareType to clear it.
     */
    public void setFirmwareType(String firmwareType) {
        if (!TextUtils.isEmpty(firmwareType))
            this.firmwareType = firmwareType;
    }

    public String getGpsChipVersion() {
        return gpsChipVersion;
    }

    public void setGpsChipVersion(String gpsChipVersion) {
        this.gpsChipVersion = gpsChipVersion;
    }
}
