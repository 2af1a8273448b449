/*
 * Receives WeChat SDK callbacks for sign-in and sharing. Each incoming intent, at creation or
 * through onNewIntent, goes to IWXAPI.handleIntent, which calls onResp. A successful auth code is
 * exchanged through ThirdPartyPresenter for identity JSON and parsed into WeChatEntity. That
 * entity is then used to fetch user info, or the screen simply closes after sharing; a successful
 * share response also just closes it. Presenter callbacks through ThirdPartyLoginView open home or
 * profile setup, or finish.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.ActivityRegistry;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.utils.GsonUtils;
import com.yf.smart.weloopx.module.base.map.StringCallback;
import com.yf.smart.weloopx.module.base.map.WeChatUtil;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.login.entity.WeChatEntity;
import com.yf.smart.weloopx.module.login.presenter.ThirdPartyLoginView;
import com.yf.smart.weloopx.module.login.presenter.ThirdPartyPresenter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <p>
 * 微信登陆界面
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, ThirdPartyLoginView {


    @ViewInject(R.id.at_tv_title)
    TextView titleText;
    //返回按钮
    @ViewInject(R.id.at_btn_left)
    TextView leftButton;
    private WeChatEntity weChatEntity;
    private ThirdPartyPresenter loginPresenter;
    /**
     * Created in onCreate before the first intent is handled, since handleIntent needs it.
     */
    private IWXAPI wxApi;
    private String TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(null);
        wxApi = WXAPIFactory.createWXAPI(this, WeLoopApplication.wechatAppId, true);
        setContentView(R.layout.entry);
        x.view().inject(this);
        initTitleBar();
        loginPresenter = new ThirdPartyPresenter(this, this);
        setLoadingText("账号验证中..");
        Logger.info(TAG, " onCreate的处理");
        handleIntent(getIntent());
    }

    /**
     * The first back press closes this screen directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A reused instance receives later SDK callbacks here, so they are routed the same way as the
     * first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, " onNewIntent的处理");
        handleIntent(intent);
    }

    private void initTitleBar() {
        titleText.setText(getString(R.string.weixin_login));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A null intent is ignored. An IllegalStateException from the SDK is logged and swallowed, so
     * the activity keeps running.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            wxApi.handleIntent(intent, this);
        } catch (IllegalStateException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * For auth responses, denied, cancelled and any other error code show a toast and finish.
     * Success with a null code finishes silently, and any other success exchanges the code. For
     * share responses, success closes quietly, denied or cancelled show a toast and finish, and
     * other codes leave the screen open. Any other response type just finishes.
     */
    @Override
    public void onResp(BaseResp resp) {
        Logger.error(TAG, "errCode = " + resp.errCode + "..........");
        if (resp instanceof SendAuth.Resp) {
            final SendAuth.Resp r = (SendAuth.Resp) resp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    showAuthError(getString(R.string.wechat_denied));
                    break;
                case BaseResp.ErrCode.ERR_OK: {
                    final String code = r.code;
                    if (code == null) {

                        finish();
                        return;
                    }
                    fetchAccessToken(code);
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    showAuthError(getString(R.string.wechat_cancel));
                    break;
                default:
                    showAuthError(getString(R.string.auth_failed));
                    break;
            }

        } else if (resp instanceof SendMessageToWX.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    showAuthError(getString(R.string.wechat_denied));
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    hideLoadingAndFinish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    showAuthError(getString(R.string.wechat_cancel));
                    break;
                default:
                    break;
            }

        } else {
            finish();
        }
    }

    /**
     * Shows the spinner while the presenter exchanges the code. Success passes the returned string
     * to handleAuthResult, and failure goes through showAuthError.
     */
    private void fetchAccessToken(final String code) {
        LoadingDialog.show(loadingDialog, getFragmentManager(), TAG);
        loginPresenter.requestWeChatUserInfo(code, new StringCallback() {
            @Override
            public void onSuccess(String info) {
                handleAuthResult(info);
            }

            @Override
            public void onFailure(String errMsg) {
                showAuthError(errMsg);
            }
        });
    }

    /**
     * An empty result toasts and finishes. A result that parses to null only toasts and keeps the
     * screen open. Otherwise the callback type decides: 2 finishes, because a share needs no
     * login, while 0 and every other value fetch user info with the openid and access token.
     */
    private void handleAuthResult(final String identifyInfo) {
        hideLoading();
        if (!TextUtils.isEmpty(identifyInfo)) {
            weChatEntity = GsonUtils.createGson().fromJson(identifyInfo, WeChatEntity.class);
            if (weChatEntity == null) {
                showToast(getString(R.string.auth_failed));
                return;
            }
            Logger.infoAndRecord(TAG, "handleAuthResult, openId = " + weChatEntity.getOpenid());
            if (WeChatUtil.getInstance().getCallbackType() == 0) {//判断微信登陆还是绑定
                loginPresenter.fetchWeChatUserInfo(weChatEntity.getOpenid(), weChatEntity.getAccess_token(), weChatEntity, WeChatUtil.getInstance().getCallbackType());
            } else if (WeChatUtil.getInstance().getCallbackType() == 2) {
                //这里认证成功分享不需要任何处理
                finish();
            } else {
                loginPresenter.fetchWeChatUserInfo(weChatEntity.getOpenid(), weChatEntity.getAccess_token(), weChatEntity, WeChatUtil.getInstance().getCallbackType());
            }
        } else {
            showToast(getString(R.string.auth_failed));
            finish();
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
     * The error text is shown inside the loading dialog itself.
     */
    @Override
    public void showErrorDialog(String msg) {
        setLoadingText(msg);
        LoadingDialog.show(loadingDialog, getFragmentManager(), TAG);
    }

    @Override
    public void navigateToHome() {
        showErrorCode("", "");
        finish();
    }

    /**
     * Starts MainActivity; navigateToHome calls this and then finishes this screen.
     */
    @Override
    public void showErrorCode(String code, String message) {
        Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
        intent.putExtra("isRegister", false);
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Clears the registry's activities, opens profile setup and finishes this one too.
     */
    @Override
    public void navigateToProfileSetup() {
        ActivityRegistry.getInstance().finishAll();
        startActivity(new Intent(this, RegisterAccountInfoActivity.class));
        finish();
    }

    @Override
    public void showPasswordError(String message) {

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
     * Common exit for failures: dismiss the spinner, toast the message, then finish.
     */
    private void showAuthError(String errMsg) {
        LoadingDialog.dismiss(loadingDialog);
        showToast(errMsg);
        finish();
    }

    private void hideLoadingAndFinish() {
        LoadingDialog.dismiss(loadingDialog);
        finish();
    }

}
