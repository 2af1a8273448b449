/*
 * Fetches a watch face from the server, pushes it to the watch and reports each stage to a single
 * WatchFaceView. downloadWatchFace stores the face binary at cache.bin in the app cache directory.
 * downloadPreview then fetches cache.png, hashes the binary already at cache.bin and saves both
 * through WatchfaceManager, so the binary download must finish first. saveMyWatchFace hashes that
 * same file. sendWatchFaceBin2 sends a byte buffer to the watch and keeps the task so that
 * cancelSend can stop it. Call setView before any of these, because the callbacks call the view
 * directly.
 */
package com.yf.smart.weloopx.module.device.module.watchface.presenter;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.param.RawDataIndexedParam;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.digest.FileMd5Utils;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.WatchfaceManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import org.xutils.common.Callback;

import java.io.File;
import java.io.IOException;

public class WatchFacePresenter extends NetworkHelper {

    private final String TAG = "WatchFacePresenter";

    private WatchFaceView view;

    public void setView(WatchFaceView view) {
        this.view = view;
    }

    /**
     * position plays no part in the download; it is handed back in onDownloadSuccess or
     * onDownloadFailed so the caller knows which list item finished. Every call writes to the same
     * cache.bin path.
     */
    public void downloadWatchFace(Context context, String previewUrl, int position) {
        String localFilePath = context.getCacheDir() + "/cache.bin";

        Logger.info(TAG, " 表盘的下载地址 = " + previewUrl + ", localFilePath = " + localFilePath);

        WatchfaceManager.getInstance().downloadFile(previewUrl, localFilePath, new Callback.ProgressCallback<File>() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long current, long total, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File result) {
                Logger.info(TAG, " 表盘下载成功 responseInfo.result.getAbsolutePath() = " + result.getAbsolutePath());
                view.onDownloadSuccess(result, position);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.info(TAG, " 表盘下载失败failed msg = " + ex.getMessage());
                view.onDownloadFailed(ex, ex.getMessage(), position);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Only previewUrl is fetched, into cache.png. binFilepath is not downloaded here: it must
     * already hold the face binary from downloadWatchFace, because that file is hashed and saved.
     */
    public void downloadPreview(Context context, String previewUrl) {
        String binFilepath = context.getCacheDir() + "/cache.bin";
        String previewFilepath = context.getCacheDir() + "/cache.png";

        Logger.info(TAG, " 表盘预览图的下载地址 = " + previewUrl + ", localFilePath = " + previewFilepath);

        WatchfaceManager.getInstance().downloadPreviewFile(previewUrl, previewFilepath, new Callback.ProgressCallback<File>() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long current, long total, boolean isDownloading) {
                // The view's progress comes from this preview fetch; the binary fetch's onLoading
                // is empty.
                WatchFacePresenter.this.view.onProgress(current, total);
            }

            @Override
            public void onSuccess(File result) {
                // The hash is taken only once the preview has arrived. The saved record then holds
                // the binary, its preview and the checksum before the view is told it is ready.
                String md5 = getFileMd5(binFilepath);
                WatchfaceManager.getInstance().saveWatchface(binFilepath, previewFilepath, md5);

                WatchFacePresenter.this.view.onPreviewReady();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, " 下载预览图失败 msg = " + ex.getMessage());
                // A failed preview saves nothing.
                WatchFacePresenter.this.view.onPreviewDownloadFailed();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Holds the task from the latest sendWatchFaceBin2 call. Each send overwrites it, and
     * cancelSend cancels it and clears it.
     */
    private YfBtTask sendTask;

    /**
     * Cancels the current send task and drops the reference to it.
     */
    public void cancelSend() {
        if (sendTask != null) {
            Logger.info(TAG, " stop()");
            sendTask.cancel();
            sendTask = null;
        }
    }

    /**
     * Wraps the buffer and the slot index watchFacePosition in a RawDataIndexedParam and sends it
     * as CommandType.sendWatchFace. Start, progress and stop events go straight to the view's send
     * callbacks. A null or zero-length buffer sends nothing and only calls onDownloadStarted.
     */
    public void sendWatchFaceBin2(int watchFacePosition, byte[] dialBuffer) {
        if(dialBuffer == null || dialBuffer.length == 0) {
            view.onDownloadStarted();
            return;
        }

        Logger.info(TAG, " sendWatchFaceBin() watchFacePosition = " + watchFacePosition +
                ", dialBuffer.length = " + dialBuffer.length);

        RawDataIndexedParam watchFaceParam = new RawDataIndexedParam();
        watchFaceParam.setData(dialBuffer);
        watchFaceParam.setIndex(watchFacePosition);

        sendTask = DeviceManager.getInstance().sendCommand(CommandType.sendWatchFace, watchFaceParam, new TaskListenerAdapter() {

            @Override
            public void onStart() {
                WatchFacePresenter.this.view.onSendStarted();
            }

            @Override
            public void onProgress(long progress, long max) {
                WatchFacePresenter.this.view.onSendProgress(progress, max);
            }

            @Override
            public void onStop(StopCode stopCode, TaskResult result) {
                WatchFacePresenter.this.view.onSendResult(stopCode, result);
            }
        });
    }

    public void getWatchFaceList() {
        // Asks the watch for its installed faces. This task is not stored, so cancelSend cannot
        // stop it. Any stop code other than success counts as a failure, and the TaskResult is
        // passed on only on success.
        DeviceManager.getInstance().sendCommand(CommandType.getWatchFaceList, null, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode stopCode, TaskResult result) {
                if(stopCode != StopCode.success) {
                    WatchFacePresenter.this.view.onListFailed();
                } else {
                    WatchFacePresenter.this.view.onDeviceWatchInfo(result);
                }
            }
        });
    }

    public void getWatchFace(String uid) {
        // The server lookup sends the configured API version; a failure code is reported through
        // onError2.
        WatchfaceManager.getInstance().loadWatchface(uid, AppConfig.getInstance().getApiVersion(), new ResultCallback<WatchfaceEntity>() {
            @Override
            public void onResult(int resultCode, String resultMessage) {
                WatchFacePresenter.this.view.onError2(resultCode);
            }

            @Override
            public void onSuccess(WatchfaceEntity watchfaceEntity) {
                WatchFacePresenter.this.view.onWatchFaceLoaded(watchfaceEntity);
            }
        });
    }

    /**
     * Delegates to isNewScreenDevice, so it is true exactly for WELOOPXH3 and WELOOPHEY3S.
     */
    public boolean isNewScreenSupported() {
        return isNewScreenDevice();
    }

    public WatchfaceEntity getLocalWatchFace(String watchfaceNo) {
        return WatchfaceManager.getInstance().getWatchface(watchfaceNo);
    }

    public void addDownloadCount(String watchfaceNo) {
        WatchfaceManager.getInstance().addDownloadCount(watchfaceNo);
    }

    /**
     * These model checks read the model DeviceManager reports at the moment of the call, so their
     * answer changes if a different watch connects.
     */
    public boolean isWN02B01() {
        return DeviceManager.getInstance().getDeviceModel() == DeviceModel2.WN02B01;
    }

    public boolean isWN08B08() {
        return DeviceManager.getInstance().getDeviceModel() == DeviceModel2.WN08B08;
    }

    public boolean isWELOOPXH3() {
        return DeviceManager.getInstance().getDeviceModel() == DeviceModel2.WELOOPXH3;
    }

    public boolean isWELOOPHEY3S(){
        return DeviceManager.getInstance().getDeviceModel() == DeviceModel2.WELOOPHEY3S;
    }

    /**
     * Returns the MD5 that FileMd5Utils computes for the file. If reading throws IOException, the
     * stack trace is printed and the initial empty string is returned.
     */
    private String getFileMd5(String filePath) {
        String md5 = "";
        try {
            md5 = FileMd5Utils.md5(new File(filePath));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return md5;
    }

    /**
     * Copies name, author and watch number from the server entity and takes the checksum from
     * cache.bin, so that file must hold this same face's binary when this runs. Returns whatever
     * WatchfaceManager reports for the save.
     */
    public boolean saveMyWatchFace(Context context, WatchfaceEntity watchfaceEntity) {
        String md5 = getFileMd5(context.getCacheDir() + "/cache.bin");

        MyWatchFaceEntity myWatchFaceEntity = new MyWatchFaceEntity();
        myWatchFaceEntity.setName(watchfaceEntity.getWatchName());
        myWatchFaceEntity.setAuthor(watchfaceEntity.getAuthor());
        myWatchFaceEntity.setWatchFaceId(watchfaceEntity.getWatchNo());
        myWatchFaceEntity.setMd5(md5);

        return WatchfaceManager.getInstance().saveMyWatchFace(myWatchFaceEntity);
    }

    public boolean isNewScreenDevice() {
        DeviceModel2 model = DeviceManager.getInstance().getDeviceModel();
        return model == DeviceModel2.WELOOPXH3 || model == DeviceModel2.WELOOPHEY3S;
    }

    public static interface WatchFaceView {
        public void onDownloadSuccess(File result, int position);

        public void onDownloadFailed(Throwable ex, String errMsg, int position);

        public void onError2(int resultCode);

        public void onProgress(long current, long total);

        public void onPreviewDownloadFailed();

        public void onSendResult(StopCode stopCode, TaskResult result);

        public void onPreviewReady();

        public void onSendStarted();

        public void onSendProgress(long current, long total);

        public void onWatchFaceLoaded(WatchfaceEntity watchfaceEntity);

        public void onDownloadStarted();

        public void onDeviceWatchInfo(TaskResult result);

        public void onListFailed();
    }

}
