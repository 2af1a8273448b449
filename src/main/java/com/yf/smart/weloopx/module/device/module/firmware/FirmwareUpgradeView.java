/*
 * Callbacks the firmware presenter uses to drive its screen through querying, downloading, syncing
 * and sending firmware, each carrying the counts or codes named in its parameters.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

public interface FirmwareUpgradeView {
    void showTip(final String model);

    void showPreparing();

    void showDownloading();

    void onBatteryLow();

    void onDownloadProgress(final long total, final long sent);

    void onDownloadError(final int result, final String error);

    void onTransferStarted();

    void onTransferProgress(final long total, final long sent);

    void onSyncPosition(int position) ;

    void onSyncMsgUploading(int msgId) ;

    /**
     * newVersion is the server's new firmware version in both outcomes, not the version now on the
     * device.
     */
    void onUpgradeFinished(boolean success, String newVersion);

    /**
     *
     * @param success           是否查询成功
     * @param canUpgrade        是否可以升级
     * @param newVersion        新固件版本
     * @param fileSize          固件大小
     * @param newVersionTips    新版本说明
     *
     */
    void showUpgradeDialog(boolean success, boolean canUpgrade, String newVersion, long fileSize, String newVersionTips);

}
