package com.yf.smart.weloopx.core.model.entity.log;

import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/**
 * The server's gray list of watches whose logs are collected: its version and the address of the
 * list itself.
 */
public class GrayDeviceInfo extends ServerResult {

    /**
     * Version number of the gray list. The list field holds where to fetch the list, not its
     * entries.
     */
    private int version;
    private String list;

    public int getVersion() {
        return version;
    }

    public String getList() {
        return list;
    }
}
