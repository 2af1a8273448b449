/*
 * Server result holding the list of labelled segment items; the list is null until setDataList
 * assigns it.
 */
package com.yf.smart.weloopx.core.model.net.result;

import java.util.List;

public class LabelsByModelResult extends ServerResult {
    List<LabelByModelItem> dataList;

    public List<LabelByModelItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<LabelByModelItem> dataList) {
        this.dataList = dataList;
    }
}
