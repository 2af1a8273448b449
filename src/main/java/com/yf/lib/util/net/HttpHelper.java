/*
 * Process-wide singleton that holds one HttpHeaderParams and a flag string. Its setters convert
 * raw strings and update that shared header. createRequestParamsWithOptions builds RequestParams
 * through RequestParamsBuilder, then attaches the current header as JSON under "YFHeader" and the
 * flag under "yfFlag". Each request therefore carries the header state at the time it is built, so
 * setters must run before requests are created. The state has no synchronization.
 */
package com.yf.lib.util.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

public class HttpHelper {

    private HttpHeaderParams httpHeader;
    private String flag;
    private HttpHelper() {
        Logger.info("HttpHelper", " HttpHelper constructor");
        this.flag = "";
        httpHeader = new HttpHeaderParams();
        httpHeader.setSystemType(HttpHeaderParams.SYSTEM_TYPE_ANDROID);
    }

    private static class HttpHelperHolder {
        static final HttpHelper instance = new HttpHelper();
    }

    public static HttpHelper getInstance() {
         return HttpHelperHolder.instance;
    }

    public static RequestParams createRequestParams(String url) {
        // No builder, headers or params; the shared headers are still added.
        return createRequestParamsWithOptions(url, null, null, null);
    }

    public static RequestParams createRequestParamsWithOptions(
            final String url, ParamsBuilder builder, final String[] headers, final String[] params) {
        RequestParams paramsRequest = new RequestParamsBuilder(url).setParamsBuilder(builder)
                                    .setHeaders(headers).setParams(params).buildRequestParams();
        // Even this static factory adds the singleton's current headers.
        HttpHelper.getInstance().addHeaders(paramsRequest);
        return paramsRequest;
    }

    public void addHeaders(RequestParams paramsRequest) {
        if (paramsRequest == null) {
            return;
        }
        String headerString = toHeaderJson();
        Logger.debugAndRecord("HttpHelper", ", 灰度标识 = " + flag + ",header:" + headerString);
        // Serialized on every call, so later setter calls affect only requests built afterward.
        paramsRequest.addHeader("YFHeader", headerString);
        paramsRequest.addHeader("yfFlag", flag);
    }

    public void setReleaseType(int releaseType) {
        Logger.info("HttpHelper", " releaseType = " + releaseType);
        httpHeader.setReleaseType(releaseType);
    }

    public void setAppVersion(String appVersion) {
        Logger.info("HttpHelper", " appVersion = " + appVersion);
        long result = 0; // each of up to four version parts takes 16 bits, the first part the highest
        if (!TextUtils.isEmpty(appVersion)) {
            try {
                String[] versionSplitArrays = appVersion.split("\\.");
                int lastValidOffset = versionSplitArrays.length - 1;
                for (int index = 0; index <= 3; index++) {
                    if (index <= lastValidOffset) {
                        int offsetBitTimes = (3 - index);
                        // Example: "1.2.3" gives 1<<48 | 2<<32 | 3<<16 = 0x0001000200030000. Parts
                        // past the fourth are ignored. If a part is not a number, the exception
                        // leaves the earlier parts set, so "1.x" gives 1<<48.
                        result |= (Long.parseLong(versionSplitArrays[index]) << (offsetBitTimes * 16));
                    }
                }
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        Logger.warn("HttpHelper", " result = " + result);
        httpHeader.setAppVersion(result);
    }

    public void setDeviceId(String deviceName) {
        long deviceResult = 0;
        String deviceId;
        if (!TextUtils.isEmpty(deviceName)) {
            try {
                // Keeps the text after the last space and reads it as hexadecimal; for example
                // "Watch 1A2B" gives "1A2B", which is 6699.
                deviceId = (deviceName.substring(deviceName.lastIndexOf(" ") + 1).replace(" ", "")).trim();
                deviceResult = Integer.valueOf(deviceId, 16);
                Logger.warn("HttpHelper",
                        " deviceName = " + deviceName + ", " + "deviceId = " + deviceId + ", deviceResult = " + deviceResult);
                httpHeader.setDeviceId(deviceResult);
            } catch (NumberFormatException e) {
                // When the hex part doesn't parse, or exceeds 7FFFFFFF for Integer.valueOf, the
                // header keeps its previous deviceId.
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            httpHeader.setDeviceId(deviceResult);
        }

    }

    public void setFirmwareType(String firmwareType) {
        httpHeader.setFirmwareType(firmwareType);
    }

    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // Non-numeric text throws NumberFormatException to the caller, because it is not
            // caught here.
            httpHeader.setUserId(Long.parseLong(userId));
        } else {
            // Empty or null input clears the user to 0.
            httpHeader.setUserId(0);
        }
    }

    public void reset() {
        // Clears only firmwareType, deviceId and userId, plus the flag; the other header values
        // survive.
        httpHeader.setAllEmpty();
        flag = "";
    }

    public void setFlag(String flag) {
       this.flag = flag;
    }

    public String toHeaderJson() {
        String httpHeaderInfo;
        if (httpHeader == null) {
            // Falls back to a fixed JSON error object so the header is never absent.
            httpHeaderInfo = "{\"exception\": \" yfHeader is null\"}";
        } else {
            try {
                httpHeaderInfo = httpHeader.toString();
                Log.i("HttpHelper", " httpHeader = " + httpHeaderInfo);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // On a serialization failure, the stack trace text is sent in place of the header.
                httpHeaderInfo = "{\"exception\": \"" + Log.getStackTraceString(e) + "\"}";
            }
        }
        return httpHeaderInfo;
    }

}
