/*
 * Server reply parsed from JSON whose data object holds a hex-encoded parse status and a list of
 * daily entries; both getters return null when data is absent.
 */
package com.yf.lib.sport.core.net.results;

import android.text.TextUtils;

import com.yf.lib.time.BytesUtil;
import com.yf.lib.util.net.ServerResult;
import com.yf.lib.util.net.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BongDataResult extends ServerResult {

    private class BongDataPayload {
        String parseStatus;
        List<Object> dailyDatas;
    }

    BongDataPayload data;

    /**
     * Returns null when data is missing or the status text is null or empty; otherwise it converts
     * the hex text to bytes with BytesUtil.
     */
    public byte[] getParseStatus() {
        if (data == null) {
            return null;
        }

        if (TextUtils.isEmpty(data.parseStatus)) {
            return null;
        }

        return BytesUtil.hexToBytes(data.parseStatus);
    }

    public List<Object> getDailyDatas() {
        if (data == null) {
            return null;
        }

        return data.dailyDatas;
    }
}
