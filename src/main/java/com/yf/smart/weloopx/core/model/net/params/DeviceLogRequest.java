/*
 * Holds the details sent with an uploaded log: the phone's number, name and system version, the
 * app, hardware and firmware versions, the device id and model, and the log's date, name, type,
 * description and contacts. Values are stored as strings with no checks, and only toString does
 * more than get or set.
 */
package com.yf.smart.weloopx.core.model.net.params;

public class DeviceLogRequest {
    /**
     * Every field starts as null, and each getter returns whatever was last set, null included,
     * with no default filled in.
     */
    private String mobileNo;
    private String mobileName;
    private String mobileVersion;
    private String appVersion;
    private String hardwareVersion;
    private String firmwareVersion;
    private String deviceId;
    private String modelString;

    /**
     * Stored exactly as given; no date format is parsed or checked here.
     */
    private String logDate;     //日志命名日期字段值
    private String logName;     //日志命名日期字段name
    private String logType;
    private String description;
    private String contacts;

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getLogDate() {
        return logDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }
    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMobileName() {
        return mobileName;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModelString() {
        return modelString;
    }

    public void setModelString(String modelString) {
        this.modelString = modelString;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    /**
     * Builds a one-line summary of the phone, app, device and log-type fields; logDate, logName,
     * description and contacts are left out, so they never appear in it.
     */
    @Override
    public String toString() {
        return "UploadLogParams{" +
                "mobileNo='" + mobileNo + '\'' +
                ", mobileName='" + mobileName + '\'' +
                ", mobileVersion='" + mobileVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", deviceid='" + deviceId + '\'' +
                ", modelString='" + modelString + '\'' +
                ", logType='" + logType + '\'' +
                '}';
    }

    public String getDescription() {
        return description;
    }

    /**
     * Nothing limits the length or content of description or contacts; they are held as given.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getContacts() {
        return contacts;
    }

    /**
     * The contact the user left, empty for automatic uploads.
     */
    public void setContacts(String contacts) {
        this.contacts = contacts;
    }
}
