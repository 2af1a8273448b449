/*
 * Caches the WeChat sport bound flag for the logged-in user. The flag is read from and written to
 * that user's ConfigStore under a key built from the device id, and a WeChatBindEvent is posted
 * whenever setBound runs.
 */
package com.yf.smart.weloopx.module.personal.wechat.presenter;

import com.yf.lib.bus.BusProvider;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;
import com.yf.smart.weloopx.event.third.WeChatBindEvent;

public class WeChatBindCache {

    private Boolean boundCache;

    private String userId = "";

    /**
     * Holder idiom: the instance is built only when getInstance first loads Holder.
     */
    private static class Holder{

        private static final WeChatBindCache INSTANCE = new WeChatBindCache();
    }

    public static WeChatBindCache getInstance(){

        return Holder.INSTANCE;
    }

    private WeChatBindCache() {
    }

    public boolean isBound(String devId){

        // Reload from storage when nothing is cached yet or the user has changed
        if (boundCache == null || !userId.equalsIgnoreCase(UserManager.getInstance().getUserId())) {

            // Stored as an int; any non-zero value means bound, and a missing key defaults to 0,
            // which means not bound.
            boundCache = ConfigStore.getInstance(WeLoopApplication.getContext(), UserManager.getInstance().getUserId()).getInt("KEY_WECHAT_BOUND"+devId, 0) != 0;

            userId = UserManager.getInstance().getUserId();
        }

        return boundCache;
    }

    public void setBound(String devId, boolean bid){

        boundCache = bid;

        // Example: devId AABBCC stores 1 or 0 under KEY_WECHAT_BOUNDAABBCC.
        ConfigStore.getInstance(WeLoopApplication.getContext(), UserManager.getInstance().getUserId()).setInt("KEY_WECHAT_BOUND"+devId, bid?1:0);

        BusProvider.getBus().post(new WeChatBindEvent(bid));
    }

}
