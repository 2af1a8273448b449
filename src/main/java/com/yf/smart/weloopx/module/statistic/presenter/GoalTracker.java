/*
 * Keeps two one-time flags in the shared SettingsManager, each moved from 0 to 1 at most once. The
 * first call to either mark method while its flag is still 0 stores 1 and reports 1 to the
 * listener given at construction. Later calls find the flag already set and do nothing.
 */
package com.yf.smart.weloopx.module.statistic.presenter;

import com.yf.smart.weloopx.core.model.SettingsManager;

public class GoalTracker {

    private GoalListener listener;

    public GoalTracker(GoalListener listener) {
        this.listener = listener;
    }

    /**
     * Reads and writes the NoviceBootSleepStatistic flag. Once it is 1, any later call returns
     * without notifying.
     */
    public void markStepsCounted() {
	if(SettingsManager.getInstance().getNoviceBootSleepStatistic() == 0) {
	    SettingsManager.getInstance().setNoviceBootSleepStatistic(1);
	    listener.onCountChanged(1);
	}
    }

    /**
     * Works like markStepsCounted but uses the NoviceBootSportsStatistic flag.
     */
    public void markCaloriesCounted() {
	if(SettingsManager.getInstance().getNoviceBootSportsStatistic() == 0) {
	    SettingsManager.getInstance().setNoviceBootSportsStatistic(1);
	    listener.onCountChanged(1);
	}
    }
}
