/*
 * Server result with public fields for a current page number and its run-info entries.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.sport.RunInfoEntity;

import java.util.ArrayList;

public class ServerRunInfoResult extends ServerResult {
    public int currentPage;
    public ArrayList<RunInfoEntity> runinfo;
}
