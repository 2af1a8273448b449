/*
 * Builds a new mutable list on each call, holding two placeholder banners that share one bundled
 * asset image; only the image URL is set, so other BannerEntity fields keep their defaults.
 */
package com.yf.smart.weloopx.core.model.storage.cache;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地默认活动数据
 */
public class BannerDefaults {
    public static List<BannerEntity> getDefaultBanners() {
        List<BannerEntity> list = new ArrayList<>();
        BannerEntity entity1 = new BannerEntity();
        entity1.setImgurl("file:///android_asset/www/imgs/default_activity.jpeg");
        list.add(entity1);

        BannerEntity entity2 = new BannerEntity();
        entity2.setImgurl("file:///android_asset/www/imgs/default_activity.jpeg");
        list.add(entity2);
        return list;
    }
}
