// Stand-in for xUtils 3's HttpMethod: the request methods and whether each carries a body.
package org.xutils.http;

public enum HttpMethod {
    /**
     * xUtils 3 also has MOVE, COPY, TRACE and CONNECT.
     */
    GET("GET"), POST("POST"), PUT("PUT"), PATCH("PATCH"), HEAD("HEAD"), DELETE("DELETE"), OPTIONS("OPTIONS");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    public static boolean permitsRequestBody(HttpMethod method) {
        return method == POST || method == PUT || method == PATCH || method == DELETE;
    }

    @Override
    public String toString() {
        return value;
    }
}
