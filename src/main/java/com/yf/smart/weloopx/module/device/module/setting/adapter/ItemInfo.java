/*
 * Mutable model for one settings row. It pairs a device FeatureItem with the display data the view
 * holders read: resource ids, colours, text values, the view type that picks the layout, and the
 * section used for divider spacing. Most setters return this, so a row can be built in one chained
 * expression; setShowSet returns nothing. Every field keeps Java's default (0, false or null)
 * until it is set.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;

public class ItemInfo extends IsGson {

    /**
     * Never set on its own; it is copied from the feature item in setFeatureItem and is the key
     * FeatureAdapter matches rows on.
     */
    private FeatureType featureId;
    private FeatureItem featureItem;
    private int nameResId;
    /**
     * Holders treat -1 as no resource and show msgContent instead.
     */
    private int messageResId;
    private int moreNameResId;
    private int nameColor;
    private String moreValue;
    private int moreValueColor;
    /**
     * Its ordinal is the RecyclerView view type, so it decides which holder and layout show the
     * row.
     */
    private SettingOptionType viewType;
    private SettingLevel viewSection;
    private boolean isShowSet;
    private String titleResId;
    private int titleColor;
    private boolean isShowTitle;
    private String msgContent;
    /**
     * Holders that read this skip setting the colour when it is 0, keeping the colour already on
     * the view.
     */
    private int msgColor;

    public ItemInfo() {

    }

    public int getMoreNameResId() {
        return moreNameResId;
    }

    public ItemInfo setMoreNameResId(int moreNameResId) {
        this.moreNameResId = moreNameResId;
        return this;
    }

    public FeatureType getFeatureId() {
        return featureId;
    }

    public FeatureItem getFeatureItem() {
        return featureItem;
    }

    /**
     * Keeps featureId in step with the item. A null argument throws NullPointerException before
     * either field changes.
     */
    public ItemInfo setFeatureItem(FeatureItem featureItem) {
        this.featureId = featureItem.getFeature();
        this.featureItem = featureItem;
        return this;
    }

    public int getNameResId() {
        return nameResId;
    }

    public ItemInfo setNameResId(int nameResId) {
        this.nameResId = nameResId;
        return this;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public ItemInfo setMessageResId(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    public SettingOptionType getViewType() {
        return viewType;
    }

    public ItemInfo setViewType(SettingOptionType viewType) {
        this.viewType = viewType;
        return this;
    }

    public SettingLevel getViewSection() {
        return viewSection;
    }

    public ItemInfo setViewSection(SettingLevel viewSection) {
        this.viewSection = viewSection;
        return this;
    }


    public int getNameColor() {
        return nameColor;
    }

    public ItemInfo setNameColor(int nameColor) {
        this.nameColor = nameColor;
        return this;
    }

    public String getMoreValue() {
        return moreValue;
    }

    public ItemInfo setMoreValue(String moreValue) {
        this.moreValue = moreValue;
        return this;
    }

    public int getMoreValueColor() {
        return moreValueColor;
    }

    public ItemInfo setMoreValueColor(int moreValueColor) {
        this.moreValueColor = moreValueColor;
        return this;
    }

    public boolean isShowSet() {
        return isShowSet;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a setter chain.
     */
    public void setShowSet(boolean showSet) {
        isShowSet = showSet;
    }

    public String getTitleResId() {
        return titleResId;
    }

    public ItemInfo setTitleResId(String titleResId) {
        this.titleResId = titleResId;

        return  this;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public ItemInfo setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    public ItemInfo setShowTitle(boolean showTitle) {
        this.isShowTitle = showTitle;
        return this;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public ItemInfo setMsgContent(String msgContent) {
        this.msgContent = msgContent;
        return this;
    }

    public int getMsgColor() {
        return msgColor;
    }

    public ItemInfo setMsgColor(int msgColor) {
        this.msgColor = msgColor;
        return this;
    }
}
