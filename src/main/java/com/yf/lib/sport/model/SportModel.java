/*
 * Abstract model whose getInstance returns one shared SportModelImpl, created on first use.
 * Callers fetch a detail for an activity with a stroke distance in centimetres. The optimize flag
 * lives on that shared instance, and the detail builders read it from there.
 */
package com.yf.lib.sport.model;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;

/**
 * Builds sport detail data for stored activities.
 */
public abstract class SportModel extends SportModelBase {

    private static class InstanceHolder {
        static final SportModel instance = new SportModelImpl();
    }

    public static SportModel getInstance() {
        return InstanceHolder.instance;
    }

    public abstract SportDetailEntity getSportDetail(ActivityEntity activityEntity,
                                                     short strokeDistanceInCm);

    public abstract void setOptimizeEnabled(boolean optimizeEnabled);

    public abstract boolean isOptimizeEnabled();

}
