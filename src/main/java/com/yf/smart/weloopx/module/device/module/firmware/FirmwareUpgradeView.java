package com.yf.smart.weloopx.module.device.module.firmware;

/**
 * Callbacks that FirmwareUpgradePresenter calls while it queries, downloads and transfers
 * firmware.
 */
public interface FirmwareUpgradeView {
    void showTip(final String model);

    void showPreparing();

    void showDownloading();

    void onBatteryLow();

    /**
     * The presenter passes (size, progress), so the first argument is the total size, not the
     * bytes sent.
     */
    void onDownloadProgress(final long sent, final long total);

    void onDownloadError(final int result, final String error);

    void onTransferStarted();

    void onTransferProgress(final long total, final long sent);

    void onSyncPosition(int position) ;

    void onSyncMsgUploading(int msgId) ;

    void onUpgradeFinished(boolean success, String sessionId);

    /**
     *
     * @param show              是否显示
     * @param transferring      是否传输
     * @param sessionId         对话id
     * @param state             状态
     * @param token             对话口令
     *
     */
    void showUpgradeDialog(boolean show, boolean transferring, String sessionId, long state, String token);

}
