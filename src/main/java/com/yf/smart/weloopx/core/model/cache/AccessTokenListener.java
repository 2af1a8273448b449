/*
 * Receives each new access token; UserModelImpl passes null when the user is cleared or refreshed.
 */
package com.yf.smart.weloopx.core.model.cache;

public interface AccessTokenListener {
    void onAccessTokenChanged(String token);
}
