/*
 * Runs the QQ sign-in handshake and passes the result to ThirdPartyPresenter, which reports back
 * through the ThirdPartyLoginView callbacks. onCreate registers on the event bus and calls
 * QqSportPresenter.authorize. When a RequestQqAuthEvent arrives, Tencent login starts with this
 * activity as the IUiListener. The SDK's activity result is forwarded so that onComplete, onError
 * or onCancel runs. onComplete extracts token, expiry and openid for the presenter's user-info
 * fetch, and the presenter's callbacks then open home or profile setup or close this screen.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.net.NetworkUtils;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.ActivityRegistry;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.dialog.DialogUtils;
import com.yf.smart.weloopx.event.third.RequestQqAuthEvent;
import com.yf.smart.weloopx.module.base.map.QqLoginManager;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.login.presenter.ThirdPartyLoginView;
import com.yf.smart.weloopx.module.login.presenter.ThirdPartyPresenter;
import com.yf.smart.weloopx.module.personal.qq.presenter.QqSportPresenter;
import com.yf.smart.weloopx.util.AppLogger;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QqEntryActivity extends BaseActivity implements IUiListener, ThirdPartyLoginView {

    @ViewInject(R.id.at_tv_title)
    TextView titleText;
    //返回按钮
    @ViewInject(R.id.at_btn_left)
    TextView leftButton;
    private QqSportPresenter qqAuthHelper;
    private Tencent tencentAuth;
    private ThirdPartyPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.entry);
        x.view().inject(this);
        loginPresenter = new ThirdPartyPresenter(this, this);
        setLoadingText("账号验证中..");
        // Registration lets onRequestQqAuthEvent receive events until onDestroy unregisters.
        BusProvider.getBus().register(this);
        initTitleBar();
        qqAuthHelper = new QqSportPresenter();
        qqAuthHelper.authorize();
    }

    private void initTitleBar() {
        titleText.setText("QQ快速登录");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Without a network it only shows a toast and returns, so no login starts. Otherwise it
     * creates the Tencent instance that handleAuthResult later fills with token and openid, and
     * starts login for the listed scopes.
     */
    @Subscribe
    public void onRequestQqAuthEvent(RequestQqAuthEvent event) {
        //手机没连接网络的情况下直接跳走。
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.net_unuser_pls_retry_later);
            return;
        }
        tencentAuth = Tencent.createInstance(WeLoopApplication.qqAppId, WeLoopApplication.getContext());
        tencentAuth.login(this, "get_user_info,get_simple_userinfo,report_steps", this);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Only these two request codes are handed to the SDK, which turns the result into a call on
     * this listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 将QQ授权返回的结果交给SDK处理
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, this);
        }
    }

    /**
     * A null or empty JSON response counts as a failed login: a tip is shown and the activity
     * closes before any parsing.
     */
    @Override
    public void onComplete(Object response) {
        if (response == null) {
            DialogUtils.showTip((Context) this, getString(R.string.return_is_empty), getString(R.string.login_fail));
            finish();
            return;
        }
        final JSONObject jsonResponse = (JSONObject) response;
        if (jsonResponse.length() == 0) {
            DialogUtils.showTip((Context) this, getString(R.string.return_is_empty), getString(R.string.login_fail));
            finish();
            return;
        }
        handleAuthResult(jsonResponse);
    }

    @Override
    public void onError(UiError e) {
        AppLogger.log("QqEntryActivity", "uiError: " + (e == null ? "null" : (e.errorCode + ", " + e.errorMessage + "," + e.errorDetail)));
        DialogUtils.showTip(this, getString(R.string.login_fail));
        finish();
    }

    @Override
    public void onCancel() {
        DialogUtils.showTip(this, getString(R.string.cancel_authorize));
        finish();
    }

    /**
     * Each getString throws when its key is absent, and Long.parseLong throws on a non-numeric
     * expiry; both land in the catch, which shows a failure tip. An empty field also only shows
     * the tip. Otherwise token and openid are set on tencentAuth, which onRequestQqAuthEvent must
     * already have created. User info is then fetched for callback types 0 and 1, and any other
     * type starts no request.
     */
    protected void handleAuthResult(final JSONObject values) {
        Logger.infoAndRecord("QqEntryActivity", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
        try {
            String accessToken = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId)) {
                DialogUtils.showTip(this, getString(R.string.login_fail));
            } else {
                Logger.infoAndRecord("QqEntryActivity", "doComplete, openId = " + openId);
                tencentAuth.setAccessToken(accessToken, "" + Long.parseLong(expires));
                tencentAuth.setOpenId(openId);
                if (QqLoginManager.getInstance().getCallbackType() == 0) {
                    loginPresenter.fetchQQUserInfo(tencentAuth.getQQToken(), expires, openId, QqLoginManager.getInstance().getCallbackType());
                } else if (QqLoginManager.getInstance().getCallbackType() == 1) {
                    loginPresenter.fetchQQUserInfo(tencentAuth.getQQToken(), expires, openId, QqLoginManager.getInstance().getCallbackType());
                }
            }
        } catch (Exception e) {
            Logger.debugThrowable("QqEntryActivity", e);
            DialogUtils.showTip(this, getString(R.string.login_fail));
        }
    }

    @Override
    public void onThirdPartyLoginFailed() {
        finish();
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismiss(loadingDialog);
    }

    /**
     * The message is shown inside the loading dialog rather than in a separate dialog.
     */
    @Override
    public void showErrorDialog(String msg) {
        setLoadingText(msg);
        LoadingDialog.show(loadingDialog, getFragmentManager(), "QqEntryActivity");
    }

    /**
     * Starts MainActivity; navigateToHome calls this and then finishes this screen.
     */
    @Override
    public void showErrorCode(String code, String message) {
        Intent intent = new Intent(QqEntryActivity.this, MainActivity.class);
        intent.putExtra("isRegister", false);
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void showPasswordError(String message) {

    }

    @Override
    public void navigateToHome() {
        showErrorCode("", "");
        finish();
    }

    /**
     * Finishes every activity held by ActivityRegistry, opens RegisterAccountInfoActivity, then
     * finishes this one as well.
     */
    @Override
    public void navigateToProfileSetup() {
        ActivityRegistry.getInstance().finishAll();
        startActivity(new Intent(this, RegisterAccountInfoActivity.class));
        finish();
    }

    @Override
    public void onBindPhoneSuccess() {
        finish();
    }

    @Override
    public void showToastMessage(final String message) {
        showToast(message);
    }

    /**
     * The first back press closes this screen directly instead of taking the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
