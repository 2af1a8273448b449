package com.yf.smart.weloopx.module.base.widget;

import java.util.Random;

/**
 * Description : 数字相关的工具类
 */
public final class NumberUtils {

    /**
     * Not used by clamp.
     */
    private final static Random RANDOM = new Random();

    /**
     * 将输入值限制在最小值和最大值之间
     *
     * @param input input
     * @param min   min
     * @param max   max
     * @return 限制后的值
     */
    public static int clamp(int input, int min, int max) {
        // Assumes min <= max; for example, clamp(15, 0, 10) returns 10. If min > max, an input
        // below min returns min.
        int k = input;
        if (k < min) {
            k = min;
        } else if (k > max) {
            k = max;
        }
        return k;
    }
}
