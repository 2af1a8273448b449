package com.yf.smart.weloopx.core.model.net.params;

/**
 * Describes one file to download: its name, its numeric type and the url to fetch it from.
 */
public class BongDownloadParams {

    private String fileName;
    private int fileType;
    private String fileUrl;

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
}
