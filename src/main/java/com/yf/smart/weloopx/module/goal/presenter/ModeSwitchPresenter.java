/*
 * Advances the stored sleep-monitor setting one step at a time, 0 to 1 to 2, and notifies the view
 * only when a step happens; calls made out of order or repeated change nothing.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.core.model.SettingsManager;

public class ModeSwitchPresenter {

    private ModeView view;

    public ModeSwitchPresenter(ModeView view) {
        this.view = view;
    }

    public void switchToFirstMode() {
        if (SettingsManager.getInstance().getNoviceBootSleepMonitor() == 0) {
            SettingsManager.getInstance().setNoviceBootSleepMonitor(1);
            view.onModeChanged(1);
        }
    }

    public void switchToSecondMode() {
        if (SettingsManager.getInstance().getNoviceBootSleepMonitor() == 1) {
            SettingsManager.getInstance().setNoviceBootSleepMonitor(2);
            view.onModeChanged(2);
        }
    }
}
