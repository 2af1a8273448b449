/*
 * Turns the primary section of the synced device data into activity, daily-gain and heart-rate
 * entities and saves them through DailyDataManager. A parse result already held in the context is
 * reused. Otherwise the bytes are parsed and the result is stored in the context for later use.
 * W4ResultBuilder builds the entities from that result. The callback gets success code 0 even when
 * there was no primary data.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.yf.lib.bluetooth.params.ByteBundle;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.w4.sport.W4ParseResult;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.net.result.BongDataResult;
import com.yf.smart.weloopx.module.sport.W4ResultBuilder;

import java.util.List;

public class ParseOriginalCommand extends SyncCommand {
    @Override
    void execute() {
        ByteBundle original = context.getOriginalData();
        // Null data or an empty primary section skips parsing, and success is still reported
        // below.
        if (original != null && original.getPrimaryLength() > 0) {
            parseOriginal(original.getPrimaryData(), original.getPrimaryLength());
        }
        if (callback != null) {
            callback.onSuccess(0);
        }
    }

    public void parseOriginal(byte[] originals, long size) {
        W4ParseResult result;
        // Parse locally only when no result is stored in the context yet
        if (context.getParseResult() == null) {
            Logger.infoAndRecord("DeviceSyncTask ParseOriginalCommand", " local parse : dataSize=" + size);
            // The long size is cast to int, and the parse covers size bytes from offset 0, which
            // need not be the whole array.
            result = parseData(originals, 0, (int) size);
            context.setParseResult(result);
        } else {
            result = context.getParseResult();
        }

        List<ActivityEntity> entities;
        List<DailyGainEntity> everyDayGain;
        List<HeartRateEntity> heartRates;
        BongDataResult bongResult;
        W4ResultBuilder builder = new W4ResultBuilder(result);
        // The most recently saved activity is read before building and handed to buildActivities.
        ActivityEntity activityEntity = DailyDataManager.getInstance().getLatestActivity();
        Logger.infoAndRecord("DeviceSyncTask ParseOriginalCommand"," local parse result : lastActivity=" + activityEntity);
        entities = builder.buildActivities(activityEntity);
        everyDayGain = builder.buildDailyGains();
        heartRates = builder.buildHeartRates();
        // bongResult gathers the built lists and the parse status from the context only for the
        // log line below. It is not saved.
        bongResult = new BongDataResult();
        bongResult.setParseStatus(context.getParseStatus());
        bongResult.setActivities(entities);
        bongResult.setDailyGain(everyDayGain);
        bongResult.setHeartRate(heartRates);

        Logger.infoAndRecord("DeviceSyncTask ParseOriginalCommand", " local parse result :\n" + bongResult);
        // The three built lists are saved together in one call, independent of bongResult.
        DailyDataManager.getInstance().saveDailyData(entities, everyDayGain, heartRates, false);
    }
}
