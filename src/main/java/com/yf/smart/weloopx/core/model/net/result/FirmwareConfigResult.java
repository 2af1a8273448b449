package com.yf.smart.weloopx.core.model.net.result;

/**
 * The firmware (and font) package the server offers for a device: version, release notes, file
 * address, size and MD5.
 */
public class FirmwareConfigResult extends ServerResult {

    private String firmwareVersion;
    private boolean forceUpgrade;
    /**
     * Size of the file at fileUrl. The font package has only an address and an MD5, no size.
     */
    private int filesize;
    private String content;
    private String fileUrl;
    /**
     * MD5 of the firmware file only. fontMd5 checks the file at fontUrl on its own.
     */
    private String md5code;
    private String fontUrl;
    private String fontMd5;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public int getFilesize() {
        return filesize;
    }

    public String getContent() {
        return content;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMd5code() {
        return md5code;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public String getFontMd5() {
        return fontMd5;
    }
}
