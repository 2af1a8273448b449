/*
 * Max and min bounds for one alert, printed by toString under the label AlertValue.
 */
package com.yf.lib.bluetooth.model;

public class AlertRange {
    private int maxValue;
    private int minValue;

    @Override
    public String toString() {
        return "AlertValue{" + "maxValue=" + maxValue + ", minValue=" + minValue + '}';
    }
}
