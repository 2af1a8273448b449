/*
 * Abstract converter from a LabelByModelItem plus an int mode to an ActivityEntity. getInstance
 * always returns the one LabelToActivityConverter, which the holder class creates on first use.
 */
package com.yf.smart.weloopx.core.model;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.core.model.cache.LabelToActivityConverter;
import com.yf.smart.weloopx.core.model.net.result.LabelByModelItem;

public abstract class ActivityConverter {
    public static ActivityConverter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public abstract ActivityEntity toActivity(LabelByModelItem item, int mode);

    private static class InstanceHolder {
        static final ActivityConverter INSTANCE = new LabelToActivityConverter();
    }
}
