/*
 * Abstract startup hook that takes a Context and a UserManager. getInstance returns one
 * DatabaseModelImpl, which the holder class creates when getInstance is first called.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.cache.DatabaseModelImpl;

public abstract class AppInitManager {

    public abstract void setUserModel(UserManager userModel);

    public abstract void init(Context context);

    public static AppInitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final AppInitManager INSTANCE = new DatabaseModelImpl();
    }

}
