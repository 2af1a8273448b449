/*
 * Signs users in with a QQ or WeChat account, or binds one, and reports every step through a
 * LoginView. loginWithQQ and loginWithWeChat start SDK authorization. requestWeChatUserInfo
 * exchanges a code for a token, and fetchWeChatUserInfo and fetchQQUserInfo then read the profile
 * and hand it either to a login method or to bindThirdPartyAccount. After a successful login, an
 * empty stored nickname seeds the account from the third-party profile and sends the view to
 * profile setup; otherwise the view goes home. All callbacks share the view and context fields,
 * which detachView clears.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.utils.GsonUtils;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.base.map.QqLoginManager;
import com.yf.smart.weloopx.module.base.map.StringCallback;
import com.yf.smart.weloopx.module.base.map.WeChatUtil;
import com.yf.smart.weloopx.module.login.entity.WeChatEntity;
import com.yf.smart.weloopx.module.login.entity.WechatUserInfoEntity;
import com.yf.smart.weloopx.module.personal.qq.action.SaveQqAuthAction;
import com.yf.lib.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyPresenter extends NetworkHelper{
    private LoginView view;
    private Context context;

    public ThirdPartyPresenter(Context context, LoginView v) {
        this.context = context;
        this.view = v;
    }

    public void detachView() {
        this.context = null;
        this.view = null;
    }

    /**
     * Leaves view null, so with this constructor only the methods that never touch the view work:
     * loginWithQQ, loginWithWeChat, requestWeChatUserInfo, getCurrentUserAccount and the number
     * checks.
     */
    public ThirdPartyPresenter(Context context) {
        this.context = context;
    }

    public void loginWithQQ(){
        // Only starts authorization with the stored context; no result is handled in this method.
        QqLoginManager.getInstance().authorize(context, 0);
    }

    public void loginWithWeChat(){
        WeChatUtil.getInstance().authorize(context, 0);
    }

    /**
     * Expects sex already mapped to 0 or 1, expireSeconds as a decimal number string, and a
     * QQToken whose access token is saved after a successful login.
     */
    public void loginWithQQAccount(String type, final String openId, final String nickname, final com.tencent.connect.auth.QQToken mTencent, final String expireSeconds,
                                   final int sex, final String headPicUrl){
        // When offline, the message is shown, progress is cleared and failure is reported, and no
        // request is sent.
        if (!isNetworkAvailable()){
            view.onDeviceRemoved(context.getString(R.string.net_unuse));
            view.onRefresh();
            view.onThirdPartyLoginFailed();
            return;
        }
        // Shows the busy state with empty text; the callback paths below clear it with onRefresh.
        view.onDeviceSelected("");
        AccountManager.getInstance().loginByThirdParty(openId, type, nickname, new CompletionCallback() {
            @Override
            public void onComplete() {
                if (view != null){
                    view.onRefresh();
                }
                // An empty stored nickname after login marks a first-time account. In that case
                // the QQ nickname, sex and head picture are saved into the current account and the
                // user goes to profile setup; otherwise the user goes straight home.
                if(TextUtils.isEmpty(UserManager.getInstance().getUserReader().getNickname())){
                    UserAccountEntity userAccountEntity = getCurrentUserAccount();
                    userAccountEntity.setNickname(nickname);
                    userAccountEntity.setSex(sex);
                    userAccountEntity.setHeadPicAddress(headPicUrl);
                    UserManager.getInstance().saveUserAccount(userAccountEntity);

                    Logger.errorAndRecord("ThirdPresenter", "getQQUserInfo, head url = " + headPicUrl);
                    if (view != null) {
                        view.navigateToProfileSetup();
                    }
                } else if (view != null) {
                    view.navigateToHome();
                }

                // The token, openId and expiry are saved in both branches, after navigation.
                // expireSeconds must parse as a long, or parseLong throws NumberFormatException.
                long expires = Long.parseLong(expireSeconds);
                SaveQqAuthAction saveAction = new SaveQqAuthAction(mTencent.getAccessToken(), openId, expires);
                saveAction.execute();
            }

            @Override
            public void onResult(int errCode, String failMsg) {
                Logger.errorAndRecord("ThirdPresenter", "getQQUserInfo, onError = " + failMsg);
                view.onRefresh();

                // Falls back to the generic login_fail text when getErrorMessage gives null or
                // empty.
                if (!TextUtils.isEmpty(getErrorMessage(errCode, failMsg))){
                    view.onDeviceRemoved(getErrorMessage(errCode , failMsg));
                } else {
                    view.onDeviceRemoved(context.getString(R.string.login_fail));
                }
                view.onThirdPartyLoginFailed();
            }
        });
    }

    public void loginWithWeChatAccount(String type,final String openId, final WechatUserInfoEntity wechatUserInfoEntity , String accessToken){

        if (!isNetworkAvailable()){
            view.onDeviceRemoved(context.getString(R.string.net_unuse));
            view.onRefresh();
            view.onThirdPartyLoginFailed();
            return;
        }

        view.onDeviceSelected("");

        // Only the WeChat nickname is sent with the login request; the rest of the profile is used
        // only if the stored nickname is still empty afterwards.
        AccountManager.getInstance().loginByThirdParty(openId, type, wechatUserInfoEntity.getNickname(), new CompletionCallback() {
            @Override
            public void onComplete() {
                if (view != null){
                    view.onRefresh();
                }

                if (TextUtils.isEmpty(UserManager.getInstance().getUserReader().getNickname())) {
                    UserAccountEntity userAccountEntity = getCurrentUserAccount();
                    userAccountEntity.setNickname(wechatUserInfoEntity.getNickname());
                    // A WeChat sex of "1" is stored as 0, and every other value, null included, as
                    // 1; for example "2" becomes 1.
                    userAccountEntity.setSex("1".equals(wechatUserInfoEntity.getSex()) ? 0 : 1);
                    userAccountEntity.setHeadPicAddress(wechatUserInfoEntity.getHeadimgurl());
                    Logger.errorAndRecord("ThirdPresenter", "getWeChatUserInfo, onSuccess, headUrl = "
                            + wechatUserInfoEntity.getHeadimgurl());
                    UserManager.getInstance().saveUserAccount(userAccountEntity);
                    view.onRefresh();

                    view.navigateToProfileSetup();
                } else {
                    view.navigateToHome();
                }
            }

            @Override
            public void onResult(int errCode, String failMsg) {
                if (view != null){
                    view.onRefresh();
                }
                if (!TextUtils.isEmpty(getErrorMessage(errCode, failMsg))){
                    view.onDeviceRemoved(getErrorMessage(errCode , failMsg));
                } else {
                    view.onDeviceRemoved(context.getString(R.string.login_fail));
                }
                view.onThirdPartyLoginFailed();
            }
        });
    }

    /**
     * The profile is fetched with the openId and accessToken arguments, but the follow-up login or
     * bind takes the openid and access token from weChatEntity. loginType 0 logs in with type "2";
     * any other value binds instead.
     */
    public void fetchWeChatUserInfo(final String openId, final String accessToken, final WeChatEntity weChatEntity, final int loginType) {
        view.onDeviceSelected("");
        WeChatUtil.getInstance().fetchUserInfo(openId, accessToken, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                view.onRefresh();
                // An empty result, or one that Gson parses to null, ends here with only onRefresh
                // and no failure callback.
                if (!TextUtils.isEmpty(result)){
                    WechatUserInfoEntity wechatUserInfoEntity = GsonUtils.createGson().fromJson(result, WechatUserInfoEntity.class);
                    if (wechatUserInfoEntity != null) {
                        if (loginType == 0){
                            loginWithWeChatAccount("2", weChatEntity.getOpenid(), wechatUserInfoEntity, weChatEntity.getAccess_token());
                        } else {
                            bindThirdPartyAccount(weChatEntity.getOpenid(), "2", wechatUserInfoEntity.getNickname());
                        }
                        // The unionid is checked only for logging, after the login or bind has
                        // already started.
                        if(TextUtils.isEmpty(wechatUserInfoEntity.getUnionid())){
                            Logger.errorAndRecord("ThirdPresenter", "Wechat user's unionid is empty.");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
                Logger.infoAndRecord("ThirdPresenter", "Wechat user info is error.");
                view.onDeviceRemoved(reason);
                view.onRefresh();
                // For a login the failure is reported; for a bind the view is sent home.
                if (loginType == 0) {
                    view.onThirdPartyLoginFailed();
                } else {
                    view.navigateToHome();
                }
            }
        });
    }

    /**
     * Passes the token response string straight through to the caller's callback, logging failures
     * first.
     */
    public void requestWeChatUserInfo(String code, final StringCallback stringCallback) {
        WeChatUtil.getInstance().fetchAccessToken(code, new StringCallback() {
            @Override
            public void onSuccess(String succ) {
                stringCallback.onSuccess(succ);
            }

            @Override
            public void onFailure(String failed) {
                Logger.info("ThirdPresenter", " onFailure = " + failed);
                stringCallback.onFailure(failed);
            }
        });
    }

    /**
     * Returns the entity held by UserManager's reader; the login callbacks change its fields and
     * then pass it to saveUserAccount.
     */
    public UserAccountEntity getCurrentUserAccount() {
        return UserManager.getInstance().getUserReader().getUserEntity();
    }

    /**
     * Both outcomes end with onBindPhoneSuccess and onRefresh and differ only in the message. On
     * failure any non-null mapped message is shown, even an empty one, and bang_failed is used
     * only when the mapped message is null.
     */
    public void bindThirdPartyAccount(String openId, String loginType, String nickname) {
        view.onDeviceSelected("");
        AccountManager.getInstance().bindThirdParty(openId, loginType, nickname, new CompletionCallback() {
            @Override
            public void onComplete() {
                view.onRefresh();
                view.onDeviceRemoved(context.getString(R.string.bind_success));
                view.onBindPhoneSuccess();
            }

            @Override
            public void onResult(int errCode, String failMsg) {
                String s = getErrorMessage(errCode, failMsg);
                if (s != null){
                    view.onDeviceRemoved(s);
                } else {
                    view.onDeviceRemoved(context.getString(R.string.bang_failed));
                }
                view.onBindPhoneSuccess();
                view.onRefresh();
            }
        });
    }

    /**
     * Type 0 logs in and type 1 binds, both with login type "3"; for any other type, nothing
     * happens after progress is shown on success. A null or empty response, or one missing a key,
     * reports failure.
     */
    public void fetchQQUserInfo(final com.tencent.connect.auth.QQToken mTencent, final String expireSeconds, final String openId, final int type) {
        view.onDeviceSelected("");
        com.tencent.connect.UserInfo qqUserInfo = new com.tencent.connect.UserInfo(context, mTencent);
        qqUserInfo.getUserInfo(new com.tencent.tauth.IUiListener(){

            @Override
            public void onComplete(Object o) {
                if (o == null){
                    view.onRefresh();
                    view.onThirdPartyLoginFailed();
                    return;
                }
                JSONObject response = (JSONObject) o;
                if (response.length() == 0){
                    view.onRefresh();
                    view.onThirdPartyLoginFailed();
                    return;
                }
                // nickname, gender and figureurl_qq_2 are all read before the type is checked, so
                // a missing key fails a bind as well as a login, through the JSONException branch.
                try {
                    final String nickname = response.getString("nickname");
                    final String gender = response.getString("gender");
                    final String headPicUrl = response.getString("figureurl_qq_2");
                    int sex;
                    if (type == 0){
                        // A gender equal to this literal maps to sex 0 and any other value to 1;
                        // this is the int that loginWithQQAccount stores.
                        if("男".equals(gender)){
                            sex = 0;
                        }else{
                            sex = 1;
                        }
                        String loginType = "3";
                        loginWithQQAccount(loginType, openId, nickname, mTencent, expireSeconds, sex, headPicUrl);
                    } else if(type == 1){
                        String loginType = "3";
                        bindThirdPartyAccount(openId, loginType, nickname);
                    }
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    Logger.errorAndRecord("ThirdPresenter", "getQQUserInfo JSONException = " + e);
                    view.onRefresh();
                    view.onThirdPartyLoginFailed();
                }
            }

            @Override
            public void onError(com.tencent.tauth.UiError uiError) {
                Logger.errorAndRecord("ThirdPresenter", "getQQUserInfo onError, uiError msg = " + uiError.errorMessage);
                view.onDeviceRemoved(uiError.errorMessage);
                view.onRefresh();
                view.onThirdPartyLoginFailed();
            }

            @Override
            public void onCancel() {
                Logger.errorAndRecord("ThirdPresenter", "getQQUserInfo, onCancel");
                view.onRefresh();
                // Cancelling the profile request sends the view home instead of reporting failure.
                view.navigateToHome();
            }
        });
    }

    /**
     * True for at most 11 digits: "12345678901" passes, while "123456789012" (12 digits) and
     * "12a4" fail. An empty string also passes, because the pattern allows zero digits.
     */
    public boolean isValidPhoneNumber(String phoneNumber){
        if (isNumeric(phoneNumber) && (phoneNumber.length() <= 11)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * matches() tests the whole string against [0-9]*, so only ASCII digits, or nothing at all,
     * count as numeric; a leading sign or space fails.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

}
