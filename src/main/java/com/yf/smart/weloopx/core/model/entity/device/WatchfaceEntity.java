/*
 * Carries one catalogue entry between the server's list pages, the screens and the cache table:
 * two numbers, four descriptive texts and three addresses, all set and read through plain
 * accessors without checks. Entries come filled inside a WatchfaceListResult page or are built
 * through the setters.
 */
package com.yf.smart.weloopx.core.model.entity.device;

/**
 * A watch face of the server's catalogue, as listed and as cached in table_watchface.
 */
public class WatchfaceEntity {

    /**
     * id is a number kept apart from the text watchNo; both are stored as given, and neither is
     * checked for uniqueness here.
     */
    private int id;
    private int downloadCount;
    private String watchName;
    private String author;
    private String watchNo;
    private String watchClass;
    /**
     * The three address fields are plain strings; nothing here checks or resolves them, so a
     * relative or empty address reaches the caller unchanged.
     */
    private String watchfaceImageURL;
    private String watchfaceBinURL;
    private String watchfaceUploadFileURL;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getWatchName() {
        return watchName;
    }

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWatchNo() {
        return watchNo;
    }

    public void setWatchNo(String watchNo) {
        this.watchNo = watchNo;
    }

    public String getWatchClass() {
        return watchClass;
    }

    public void setWatchClass(String watchClass) {
        this.watchClass = watchClass;
    }

    public String getWatchfaceImageURL() {
        return watchfaceImageURL;
    }

    public void setWatchfaceImageURL(String watchfaceImageURL) {
        this.watchfaceImageURL = watchfaceImageURL;
    }

    public String getWatchfaceBinURL() {
        return watchfaceBinURL;
    }

    public void setWatchfaceBinURL(String watchfaceBinURL) {
        this.watchfaceBinURL = watchfaceBinURL;
    }

    public String getWatchfaceUploadFileURL() {
        return watchfaceUploadFileURL;
    }

    public void setWatchfaceUploadFileURL(String watchfaceUploadFileURL) {
        this.watchfaceUploadFileURL = watchfaceUploadFileURL;
    }
}
