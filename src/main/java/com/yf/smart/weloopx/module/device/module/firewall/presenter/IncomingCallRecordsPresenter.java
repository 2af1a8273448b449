/*
 * Presenter for the recent-call list: it reads recent calls from IncomingCallManager, re-tags a
 * record and moves its number between the black list, the white list and the crank-call store, or
 * deletes the record.
 */
package com.yf.smart.weloopx.module.device.module.firewall.presenter;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.event.firewall.UpdateAdapterEvent;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.List;

public class IncomingCallRecordsPresenter extends NetworkHelper {
    public List<IncomingCallRecordEntity> getRecords() {
        return IncomingCallManager.getInstance().getRecentCalls();
    }

    /**
     * The passed type is applied unchanged as the new sign type. Types 6 and 7 add the record to
     * one list and remove the number from the other. Any other type removes the number from both
     * lists and stores the record as a crank-call entry, keeping whatever sign state it already
     * had.
     */
    public void updateRecord(IncomingCallRecordEntity record,int beforeTaggingSignType) {
        Logger.info("IncomingCallRecordsPresenter"," 更新来电记录 updateIncomingCallRecord() 手机号 = " + record.getPhoneNum());
        record.setIsHandle(1);
        int afterTaggingSignType = beforeTaggingSignType;
        record.setSignType(afterTaggingSignType);

        if (afterTaggingSignType == 6) {
            Logger.info("IncomingCallRecordsPresenter"," 是黑名单 Is black call");
            record.setSignState(2);
            // For type 6 the number is added to the black list and removed from the white list.
            IncomingCallManager.getInstance().addToBlackList(record);
            IncomingCallManager.getInstance().removeFromWhiteList(record.getPhoneNum());
        } else if (afterTaggingSignType == 7) {
            Logger.info("IncomingCallRecordsPresenter"," 是白名单 Is white call");
            record.setSignState(3);
            IncomingCallManager.getInstance().addToWhiteList(record);
            IncomingCallManager.getInstance().removeFromBlackList(record.getPhoneNum());
        } else {
            Logger.info("IncomingCallRecordsPresenter", "其他手机号类型 ");
            IncomingCallManager.getInstance()
                    .removeFromWhiteList(record.getPhoneNum());
            IncomingCallManager.getInstance()
                    .removeFromBlackList(record.getPhoneNum());
            IncomingCallManager.getInstance()
                    .addCrankCall(record.toCrankCallEntity(record));
        }
        //标记信息为已读

        IncomingCallManager.getInstance().markRecordRead(record);
        // Posted after the record is marked read, so subscribers reload the updated data.
        BusProvider.getBus().post(new UpdateAdapterEvent());

    }

    /**
     * Unlike updateRecord, this posts no UpdateAdapterEvent.
     */
    public void deleteRecord(IncomingCallRecordEntity record) {
        Logger.info("IncomingCallRecordsPresenter"," deleteIncomingCallRecord()");
        IncomingCallManager.getInstance().deleteCallRecord(record);
    }

}
