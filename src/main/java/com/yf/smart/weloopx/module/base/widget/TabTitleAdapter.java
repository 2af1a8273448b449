package com.yf.smart.weloopx.module.base.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * 标签标题适配器：提供每个标题的View、文字颜色和偏移，并在选中状态变化时设置样式
 */
public abstract class TabTitleAdapter {

    /**
     * The text colour a title starts with.
     */
    public abstract int getTextColor(int position);

    /**
     * How far the title at position is shifted, in pixels.
     */
    public abstract int getOffset(int position);

    /**
     * Styles a title view; reverse is true for the inverted (selected) look.
     */
    public abstract void applyStyle(int position, View view, boolean reverse);

    /**
     * Like ListView's getView: the view of the title at index, reusing convertView when given.
     */
    public abstract View getView(int index, View convertView, ViewGroup parent);
}
