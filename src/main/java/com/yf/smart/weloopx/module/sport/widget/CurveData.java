/*
 * Public holder for curve arrays: segments, starts, ends and values. All four are null until
 * assigned.
 */
package com.yf.smart.weloopx.module.sport.widget;

public class CurveData {
    public int[][] segments;
    public int[] starts;
    public int[] ends;
    public float[] values;
    public CurveData(){
        segments = null;
        starts = null;
        ends = null;
    }
}
