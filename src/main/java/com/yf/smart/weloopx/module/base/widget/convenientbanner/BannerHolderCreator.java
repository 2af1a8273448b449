/*
 * Supplies a new page holder; ConvenientBanner asks for one per page view it builds.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

/**
 * 创建轮播页的Holder；每个页面各用一个Holder
 */
public interface BannerHolderCreator<H extends BannerViewHolder> {
    H createHolder();
}
