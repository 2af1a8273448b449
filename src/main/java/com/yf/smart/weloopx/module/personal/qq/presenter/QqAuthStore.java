/*
 * Every getter runs loadAuthorizeInfo first, so a caller never sees an entry cached for a previous
 * user. Storage is per user: ConfigStore is opened with the current user id, and the entity is
 * kept as JSON under KEY_QQ_AUTHORIZE_INFO. saveAuthorizeInfo replaces the cached entity, writes
 * it and posts a QqHealthBindEvent. A reload posts the same event, so any getter can trigger one.
 */
package com.yf.smart.weloopx.module.personal.qq.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.bus.BusProvider;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;
import com.yf.smart.weloopx.core.utils.GsonUtils;
import com.yf.smart.weloopx.event.third.QqHealthBindEvent;
import com.yf.smart.weloopx.module.personal.qq.entity.AuthorizeInfoEntity;

/**
 * Process-wide cache of the QQ authorization for the current user. It is reloaded whenever the
 * logged-in user id changes.
 */
public class QqAuthStore {

    private Context context;
    /**
     * The user id the cached entity was loaded for; it is compared on every access.
     */
    private String boundUserId = "";
    private AuthorizeInfoEntity authorizeInfo;

    /**
     * Created eagerly when the class is first used, so the application context must already be
     * available at that point.
     */
    private static QqAuthStore INSTANCE = new QqAuthStore();

    private QqAuthStore() {
        context = WeLoopApplication.getContext();
    }

    public static QqAuthStore getInstance() {
        return INSTANCE;
    }

    public boolean isOutOfDate() {
        loadAuthorizeInfo();
        return authorizeInfo.isOutOfDate();
    }

    public boolean isBound() {
        loadAuthorizeInfo();
        return authorizeInfo.isBound();
    }

    public String getAccessToken() {
        loadAuthorizeInfo();
        return authorizeInfo.getAccessToken();
    }

    public String getOpenId() {
        loadAuthorizeInfo();
        return authorizeInfo.getOpenId();
    }

    public long getExpireDateInSecond() {
        loadAuthorizeInfo();
        return authorizeInfo.getExpireDateInSecond();
    }

    public AuthorizeInfoEntity getAuthorizeInfo() {
        loadAuthorizeInfo();
        return authorizeInfo;
    }

    /**
     * The event carries isBound of the new data, so saving an expired or empty token posts false.
     */
    public void saveAuthorizeInfo(final String accessToken, final String openId, final long expireDateInSecond) {
        authorizeInfo = new AuthorizeInfoEntity();
        authorizeInfo.set(accessToken, openId, expireDateInSecond);

        persistAuthorizeInfo();

        BusProvider.getBus().post(new QqHealthBindEvent(authorizeInfo.isBound()));
    }

    private void persistAuthorizeInfo() {
        // Written to the store of whichever user is logged in when the call is made.
        ConfigStore.getInstance(context, UserManager.getInstance().getUserId()).setString("KEY_QQ_AUTHORIZE_INFO", GsonUtils.createGson().toJson(authorizeInfo));
    }

    private void loadAuthorizeInfo() {
        // The user id is compared ignoring case, so ids that differ only in case share one
        // cached entry.
        if (authorizeInfo == null || !boundUserId.equalsIgnoreCase(UserManager.getInstance().getUserId())) {
            ConfigStore configStore = ConfigStore.getInstance(context, UserManager.getInstance().getUserId());

            String authInfoJson = configStore.getString("KEY_QQ_AUTHORIZE_INFO");
            // Example: with no JSON but a stored token, the token, open id and expiry are read
            // from the three separate keys; expireDate must then parse as a long, or this call
            // throws.
            if (!TextUtils.isEmpty(authInfoJson)) {
                authorizeInfo = GsonUtils.createGson().fromJson(authInfoJson, AuthorizeInfoEntity.class);
            } else {
                // Fall back to the separately stored keys
                String accessToken = configStore.getString("KEY_QQ_ACCESS_TOKEN");
                String openId = configStore.getString("KEY_QQ_OPEN_ID");
                String expireDate = configStore.getString("KEY_QQ_EXPIRES_DATE");

                // With no stored token, the entity keeps its empty defaults, which read as not
                // bound.
                authorizeInfo = new AuthorizeInfoEntity();
                if (!TextUtils.isEmpty(accessToken)) {
                    authorizeInfo.set(accessToken, openId, Long.parseLong(expireDate));
                }
            }

            // Recording the id after loading stops further reloads until the user changes.
            boundUserId = UserManager.getInstance().getUserId();

            // Posted on every reload, including the first, so subscribers learn the state of the
            // newly loaded user.
            BusProvider.getBus().post(new QqHealthBindEvent(authorizeInfo.isBound()));
        }
    }
}
