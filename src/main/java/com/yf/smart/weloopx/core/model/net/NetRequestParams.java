/*
 * Builds xUtils request parameters that default to POST and get the shared HttpHelper headers as
 * soon as they are created. Every create overload funnels into the four-argument one, so all of
 * them share the header step. Any call to the four-argument addBodyParameter overload also
 * switches the request to multipart.
 */
package com.yf.smart.weloopx.core.model.net;

import android.net.Uri;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

import com.yf.lib.util.net.HttpHelper;

public class NetRequestParams extends RequestParams {
    public static NetRequestParams create() {
        return create(null, null, null, null);
    }

    public static NetRequestParams create(Uri.Builder builder) {
        // builder must not be null, since toString is called on it before anything else.
        return create(builder.toString(), null, null, null);
    }

    public static NetRequestParams create(String uri) {
        return create(uri, null, null, null);
    }

    public static NetRequestParams create(String uri, ParamsBuilder builder, String[] signs, String[] orderedParams) {
        NetRequestParams params = new NetRequestParams(uri, builder, signs, orderedParams);
        // Headers are added after construction, so header setup sees the POST method set in the
        // constructor.
        HttpHelper.getInstance().addHeaders(params);
        return params;
    }

    NetRequestParams(String uri, ParamsBuilder builder, String[] signs, String[] orderedParams) {
        super(uri, builder, signs, orderedParams);
        // POST becomes the default for every instance, replacing whatever method the superclass
        // chose.
        setMethod(HttpMethod.POST);
    }

    // Any body parameter switches the request to multipart
    @Override
    public void addBodyParameter(String key, Object value, String valueType, String fileName) {
        super.addBodyParameter(key, value, valueType, fileName);
        // The flag is set after the parameter is stored, on each call to this overload.
        setMultipart(true);
    }
}
