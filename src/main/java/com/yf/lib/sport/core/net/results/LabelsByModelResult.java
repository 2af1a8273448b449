/*
 * Server reply carrying a list of label records; the list stays null until it is set or filled by
 * parsing, because nothing initialises it.
 */
package com.yf.lib.sport.core.net.results;

import com.yf.lib.util.net.ServerResult;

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
