/*
 * Drives the account-and-password login screen and reports each outcome through a LoginView. login
 * checks the network, the account and the password locally, shows progress, and sends a
 * LoginRequest through AccountManager. On success it pushes the stored user's body data to the
 * band through DeviceManager before navigating home; on failure it maps the error code to a view
 * call. The view and context stay held until detachView clears them, and the asynchronous
 * callbacks check for a null view so that results arriving after detach are dropped.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.DisplayConfigParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.params.LoginRequest;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.login.PasswordValidator;

public class LoginPresenter extends NetworkHelper{
    private LoginView view;
    private Context context;

    public LoginPresenter(Context context, LoginView v) {
        this.context = context;
        this.view = v;
    }

    /**
     * Call this when the screen goes away. Afterwards the callbacks still run but skip every view
     * call; login itself should not be called after this, because its early checks use view and
     * context directly.
     */
    public void detachView(){
        this.context = null;
        this.view = null;
    }

    /**
     * Package-private and static, so it touches no presenter state; the account goes into the
     * mobile field and the login type is fixed at 1.
     */
    static void requestLogin(String account, String password, CompletionCallback completionCallback) {
        LoginRequest request = new LoginRequest();
        request.setMobile(account);
        request.setPassword(password);
        request.setLoginType(1);
        AccountManager.getInstance().loginByAccount(request, completionCallback);
    }

    /**
     * The checks run in order and stop at the first failure: no network, then an empty or null
     * account, then a password that PasswordValidator rejects. Only when all three pass is the
     * progress text shown and the request sent, and success continues in syncUserInfoToBand, which
     * decides the navigation.
     */
    public void login(String account, String password){
        if (!isNetworkAvailable()){
            view.onDeviceRemoved(context.getString(R.string.net_unuse));
            return;
        }
        if(TextUtils.isEmpty(account)){
            view.onDeviceRemoved(context.getString(R.string.account_empty));
            return;
        }
        if(!PasswordValidator.isValid(password)){
            view.showPasswordError(context.getString(R.string.pwd_not_enough));
            return;
        }
        view.onDeviceSelected(context.getString(R.string.Logining));
        requestLogin(account, password, new CompletionCallback() {
            @Override
            public void onComplete() {
                syncUserInfoToBand();
            }

            @Override
            public void onResult(int errCode, String failMsg) {
                // The failure is logged before the null-view check, so it is still recorded after
                // detachView.
                String string = getErrorMessage(errCode, failMsg);
                Logger.errorAndRecord("LoginPresenter", " LoginActivity result, errCode = "
                        + errCode + "  failMsg  = " + string);
                if (view == null){
                    return;
                }
                // Each branch first calls onRefresh. Code 2020 passes the code as text with the
                // mapped message to showErrorCode, 1006 shows the server's failMsg unmapped, and
                // any other code shows the mapped message.
                if (errCode == 2020){
                    view.onRefresh();
                    view.showErrorCode(""+errCode, string);
                } else if(errCode == 1006) {
                    view.onRefresh();
                    view.onDeviceRemoved(failMsg);
                } else {
                    view.onRefresh();
                    view.onDeviceRemoved(getErrorMessage(errCode, failMsg));
                }
            }
        });
    }


    /**
     * Sends weight, stature and step value to the band only when a user record exists and all
     * three values are positive; otherwise it navigates home at once. In the send case, navigation
     * waits until the command stops, whatever its stop code.
     */
    private void syncUserInfoToBand() {
        UserReaderEntity userEntity = UserManager.getInstance().getUserReader();
        if (userEntity != null && userEntity.getWeight() > 0 &&
                userEntity.getStature() > 0 && userEntity.getStepValue() > 0) {
            DisplayConfigParam mDisplayConfig = new DisplayConfigParam();
            // Example: weight 60, stature 170, step value 70 and sex 0 give primary 60, secondary
            // 170, tertiary 70, byteB 0 and byteA 0; any non-zero sex gives byteA 1.
            mDisplayConfig.setPrimary(userEntity.getWeight()).setSecondary(userEntity.getStature()).setTertiary(userEntity.getStepValue())
                    .setByteB((byte) 0).setByteA(userEntity.getSex() != 0 ? (byte) 1 : (byte) 0);
            DeviceManager.getInstance().sendCommand(CommandType.sendUserInfo, mDisplayConfig, new TaskListenerAdapter(){
                @Override
                public void onStop(StopCode stopCode, TaskResult result) {
                    if (view == null){
                        return;
                    }
                    view.navigateToHome();
                }
            });
        } else {
            if (view == null){
                return;
            }
            view.navigateToHome();
        }
    }

    /**
     * Reads the token from UserManager; the log masks it, showing only
     * "empty" or "***".
     */
    public String getAccessToken(){
        String accessToken = UserManager.getInstance().getToken();
        Logger.error("LoginPresenter", " accessToken = " + (TextUtils.isEmpty(accessToken) ? "empty" : "***"));
        return accessToken;
    }

    /**
     * Only logs the outcome and never calls the view. A tokenIsValid of exactly "Y" counts as
     * valid, while null, empty or any other value, and any error code, are recorded as errors.
     */
    public void verifyAccessToken(){
        Logger.info("LoginPresenter" , "verifyAccessToken");
        AccountManager.getInstance().checkAccessToken(new ResultCallback<CheckAccessTokenResult>() {
            @Override
            public void onSuccess(CheckAccessTokenResult result) {
                String tokenIsValid = result.getTokenIsValid();
                if(!TextUtils.isEmpty(tokenIsValid) && tokenIsValid.equals("Y")){
                    Logger.info("LoginPresenter" , "verifyAccessToken Y");
                } else {
                    Logger.errorAndRecord("LoginPresenter" , "verifyAccessToken N");
                }
            }

            @Override
            public void onResult(int errCode, String errMessage) {
                Logger.errorAndRecord("LoginPresenter", "verifyAccessToken, errCode = " + errCode);
            }
        });
    }

    /**
     * Returns whatever UserManager keeps as the last input account; no other lookup is done.
     */
    public String getUserId(){
        String userId = UserManager.getInstance().getLastInputAccount();
        return userId;
    }

}
