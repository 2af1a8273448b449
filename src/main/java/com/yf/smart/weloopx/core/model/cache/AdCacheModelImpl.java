/*
 * Caches one server-sent ad per logged-in user. loadAd works out a local image path, downloads the
 * image, and saves a new record only when the download succeeds. getAd returns the latest stored
 * record only while it is valid, unseen for 24 hours and jumped fewer than MAX_JUMP times;
 * markAdSeen and markAdJumped update those fields and delete the image once the jump limit is
 * reached. Every store access goes through getStore, so with no logged-in user each method does
 * nothing. init must run first, because getStore dereferences cachedUserId and getImagePath uses
 * context.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.core.model.net.FileDownloader;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao2.NeoAdDBUtil;

import java.io.File;

/**
 * 功能描述:广告
 */
public class AdCacheModelImpl extends com.yf.smart.weloopx.core.model.AdManager {
    //保存在内存的当前用户id，对比是否切换了用户
    private String cachedUserId;
    /**
     * Store opened for cachedUserId; getStore replaces it when the logged-in user changes, and it
     * stays null until the first successful getStore.
     */
    private NeoAdDBUtil adStore;
    private Context context;
    //广告图片最大可展示次数
    private static final int MAX_JUMP = 3;

    @Override
    public void init(Context context) {
        this.context = context;
        cachedUserId = "";
    }

    private void saveAd(NeoAdEntity ad){
        NeoAdDBUtil adStore = getStore();
        if (ad == null || !ad.isVaild() ||  adStore == null) {
            return;
        }
        adStore.save(ad);
    }

    @Override
    public NeoAdEntity getAd() {
        NeoAdDBUtil adStore = getStore();
        if (adStore == null){
            return null;
        }
        NeoAdEntity ad = adStore.queryLatest();
        // Example: an ad with 1 jump last seen at 10:00 yesterday is returned again after 10:00
        // today, but once jumpTimes reaches 3 it is never returned.
        if (ad != null
                && ad.isVaild()
                //是否超过24h的阅读时间
                && org.joda.time.DateTime.now().getMillis() - ad.getLastSeeTimeMills() > 1000 * 60 * 60 * 24
                //显示次数是否超过3次
                && ad.getJumpTimes() < MAX_JUMP
        ){
            return ad;
        }
        return null;
    }

    @Override
    public void markAdSeen(NeoAdEntity ad) {
        NeoAdDBUtil adStore = getStore();
        if (adStore == null || ad == null || !ad.isVaild()){
            Logger.errorAndRecord("Ad", "mark read error.");
            return;
        }
        // The seen time starts the 24-hour hiding window checked in getAd; jumpTimes is not
        // changed here, so the image is deleted only if the limit was already reached.
        ad.setLastSeeTimeMills(org.joda.time.DateTime.now().getMillis());
        adStore.save(ad);
        if (ad.getJumpTimes() >= MAX_JUMP) {
            deleteCacheFile(ad);
        }
    }

    @Override
    public void markAdJumped(NeoAdEntity ad) {
        NeoAdDBUtil adStore = getStore();
        if (adStore == null
                || ad == null
                || !ad.isVaild()){
            Logger.errorAndRecord("Ad", "mark jump error");
            return;
        }
        // Counts go 0, 1, 2, 3; the third jump reaches MAX_JUMP, so the image is deleted and getAd
        // stops returning this ad.
        ad.setJumpTimes(ad.getJumpTimes() + 1);
        adStore.save(ad);
        if (ad.getJumpTimes() >= MAX_JUMP) {
            deleteCacheFile(ad);
        }
    }

    private void closeAd(){
        NeoAdDBUtil adStore = getStore();
        if (adStore == null){
            return;
        }
        NeoAdEntity ad = adStore.queryLatest();
        if (ad != null){
            // Setting jumpTimes to the limit keeps the record but makes getAd reject it and stops
            // loadAd from downloading its image again.
            ad.setJumpTimes(MAX_JUMP);
            deleteCacheFile(ad);
            adStore.save(ad);
        }
    }

    private void deleteCacheFile(@NonNull NeoAdEntity ad) {
        // An empty path means no image was ever assigned; a failed deletion is only logged.
        if (!TextUtils.isEmpty(ad.getCachePath())) {
            try {
                File cache = new File(ad.getCachePath());
                if (cache.exists()) {
                    cache.delete();
                }
            } catch (Exception e) {
                Logger.errorAndRecord("Ad", "delete ad file cache exception.");
            }
        }
    }

    private NeoAdDBUtil getStore() {
        String userId = UserManager.getInstance().getUserId();
        //非登陆用户无广告，广告必须为本地用户缓存，
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        //如果内存缓存用户id相同，直接返回已有对象
        if (cachedUserId.equalsIgnoreCase(userId) && adStore != null) {
            return adStore;
        }
        cachedUserId = userId;
        adStore = new NeoAdDBUtil(context, userId);
        return adStore;
    }

    private NeoAdEntity findAd(String imgUrl, String jumpUrl) {
        NeoAdDBUtil adStore = getStore();
        if (adStore != null) {
            return adStore.queryByUrls(imgUrl, jumpUrl);
        }
        return null;
    }

    private String getImagePath(NeoAdEntity ad){
        //广告图片名称
        if (TextUtils.isEmpty(ad.getImgurl())){
            Logger.errorAndRecord("Ad", "ad image url error.");
            return null;
        }
        int imagePos = ad.getImgurl().lastIndexOf('/');
        if (imagePos < -1) {
            Logger.errorAndRecord("Ad", "ad image not invalid.");
            return null;
        }
        // Example: an image URL ending in "/banner.png" gives the file name "banner.png", stored
        // directly in the app files directory.
        String imageName = ad.getImgurl().substring(imagePos + 1);
        return context.getFilesDir().getPath() + "/" + imageName;
    }

    private boolean isCached(NeoAdEntity ad) {
        if (!TextUtils.isEmpty(ad.getCachePath())){
            File cache = new File(ad.getCachePath());
            return cache.exists();
        }
        return false;
    }

    private void downloadImage(NeoAdEntity ad) {
        // The record is saved only in onSuccess, so a new ad enters the store only after its image
        // has downloaded; after a failure, a later loadAd tries again.
        FileDownloader.downloadUri(ad.getImgurl(), ad.getCachePath(), new NetCallback<String>() {
            @Override
            public void onSuccess(String result) {
                saveAd(ad);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.errorAndRecord("Ad", "download ad error:" + errorCode);
            }
        });
    }

    @Override
    public synchronized void loadAd(NeoAdEntity ad){
        if (ad == null){
            return;
        }
        // A closed flag from the server retires the latest stored ad instead of loading this one.
        if (ad.isClosed()) {
            closeAd();
            return;
        }
        if (!ad.isVaild()){
            return;
        }
        //获取图片路径，
        String path = getImagePath(ad);
        //如果无法获得图片路径
        if (TextUtils.isEmpty(path)){
            return;
        }
        // The path is set before the lookup and download so that downloadImage has a target file
        // and the saved record remembers it.
        ad.setCachePath(path);
        //查询本地是否有图片还未失效广告，如果有，不需要缓存
        NeoAdEntity oldAd = findAd(ad.getImgurl(), ad.getGourl());
        // An already stored ad with the same image and jump URLs keeps its seen time and jump
        // count; its image is fetched again only if it is missing and the ad can still be shown.
        if (oldAd != null && oldAd.isVaild()){
            //如果没有缓存图片，重新下载该广告资源
            if (!isCached(oldAd) && oldAd.getJumpTimes() < MAX_JUMP) {
                downloadImage(oldAd);
            }
            return;
        }
        //获取本地低于最后一条记录的广告图片，并删除其缓存
        NeoAdEntity lastExistsAd = getAd();
        if (lastExistsAd != null && lastExistsAd.isVaild()) {
            deleteCacheFile(lastExistsAd);
        }
        //下载新的广告资源
        downloadImage(ad);
    }
}
