/*
 * Turns an end time into chart x-axis ticks. buildAxis divides it by 60 and picks a tick unit of
 * 1, 5 or 30 by range. format then fills the shared fields with tick positions (tick number × 60,
 * back in the end time's unit) and labels, which buildAxis copies into a ChartDataEntity.
 */
package com.yf.smart.weloopx.module.sport.anaerobic;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.module.sport.entity.ChartDataEntity;

public class AxisScale {
    private int maxValue;
    private int step;
    private String[] labels;
    private float[] values;
    private int count;
    private int shortThreshold = 15;
    private int longThreshold = 60;

    private void format(int seq){
        // The step aims at about three ticks, rounded to a multiple of seq; e.g. maxValue 40, seq
        // 5: 40/5/3 ≈ 2.67 → 3, so step is 15, surplus 10, remainder 2, and since 20 ≥ 15 count is
        // 4.
        step = (int) Math.round(maxValue * 1.00 / seq / 3 ) * seq;
        if(step ==0) step = 1 * seq;
        int surplus = maxValue % step;
        int remainder = maxValue / step;
        // An extra tick is added only when the leftover is at least half a step; a smaller
        // leftover stays unlabeled past the last full step.
        if(surplus*2 >= step && surplus != 0){
            count = remainder + 2;
        }else {
            count = remainder + 1;
        }
        Logger.info("XyValueAndTextEntity","step = "+step +",remainder="+surplus +",quotient="+remainder);

        values = new float[count];
        labels = new String[count];
        for (int i=0;i<count;i++){
            values[i] = step * i * 60; // X轴 坐标是数字*60 每格
            labels[i] = String.valueOf(step * i);
            //最后X轴值多出来了,重新计算
            if(i == count - 1 && step * i > maxValue){
                // For 40 with step 15, the fourth tick would be 45, so it becomes 1800 + 600 =
                // 2400, labeled 40, exactly at maxValue.
                values[i] = values[i-1] + surplus * 60;//追加多出来的单位
                labels [i] = String.valueOf((int)values[i-1] / 60 + surplus);
            }
        }
    }

    public ChartDataEntity buildAxis(int endTime){
        ChartDataEntity chartDataEntity = new ChartDataEntity();
        maxValue = endTime / 60;
        if(maxValue<=shortThreshold){
            format(1); //0-15，折点单位为1
        }else if (maxValue > shortThreshold && maxValue <=longThreshold){
            format(5);
        }else if (maxValue > longThreshold){
            format(30);
        }
        chartDataEntity.setXValues(values);
        chartDataEntity.setXLabels(labels);
        return chartDataEntity;
    }
}
