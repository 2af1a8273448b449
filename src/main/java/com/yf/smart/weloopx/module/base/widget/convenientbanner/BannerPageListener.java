/*
 * Receives banner page taps with the page's index in the data list.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

/**
 * 点击轮播页的回调，position是数据中的位置（从0开始）
 */
public interface BannerPageListener {
    void onItemClick(int position);
}
