package com.yf.lib.bluetooth.model;

/**
 * 表盘颜色方案
 */
public enum ColorScheme {
    //默认颜色
    defaultColor,
    //黑底黄字反色
    bwAndYbInver,
    //透色黑字反色
    bwAInver
}
