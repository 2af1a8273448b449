/*
 * Presenter over IncomingCallManager's black list: it adds, lists, handles and deletes records,
 * and posts UpdateAdapterEvent after handling or deleting so bus subscribers can reload.
 */
package com.yf.smart.weloopx.module.device.module.firewall.presenter;

import com.yf.lib.bus.BusProvider;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.event.firewall.UpdateAdapterEvent;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.List;

public class IncomingCallHandlingPresenter extends NetworkHelper {

    public void addRecord(IncomingCallRecordEntity record) {
        IncomingCallManager.getInstance().addToBlackList(record);
    }

    public List<IncomingCallRecordEntity> getRecords() {
        return IncomingCallManager.getInstance().getBlackList();
    }

    //处理记录
    public void handleRecord(IncomingCallRecordEntity record) {
        // The record is marked handled with sign type and state reset to 0. It is removed from
        // both lists and kept only as a crank-call entry.
        record.setIsHandle(1);
        record.setSignType(0);
        record.setSignState(0);
        IncomingCallManager.getInstance().removeFromWhiteList(record.getPhoneNum());
        IncomingCallManager.getInstance().removeFromBlackList(record.getPhoneNum());
        IncomingCallManager.getInstance().addCrankCall(record.toCrankCallEntity(record));
        IncomingCallManager.getInstance().markRecordRead(record);
        // The event is posted last, after the record is stored and marked read, so subscribers
        // reload the updated data.
        BusProvider.getBus().post(new UpdateAdapterEvent());
    }

    //删除记录
    public void deleteRecordByNumber(String number) {
        BusProvider.getBus().post(new UpdateAdapterEvent());
        IncomingCallManager.getInstance().removeFromBlackList(number);
    }
}
