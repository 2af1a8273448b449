/*
 * Wraps a list of TargetValueEntity records from a server reply; the list stays null until
 * setDataList is called, and getDataList returns that same reference.
 */
package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.yf.smart.weloopx.core.model.entity.statistics.TargetValueEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import java.util.List;

public class TargetValueResult extends ServerResult {

    public List<TargetValueEntity> getDataList() {
        return dataList;
    }

    public void setDataList(List<TargetValueEntity> dataList) {
        this.dataList = dataList;
    }

    private List<TargetValueEntity> dataList;
}
