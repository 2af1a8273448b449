/*
 * Parses the secondary section of the synced device data as heart-rate records, maps them to
 * frequency entities and saves them through DailyDataManager. The callback then gets success code
 * 0 whether or not any heart-rate data was present.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.yf.lib.bluetooth.params.ByteBundle;
import com.yf.lib.log.Logger;
import com.yf.lib.w4.sport.W4HeartRateResult;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.module.sport.DeviceEntityMapper;

import java.util.List;

public class ParseDynamicHeartRateCommand extends SyncCommand {
    @Override
    void execute() {
        ByteBundle original = context.getOriginalData();
        Logger.infoAndRecord("DeviceSyncTask ParseDynamicHeartRateCommand", " local parse start: original.getDynamicHeartRateSize()=" + original.getSecondaryLength());
        // An empty secondary section skips parsing, and success is still reported below.
        if (original.getSecondaryLength() > 0) {
            parseHeartRate(original.getSecondaryData());
        }
        if (callback != null) {
            callback.onSuccess(0);
        }
    }

    private void parseHeartRate(byte[] bytes) {
        // The whole array is parsed, from offset 0 for bytes.length bytes.
        W4HeartRateResult result = W4Parser.parseHeartRate(bytes, 0, bytes.length);
        // Nothing is saved when the parse yields no heart rates, so saveFrequencies never receives
        // an empty list from here.
        if (result.heartRates.size() > 0) {
            List heartRateEntities = DeviceEntityMapper.toFrequencies(result.heartRates);
            Logger.infoAndRecord("DeviceSyncTask ParseDynamicHeartRateCommand", " local parse result DynamicHeartRateEntity:\n" + heartRateEntities.toString());
            DailyDataManager.getInstance().saveFrequencies(heartRateEntities);
        }
    }
}
