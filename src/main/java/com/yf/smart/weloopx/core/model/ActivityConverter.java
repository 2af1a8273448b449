package com.yf.smart.weloopx.core.model;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.core.model.cache.LabelToActivityConverter;
import com.yf.smart.weloopx.core.model.net.result.LabelByModelItem;

/**
 * Converts server label items into ActivityEntity objects, implemented by
 * LabelToActivityConverter.
 */
public abstract class ActivityConverter {
    public static ActivityConverter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The calories argument is supplied by the caller alongside the label item.
     */
    public abstract ActivityEntity toActivity(LabelByModelItem labelByModelItem, int calories);

    private static class InstanceHolder {
        static final ActivityConverter INSTANCE = new LabelToActivityConverter();
    }
}
