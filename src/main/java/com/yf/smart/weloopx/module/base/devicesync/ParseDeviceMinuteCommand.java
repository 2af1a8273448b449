/*
 * Parses the raw bundle stored by GetBongCommand into minute records, saves them, and reports
 * success to the callback whenever one is set. A parse result already held in the context is
 * reused rather than parsed again.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.yf.lib.bluetooth.params.ByteBundle;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.lib.w4.sport.W4ParseResult;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.module.sport.DeviceEntityMapper;

import java.util.List;

public class ParseDeviceMinuteCommand extends SyncCommand {

    @Override
    void execute() {
        // Requires GetBongCommand to have stored a bundle in the same context first.
        ByteBundle original = context.getOriginalData();
        Logger.infoAndRecord("DeviceSyncTask ParseDeviceMinuteCommand", " local parse start: original.getSportSize()=" + original.getPrimaryLength());
        if (original.getPrimaryLength() > 0) {
            parseLocally(original.getPrimaryData(), original.getPrimaryLength());
        }
        if (callback != null) {
            callback.onSuccess(0);
        }
    }

    private void parseLocally(byte[] buf, int dataSize) {
        W4ParseResult result;
        // parseData advances and persists the parser status. Parsing the same bytes twice would
        // start from a status that has already moved on, and the cached result avoids that.
        if (context.getParseResult() == null) {
            Logger.infoAndRecord("DeviceSyncTask ParseDeviceMinuteCommand", " local parse : dataSize=" + dataSize);
            //解析数据
            result = parseData(buf, 0, dataSize);
            context.setParseResult(result);
        } else {
            result = context.getParseResult();
        }
        Logger.infoAndRecord("DeviceSyncTask ParseDeviceMinuteCommand", " local parse result : result.minutes.size=" + result.minutes.size());

        //分钟数据存储
        List<DeviceMinuteEntity> minutes = DeviceEntityMapper.toDeviceMinutes(result);
        DailyDataManager.getInstance().saveDeviceMinutes(minutes);
    }
}
