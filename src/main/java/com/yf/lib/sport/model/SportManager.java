/*
 * Gives singleton access to a SportManagerImpl, created lazily through the holder class. Its init
 * comes from SportModelBase.
 */
package com.yf.lib.sport.model;

public abstract class SportManager extends SportModelBase {
    public static SportManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final SportManager instance = new SportManagerImpl();
    }
}
