package com.yf.lib.util.net;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

/**
 * Builder to build request params
 * including encode the url
 */

public class RequestParamsBuilder {
    private String uri;
    private ParamsBuilder paramsBuilder;
    private String[] headers;
    private String[] params;

    public RequestParamsBuilder(String uri) {
        this.uri = uri;
    }

    /**
     * This form leaves uri null, so buildRequestParams passes a null uri.
     */
    public RequestParamsBuilder(){
        super();
    }

    public RequestParamsBuilder setParamsBuilder(ParamsBuilder paramsBuilder) {
        this.paramsBuilder = paramsBuilder;
        return this;
    }

    public RequestParamsBuilder setHeaders(String[] headers) {
        this.headers = headers;
        return this;
    }

    public RequestParamsBuilder setParams(String[] params) {
        this.params = params;
        return this;
    }

    /**
     * If the uri does not parse as it is, rebuilds the URL with the multi-argument URI constructor,
     * which percent-encodes illegal characters, and toASCIIString also encodes non-ASCII. For example, a space in the path
     * becomes %20. If parsing fails the raw uri is used, and empty input becomes null.
     */
    public RequestParams buildRequestParams() {
        String encodedUri;
        if(TextUtils.isEmpty(uri)) {
           encodedUri = null;
        } else {
            encodedUri = uri;
            try {
                URL url = new URL(uri);
                URI uriLocal;
                try {
                    uriLocal = new URI(uri);
                } catch (URISyntaxException notParsed) {
                    uriLocal = new URI(
                            url.getProtocol(),
                            url.getUserInfo(),
                            url.getHost(),
                            url.getPort(),
                            url.getPath(),
                            url.getQuery(),
                            url.getRef());
                }
                encodedUri = uriLocal.toASCIIString();
            } catch (MalformedURLException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (URISyntaxException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return new RequestParams(encodedUri, paramsBuilder, headers, params);
    }
}
