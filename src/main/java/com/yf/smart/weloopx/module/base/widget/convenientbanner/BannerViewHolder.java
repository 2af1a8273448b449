/*
 * One banner page: createView builds a center-cropped ImageView, and updateUI then loads the
 * entry's image URL into it through xUtils, so createView must run before updateUI.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import org.xutils.x;

/**
 * 一个轮播页：整页显示banner的图片
 */
public class BannerViewHolder {

    private ImageView imageView;

    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public void updateUI(Context context, int position, BannerEntity data) {
        x.image().bind(imageView, data.getImgurl());
    }
}
