/*
 * Server result that wraps one BongData and exposes its lists, its extension and its parse state.
 * The parse state is stored in BongData as a hex string and handed out here as a byte array. Every
 * accessor goes straight to the wrapped instance's fields, so setters here change that BongData.
 */
package com.yf.smart.weloopx.core.model.net.result;

import android.text.TextUtils;

import com.yf.lib.time.BytesUtil;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.Extension;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;

import java.util.List;

public class BongDataResult extends ServerResult {

    /**
     * Created eagerly so no accessor meets a null wrapper, but the lists inside it stay null until
     * set.
     */
    private BongData dataList = new BongData();

    public List<DailyGainEntity> getDailyGain() {
        return dataList.dailyGain;
    }

    public List<HeartRateEntity> getHeartRate() {
        return dataList.heartRates;
    }

    public void setHeartRate(List<HeartRateEntity> heartRates) {
        dataList.heartRates = heartRates;
    }

    public void setDailyGain(List<DailyGainEntity> dailyGain) {
        this.dataList.dailyGain = dailyGain;
    }

    public List<ActivityEntity> getActivities() {
        return dataList.activity;
    }

    public void setActivities(List<ActivityEntity> activity) {
        this.dataList.activity = activity;
    }

    /**
     * Returns null when the stored hex is null or empty; otherwise it returns the bytes decoded by
     * BytesUtil.hexToBytes.
     */
    public byte[] getParseStatus() {
        byte[] result;
        if (TextUtils.isEmpty(dataList.saveParseInfo)) {
            result = null;
        } else {
            result = BytesUtil.hexToBytes(dataList.saveParseInfo);
        }
        return result;
    }

    /**
     * A null array stores null rather than an empty string, and getParseStatus reads both back as
     * null.
     */
    public void setParseStatus(byte[] parseStatus) {
        if (null != parseStatus) {
            dataList.saveParseInfo = BytesUtil.toHex(parseStatus);
        } else {
            dataList.saveParseInfo = null;
        }

    }


    public Extension getExtension() {
        return dataList.getExtension();
    }

}
