/*
 * Abstract watch-face facade. Lists and single entries load through ResultCallback, and preview
 * and full files download through the xUtils progress callback. importWatchface takes a file path,
 * and the user's own faces are handled as MyWatchFaceEntity records. withContext returns a
 * WatchfaceManager, so it can start a call chain. getInstance returns one WatchFaceModelImpl.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;
import com.yf.smart.weloopx.core.model.cache.WatchFaceModelImpl;
import com.yf.smart.weloopx.core.model.net.params.WatchfaceListParams;
import com.yf.smart.weloopx.core.model.net.result.WatchfaceListResult;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;

public abstract class WatchfaceManager {

    public abstract void loadWatchfaceList(WatchfaceListParams params, ResultCallback<WatchfaceListResult> callback);

    public abstract void downloadPreviewFile(String url, String path, Callback.ProgressCallback<File> callback);

    public abstract WatchfaceManager withContext(Context context);

    public abstract boolean saveMyWatchFace(MyWatchFaceEntity myWatchFaceEntity);

    public abstract void loadWatchface(String uuid, int version, ResultCallback<WatchfaceEntity> callback);

    public abstract WatchfaceEntity getWatchface(String uuid);

    /**
     * Takes the bin and png file paths and an md5 string, and returns nothing.
     */
    public abstract void saveWatchface(String binPath, String pngPath, String md5);

    public abstract void importWatchface(String path, CompletionCallback callback);

    /**
     * Takes an md5 string and returns an int, while saveMyWatchFace returns a boolean.
     */
    public abstract int deleteMyWatchFace(String md5);

    public abstract void addDownloadCount(String uuid);

    public abstract void downloadFile(String url, String path, Callback.ProgressCallback<File> callback);

    public abstract List<MyWatchFaceEntity> getMyWatchFaces();

    public static WatchfaceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final WatchfaceManager INSTANCE = new WatchFaceModelImpl();
    }

}
