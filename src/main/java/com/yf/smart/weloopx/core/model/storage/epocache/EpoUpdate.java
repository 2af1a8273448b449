/*
 * Holds the bytes and descriptor sent for one requested range, plus the parts of that range not
 * yet filled from disk. create sizes the buffer at 2304 bytes (8 × 288) per block and starts with
 * the whole range uncovered; EpoDiskCache then fills in bytes and CRCs and shrinks
 * notUpdateFragments.
 */
package com.yf.smart.weloopx.core.model.storage.epocache;

import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpoUpdate {
    public byte[] bytes;
    public EpoFragmentDataEntity epoDesc;
    public List<EpoFragmentDataEntity> notUpdateFragments;

    public static EpoUpdate create(EpoFragmentDataEntity epoDesc) {
        EpoUpdate epoUpdate = new EpoUpdate();
        epoUpdate.epoDesc = epoDesc;
        epoUpdate.bytes = new byte[epoDesc.getDurationInSixHour() * 8 * 288];
        // Copied into an ArrayList because the list is added to and removed from during filling,
        // which the fixed-size Arrays.asList view would reject.
        epoUpdate.notUpdateFragments = new ArrayList<>(Arrays.asList(epoDesc));
        return epoUpdate;
    }

    @Override
    public String toString() {
        String result = "";
        result += "epoDesc:" + epoDesc;
        result += ",notUpdateFragments:" + GsonUtils.createGson().toJson(notUpdateFragments);
        return "{" + result + "}";
    }


}
