/*
 * Plain record whose public fields are written directly. The counters start at 0 and the date
 * starts as an empty string rather than null.
 */
package com.yf.smart.weloopx.core.model.entity;

/**
 * 同步和OTA数据统计实体。
 * <p/>
 * syncDataSize：同步的数据大小
 * syncDataDuration：同步花费的时间
 * happenDate：发生的日期
 * otaSize：OTA升级固件的大小
 * otaDuration：OTA升级花费的时间
 */
public class SyncAndOTAStatisticalEntity {

    public int syncDataSize = 0;
    public int syncDataDuration = 0;
    public String happenDate = "";
    public int otaSize = 0;
    public int otaDuration = 0;

}
