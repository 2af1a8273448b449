package com.yf.smart.weloopx.module.base.widget;

/**
 * 主要是优化Math中的一些运算
 */
@Deprecated
public class MathUtils {

    /**
     * Square root of float
     *
     * @param value init value
     * @return square root of the value
     */
    public static float sqrt(float value) {
        // Works in double precision and narrows the result to float.
        return (float)Math.sqrt(value);
    }
}
