/*
 * View holder that AppInfoAdapter keeps as a row's tag, holding the row's widgets and the
 * WhitelistAppInfo the row currently shows.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.module.device.module.whitelist.WhitelistAppInfo;

public class AppInfoHolder {

    public TextView nameView;
    public ImageView deleteView;
    public ImageView iconView;
    public WhitelistAppInfo app;
    public RelativeLayout parentLayout;

}
