package com.yf.smart.weloopx.module.device.module.setting.adapter;

/**
 * Depth of a settings menu entry.
 */
public enum SettingLevel {

    first//一级菜单
    ,
    second//子菜单
    ,
    third//3级菜单
}
