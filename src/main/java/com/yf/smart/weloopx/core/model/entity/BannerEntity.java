package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

/**
 * One banner of the sport tab: its picture, the page it opens and, when set, a link that an
 * installed app opens first.
 */
public class BannerEntity extends IsGson {

    private String imgurl;
    private String url;
    /**
     * Null or empty when the banner has no app link; then only url is there to open.
     */
    private String thirdurl;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThirdurl() {
        return thirdurl;
    }

    public void setThirdurl(String thirdurl) {
        this.thirdurl = thirdurl;
    }
}
