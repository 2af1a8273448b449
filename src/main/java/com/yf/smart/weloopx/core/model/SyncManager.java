package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.cache.FirmwareModelImpl;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.params.QueryVersionParams;

/**
 * Abstract sync facade backed by FirmwareModelImpl; the protected constructor lets subclasses in
 * other packages extend it.
 */
public abstract class SyncManager {

    public static SyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected SyncManager() {
    }

    public abstract boolean isConnected();

    public abstract void addCallback(CompletionCallback callback);

    /**
     * params must not be null, as the NonNull annotation declares.
     */
    public abstract void startSession(@NonNull ContextParamEntity params);

    public abstract void init(Context context);

    public abstract String getToken();

    public abstract boolean isReady();

    public abstract void requestWithCallback(QueryVersionParams queryVersionParams, CompletionCallback callback);

    public abstract boolean hasKey(String key);

    public abstract void reset();

    public abstract void uploadBytes(NetCallback<byte[]> netCallback);

    public abstract void disconnect();

    /**
     * Pair with addCallback when a caller no longer wants results.
     */
    public abstract void removeCallback(CompletionCallback callback);

    public abstract String getSessionId();

    public abstract int getState();

    public abstract boolean isRunning();

    /**
     * Returns a SyncManager, which allows chaining calls after setting a key.
     */
    public abstract SyncManager withKey(String key);

    /**
     * Singleton created lazily on first getInstance; class-init locking makes it thread-safe.
     */
    private static class InstanceHolder {
        private static final SyncManager INSTANCE = new FirmwareModelImpl();
    }
}
