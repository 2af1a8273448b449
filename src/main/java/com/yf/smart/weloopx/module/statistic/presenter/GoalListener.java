/*
 * Callback through which goal tracking reports a changed count.
 */
package com.yf.smart.weloopx.module.statistic.presenter;

public interface GoalListener {

    void onCountChanged(int count);

}
