/*
 * Adds one page of catalogue entries to the common result fields; getDataList() returns the held
 * list itself, which is null if it was never filled.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;

import java.util.List;

/**
 * One page of the watch-face catalogue.
 */
public class WatchfaceListResult extends ServerResult {

    private List<WatchfaceEntity> dataList;

    public List<WatchfaceEntity> getDataList() {
        return dataList;
    }
}
