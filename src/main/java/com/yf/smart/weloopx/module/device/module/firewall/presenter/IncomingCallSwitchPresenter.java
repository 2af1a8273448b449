/*
 * Presenter for the call-blocking switches: it reads the switch list, counts black-list records
 * and stores one switch state per type as 1 or 0.
 */
package com.yf.smart.weloopx.module.device.module.firewall.presenter;

import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallSwitchEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.List;

public class IncomingCallSwitchPresenter extends NetworkHelper {
    // 加载用户来电开关以及设置用户来电开关的数据

    public List<IncomingCallSwitchEntity> getSwitches() {
        return IncomingCallManager.getInstance().getCallSwitches();
    }

    public int getRecordCount() {
        List<IncomingCallRecordEntity> records = IncomingCallManager.getInstance().getBlackList();
        // A null list counts as 0 records.
        return records == null ? 0 : records.size();
    }

    public void setSwitch(int type, boolean isOn) {
        IncomingCallManager.getInstance().updateSwitchState(type, isOn ? 1 : 0);
    }
}
