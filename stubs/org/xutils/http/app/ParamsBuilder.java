// Stand-in for xUtils 3's ParamsBuilder: a hook that adds parameters and signs a request before
// it is sent (RequestParams calls it when one is given).
package org.xutils.http.app;

import org.xutils.http.RequestParams;

/**
 * xUtils 3 also has URI, cache-key and SSL hooks.
 */
public interface ParamsBuilder {

    void buildParams(RequestParams params) throws Throwable;

    void buildSign(RequestParams params, String[] signs) throws Throwable;
}
