/*
 * Supplies the tab subtitle views and colours for the watch face tabs, using four colours read
 * once from resources in the constructor. Titles come from WatchfaceActivity.tabTitles by index,
 * and applyStyle switches a subtitle between two text and background pairings.
 */
package com.yf.smart.weloopx.module.device.module.watchface.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.TabTitleAdapter;
import com.yf.smart.weloopx.module.device.module.watchface.activity.WatchfaceActivity;

/**
 * 自定义适配器，提供子标题的View和颜色。
 */
public class SubTitleAdapter extends TabTitleAdapter {
    private int focusedTextColor;
    private int defaultTextColor;

    private int focusedBgColor;
    private int defaultBgColor;

    private Context context;

    public SubTitleAdapter(Context context) {
        this.context = context;
        defaultTextColor = context.getResources().getColor(R.color.ranking_subtitle_default_color);
        focusedTextColor = context.getResources().getColor(R.color.ranking_subtitle_focused_color);
        focusedBgColor = context.getResources().getColor(R.color.ranking_subtitle_focused_bg_color);
        defaultBgColor = context.getResources().getColor(R.color.ranking_subtitle_default_bg_color);
    }

    /**
     * 返回子标题的初始颜色。
     */
    @Override
    public int getTextColor(int position) {
        // The same colour is returned for every position.
        return defaultTextColor;
    }

    @Override
    public int getOffset(int position) {
        return 0;

    }

    /**
     * 根据reverse设置子标题的文字颜色和背景色。
     */
    @Override
    public void applyStyle(int width_property, View view, boolean reverse) {
        // reverse pairs the default text colour with the focused background; otherwise the focused
        // text colour sits on the default background, which is the same pairing getView starts
        // with.
        if (reverse) {
            ((TextView) view).setTextColor(defaultTextColor);
            view.setBackgroundColor(focusedBgColor);
        } else {
            ((TextView) view).setTextColor(focusedTextColor);
            view.setBackgroundColor(defaultBgColor);
        }
    }

    /**
     * 此方法类似ListView的getView()方法，返回子标题的View。
     */
    @Override
    public View getView(int index, View subtitleItem, ViewGroup parentView) {
        if (subtitleItem == null) {
            // With parentView as root, inflate attaches the layout to parentView and returns
            // parentView itself, which is why the TextView is then taken as parentView's child at
            // index.
            subtitleItem = LayoutInflater.from(context).inflate(R.layout.ranking_sub_title, parentView);
        }

        // 找出子标题的定义（TextView）。

        TextView subtitleText = (TextView) parentView.getChildAt(index);

        // 下面设置子标题的文字、初始颜色和背景色。

        subtitleText.setText(WatchfaceActivity.tabTitles[index]); // 设置文字

        subtitleText.setTextColor(focusedTextColor);
        subtitleText.setBackgroundColor(defaultBgColor);

        return subtitleItem;
    }

}
