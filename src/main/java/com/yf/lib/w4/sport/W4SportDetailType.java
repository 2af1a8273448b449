/*
 * Integer codes naming kinds of sport detail data: step, track, heart rate, lap speed and sport.
 */
package com.yf.lib.w4.sport;

public class W4SportDetailType {
    public static final int YFSportDetailTypeStep = 0;
    public static final int YFSportDetailTypeLocus = 1;//轨迹
    public static final int YFSportDetailTypeHeart = 2;//心率
    public static final int YFSportDetailTypeLapSpeed = 3;//配速
    public static final int YFSportDetailTypeSport = 4;
}
