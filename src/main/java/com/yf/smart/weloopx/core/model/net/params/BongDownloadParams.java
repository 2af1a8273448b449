package com.yf.smart.weloopx.core.model.net.params;

/**
 * Describes one file to download: its name, its numeric type and the url to fetch it from; the
 * daily data download takes the token, its first day and the number of days.
 */
public class BongDownloadParams {

    private String fileName;
    private int fileType;
    private String fileUrl;
    private String accessToken;
    private String happenDate;
    private int dayCount;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * The type is kept as a raw int; this class puts no range on it.
     */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The first day to download, yyyy-MM-dd.
     */
    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }
}
