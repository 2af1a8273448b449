/*
 * Singleton HttpManager that sets the HTTP method on the given RequestParams and passes each call
 * on to the xUtils manager from x.http(). The asynchronous get and post also log the URL and
 * parameters first. The synchronous variants block the caller and pass on whatever xUtils throws.
 * The single instance lives in a holder class, which the JVM initializes once, on the first http()
 * call.
 */
package com.yf.lib.util.net;

import com.yf.lib.log.Logger;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpClient implements HttpManager {

    private HttpClient() {
        super();
    }

    /**
     * Loaded only when http() first reads instance, which delays building the client until then.
     */
    public static class HttpClientHolder {
        private static final HttpClient instance = new HttpClient();
    }

    public static HttpManager http() {
        return HttpClientHolder.instance;
    }

    @Override
    public <T> Callback.Cancelable get(RequestParams requestParams,
                                       Callback.CommonCallback<T> callback) {
        // Runs before the null check below, so requestParams must be non-null.
        requestParams.setMethod(HttpMethod.GET);
        if (requestParams != null) {
            // GET logs the string form of the parameters, while post logs the body content.
            Logger.debugAndRecord("YFNetwork", "[url:" + requestParams.getUri() + "]\n[params:" + requestParams.getStringParams() + "]");
        }
        return x.http().get(requestParams, callback);
    }

    @Override
    public <T> Callback.Cancelable post(RequestParams requestParams,
                                        Callback.CommonCallback<T> callback) {
        if (requestParams != null) {
            Logger.debugAndRecord("YFNetwork", "[url:" + requestParams.getUri() + "]\n[params:" + requestParams.getBodyContent() + "]");
        }
        // The method is set after logging, so the log doesn't depend on it.
        requestParams.setMethod(HttpMethod.POST);
        return x.http().post(requestParams, callback);
    }

    @Override
    public <T> Callback.Cancelable request(HttpMethod method, RequestParams requestParams,
                                           Callback.CommonCallback<T> callback) {
        requestParams.setMethod(method);
        // The method is written into the params and also passed separately, keeping both in
        // agreement.
        return x.http().request(method, requestParams, callback);
    }

    @Override
    public <T> T getSync(RequestParams requestParams, Class<T> resultType) throws Throwable {
        requestParams.setMethod(HttpMethod.GET);
        return x.http().getSync(requestParams, resultType);
    }

    @Override
    public <T> T postSync(RequestParams requestParams, Class<T> resultType) throws Throwable {
        requestParams.setMethod(HttpMethod.POST);
        return x.http().postSync(requestParams, resultType);
    }

    @Override
    public <T> T requestSync(HttpMethod method, RequestParams requestParams,
                             Class<T> resultType) throws Throwable {
        requestParams.setMethod(method);
        return x.http().requestSync(method, requestParams, resultType);
    }

    @Override
    public <T> T requestSync(HttpMethod method, RequestParams requestParams,
                             Callback.TypedCallback<T> callback) throws Throwable {
        requestParams.setMethod(method);
        return x.http().requestSync(method, requestParams, callback);
    }
}
