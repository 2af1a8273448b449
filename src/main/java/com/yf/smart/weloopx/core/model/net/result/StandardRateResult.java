/*
 * Server result wrapping a bare int array; the getter hands back the same array, not a copy.
 */
package com.yf.smart.weloopx.core.model.net.result;

public class StandardRateResult extends ServerResult {

    private int[] dataList;

    public int[] getDataList() {
        return dataList;
    }

    public void setDataList(int[] dataList) {
        this.dataList = dataList;
    }
}
