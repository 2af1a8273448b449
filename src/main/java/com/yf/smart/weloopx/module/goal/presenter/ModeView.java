/*
 * Told the new setting value after ModeSwitchPresenter advances it.
 */
package com.yf.smart.weloopx.module.goal.presenter;

public interface ModeView {
    
    void onModeChanged(int newMode);
}
