/*
 * Holder for one batch of band data: daily gain, activity and heart-rate lists, a parse-state
 * string and an extension object. BongDataResult reads and writes these package-private fields
 * directly, so renaming them breaks that class as well as the accessors here.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.google.gson.annotations.JsonAdapter;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.Extension;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.util.gson.UglyJsonDeserializer;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;

import java.util.List;

public class BongData extends IsGson {
    /**
     * Hex text that BongDataResult converts to and from the raw parse-status bytes.
     */
    String saveParseInfo;
    List<DailyGainEntity> dailyGain;
    List<ActivityEntity> activity;
    List<HeartRateEntity> heartRates;
    /**
     * Mapped through UglyJsonDeserializer instead of the default Gson mapping. Starts as an empty
     * Extension, so getExtension returns non-null unless setExtension was given null.
     */
    @JsonAdapter(UglyJsonDeserializer.class)
    Extension extension = new Extension();

    public String getSaveParseInfo() {
        return saveParseInfo;
    }

    public void setSaveParseInfo(String saveParseInfo) {
        this.saveParseInfo = saveParseInfo;
    }

    public List<DailyGainEntity> getDailyGain() {
        return dailyGain;
    }

    public void setDailyGain(List<DailyGainEntity> dailyGain) {
        this.dailyGain = dailyGain;
    }

    public List<ActivityEntity> getActivity() {
        return activity;
    }

    public void setActivity(List<ActivityEntity> activity) {
        this.activity = activity;
    }

    public List<HeartRateEntity> getHeartRates() {
        return heartRates;
    }

    public void setHeartRates(List<HeartRateEntity> heartRates) {
        this.heartRates = heartRates;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }
}
