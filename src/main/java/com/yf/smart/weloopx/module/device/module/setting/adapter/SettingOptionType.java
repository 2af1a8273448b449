package com.yf.smart.weloopx.module.device.module.setting.adapter;

/**
 * Which controls a settings row shows.
 */
public enum SettingOptionType {

    toggle/*仅有开关*/
    ,
    more/*仅有下一级菜单*/
    ,
    text/*仅有显示文字*/
    ,
    /*组合*************/
    toggle_text/*开关+文字说明*/
    ,
    toggle_more/*开关+下一级菜单*/
    ,
    more_text/*下一级菜单+文字说明*/,
    more_text_not_go,
    disturb_text
}
