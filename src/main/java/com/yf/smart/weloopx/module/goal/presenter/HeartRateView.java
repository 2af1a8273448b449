/*
 * Receives the computed heart-rate chart data and statistics for display.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.module.goal.entity.HeartRateStats;

public interface HeartRateView {

    void showHeartRates(HeartRateStats stats);
}
