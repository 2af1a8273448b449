/*
 * Screen callbacks for sync progress, results, auto-sync start and disconnection.
 */
package com.yf.smart.weloopx.module.goal.presenter;

public interface SyncDataView {

    void onSyncResult(int resultType, int errorCode);

    void onSyncProgress(int count, int total);

    void onAutoSyncStart();

    void onSyncDisconnected();
}
