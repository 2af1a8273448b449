/*
 * Describes one ad: a target link, an image link, a local cache path, the time it was last shown
 * and a jump count. It also offers checks for whether the ad is usable or switched off.
 */
package com.yf.smart.weloopx.core.model.entity;

import android.text.TextUtils;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.Serializable;

public class NeoAdEntity extends IsGson implements Serializable {

    private String gourl;
    private String imgurl;

    //广告的缓存地址
    private String cachePath;

    //广告最新一次显示的时间戳
    private long lastSeeTimeMills = 0;
    private int jumpTimes = 0;

    public void setGourl(String gourl){
        this.gourl = gourl;
    }
    public String getGourl(){
        return gourl;
    }
    public void setImgurl(String imgurl){
        this.imgurl = imgurl;
    }
    public String getImgurl(){
        return imgurl;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getCachePath() {
        return cachePath;
    }

    /**
     * 是否是正常的广告
     */
    public boolean isVaild(){

        // TextUtils.isEmpty counts both null and "" as empty, so both links must be non-empty for
        // this to return true.
        return !TextUtils.isEmpty(imgurl) && !TextUtils.isEmpty(gourl);

    }

    public boolean isClosed(){
        // Looks only at imgurl, so an ad with an image but no target link is neither valid nor
        // closed.
        return TextUtils.isEmpty(imgurl);
    }

    public long getLastSeeTimeMills() {
        return lastSeeTimeMills;
    }

    public void setLastSeeTimeMills(long lastSeeTimeMills) {
        this.lastSeeTimeMills = lastSeeTimeMills;
    }

    public int getJumpTimes() {
        return jumpTimes;
    }

    public void setJumpTimes(int jumpTimes) {
        this.jumpTimes = jumpTimes;
    }
}
