// Stand-in for xUtils 3's ResponseParser: turns a response body into the result type that a
// @HttpResponse annotation names it for; x.http() checks the response, then parses its body.
package org.xutils.http.app;

import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

public interface ResponseParser {

    void checkResponse(UriRequest request) throws Throwable;

    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
