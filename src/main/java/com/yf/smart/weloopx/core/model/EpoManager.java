/*
 * Besides init, it offers three calls: parseEpoFragment turns an EpoFragmentDataEntity into an
 * EpoUpdate, getLeapSecond returns an int, and checkEpoUpdate reports a Boolean through a
 * NetCallback. getInstance returns one EpoDataModelImpl, created on the first call.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.cache.EpoDataModelImpl;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;

public abstract class EpoManager {

    public abstract void init(Context context);

    public static EpoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public abstract com.yf.smart.weloopx.core.model.storage.epocache.EpoUpdate parseEpoFragment(EpoFragmentDataEntity epoFragmentDataEntity);

    public abstract int getLeapSecond();

    public abstract void checkEpoUpdate(NetCallback<Boolean> callback);

    private static class InstanceHolder {
        static final EpoManager INSTANCE = new EpoDataModelImpl();
    }

}
