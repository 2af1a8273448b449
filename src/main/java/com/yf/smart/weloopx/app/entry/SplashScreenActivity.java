/*
 * Runs the splash screen. onCreate tries to download remote settings when the network is up, and
 * whatever the outcome it moves on to loadConfig. loadConfig's background task stores any QQ
 * health auth extras, checks for a stored access token and holds the splash for at least 500 ms.
 * Its result code then picks login, the firmware upgrade screen or the ad flow. AdPresenter drives
 * the ad flow through the AdCallback methods, which end in goToMain, and the LoginView callbacks
 * navigateToHome and showErrorCode also start that flow.
 */
package com.yf.smart.weloopx.app.entry;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.entry.contract.AdCallback;
import com.yf.smart.weloopx.app.entry.contract.AdPresenter;
import com.yf.smart.weloopx.core.model.AdManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.presenter.LoginPresenter;
import com.yf.smart.weloopx.module.login.presenter.LoginView;
import com.yf.smart.weloopx.module.personal.qq.action.SaveQqAuthAction;
import com.yf.smart.weloopx.util.ErrorMessages;

/**
 * 闪屏界面
 */
public class SplashScreenActivity extends BaseActivity implements AdCallback, LoginView {
    /**
     * Public and static, so any class can read it; it is set back to true on every onCreate.
     */
    public static boolean isFirstLaunch = true;
    private static final String TAG = "SplashScreenActivity";
    private TextView versionView;
    /**
     * Holds the intent's "from" extra and is forwarded to MainActivity as FROM. It stays empty
     * only when the intent has no extras, since a missing key makes getString return null.
     */
    private String fromSource="";
    private LoginPresenter loginPresenter;
    /**
     * Set from the intent's data path just before the ad flow starts, and passed to MainActivity
     * as WF_PATH.
     */
    private String firmwarePath="";
    private AdPresenter adPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before any content is set, so this must
        // come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splashscreen);
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        // Reset on each creation because the static field outlives the activity instance.
        isFirstLaunch = true;
        // 登录
        loginPresenter = new LoginPresenter(this, this);

        adPresenter = new AdPresenter(this);

        //如果有网络，且用户没有登录直接跳转登录界面
        //如果用户没有网络：如果用户已经登录，直接跳转Main Activity ，否则直接跳转登录界面
        versionView = (TextView) findViewById(R.id.tv_version);
        showVersion();

        // Every branch, including a thrown exception, ends in loadConfig, so the splash moves on
        // whether or not the settings download works.
        try{
            if (ErrorMessages.isNetworkAvailable()){
                SettingsManager settingsManager=SettingsManager.getInstance();
                // 加载配置
                settingsManager.downloadConfig(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        Logger.debugAndRecord(TAG,"onSuccess");
                        try{
                            // Hands the downloaded ad entity to AdManager. The finally block keeps
                            // a failure here from stopping the splash.
                            AdManager.getInstance().loadAd(SettingsManager.getInstance().getAdEntity());
                        }
                        catch (Exception ex){
                            Logger.debugAndRecord(TAG,Log.getStackTraceString(ex));
                        }
                        finally {
                            loadConfig();
                        }
                    }

                    @Override
                    public void onResult(int errCode, String msg) {
                        Logger.debugAndRecord(TAG,"onError errCode:" + errCode + ",msg:" + msg);
                        // 加载配置出错
                        loadConfig();
                    }
                });
            }
            else{
                Logger.debugAndRecord(TAG,"net error");
                //没网
                loadConfig();
            }
        }
        catch (Exception ex){
            Logger.debugAndRecord(TAG,Log.getStackTraceString(ex));
            loadConfig();
        }
    }

    private void loadConfig() {
        Logger.debugAndRecord(TAG,"onLoadConfigOver");
        // The task's result is a code: 0 continues toward main or firmware upgrade, and 1 sends
        // the user to login.
        new AsyncTask<Void,Integer,Integer>(){

            @Override
            protected Integer doInBackground(Void... params) {
                long st = System.currentTimeMillis();

                // Runs on the background thread before the token check, so QQ auth extras are
                // stored before any navigation.
                handleQqLoginExtras();

                int res;
                // 验证Token
                String token = loginPresenter.getAccessToken();
                // An empty token gives 1, which leads to login. startTokenVerification returns 0
                // on both of its paths, so any stored token moves past login here.
                if(!TextUtils.isEmpty(token)){
                    res = startTokenVerification();
                } else {
                    res = 1;
                }

                // 保证闪屏至少显示500毫秒
                long t = System.currentTimeMillis() - st;
                // Pads the elapsed time up to 500 ms. For example, if the work took 120 ms, the
                // task sleeps 380 ms; at 500 ms or more there is no sleep.
                if (t < 500) {
                    try {
                        Thread.sleep(500 - t);
                    } catch (InterruptedException e) {
                        Logger.infoAndRecord(TAG, "AsyncTask, doInBackground InterruptedException : " + e);
                    }
                }

                return res;
            }

            @Override
            protected void onPostExecute(Integer res) {
                // onPostExecute runs on the main thread, where the activity switches in
                // handleResult take place.
                handleResult(res);
            }


            protected void handleResult(Integer res){
                (( WeLoopApplication )getApplication()).onSplashFinished();
                if(res == 0){
                    // If the firmware upgrade screen is already alive, the splash returns to it
                    // and skips the ads.
                    if (FirmwareUpgradeActivity.isActivityAlive) {
                        openFirmwareUpgrade();
                    } else {
                        // The data path is captured before the ad flow so that goToMain can pass
                        // it on.
                        firmwarePath = getDataPath();
                        startAdFlow();
                    }
                } else {
                    goToLogin();
                }
            }


        }.execute();
    }

    private void openFirmwareUpgrade() {
        Intent intent = new Intent(SplashScreenActivity.this, FirmwareUpgradeActivity.class);
        startActivity(intent);
        SplashScreenActivity.this.finish();
    }

    private void handleQqLoginExtras() {
        Intent intent = getIntent();
        // With no intent or no extras, nothing is stored and fromSource keeps its earlier value.
        if(intent == null){
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        try {
            String accessToken = bundle.getString("accesstoken");
            String openId = bundle.getString("openid");
            String expiresDate = bundle.getString("accesstokenexpiretime");
            // fromSource is set whatever its value, not only for QQ health launches.
            fromSource=bundle.getString("from");
            // Calling equalsIgnoreCase on the literal makes a null fromSource simply fail the
            // test.
            if("qqhealth".equalsIgnoreCase(fromSource)){//来自QQ健康的数据
                // Long.parseLong throws on a null or non-numeric expiry; the catch below logs it
                // and no auth is saved.
                new SaveQqAuthAction(accessToken, openId, Long.parseLong(expiresDate)).execute();
            }
            Logger.error(TAG, " QQ主动拉取APP后获取的bundle getData" + " accessToken = " + (TextUtils.isEmpty(accessToken) ? accessToken : "***") + " openId = " + openId + " expiresDate = " + expiresDate);
        } catch (Exception e) {
            Logger.debug(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    private void showVersion() {
        try {
            // Shows the installed versionName. If the package is not found, the error is only
            // logged and the view keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            versionView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.infoAndRecord(TAG, "showVersion, NameNotFoundException : " + e);
        }
    }

    private int startTokenVerification() {
        // Offline, no verification is attempted and the stored token is accepted.
        if(!ErrorMessages.isNetworkAvailable()){
            return 0;
        }

        // Verification runs on its own thread and is not awaited, so 0 is returned at once.
        new Thread("verifyAccessToken") {
            public void run() {

                loginPresenter.verifyAccessToken();
            }
        }.start();
        return 0;
    }

    @Override
    public void showAd(final Uri clickUri, Uri imgUri) {

        RelativeLayout rlAd=(RelativeLayout)findViewById(R.id.rlAd);

        ImageView imageAd=(ImageView)rlAd.findViewById(R.id.imageAd);
        // The image comes from the ad's local cache file that AdPresenter checked. A click marks
        // the ad as clicked, which cancels the auto-dismiss timer, then opens clickUri with a VIEW
        // intent.
        imageAd.setImageURI(imgUri);
        imageAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPresenter.onAdClicked();

                Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(clickUri);
                startActivity(intent);
            }
        });
        rlAd.setVisibility(View.VISIBLE);
        // The version label is hidden while the ad layout covers the screen.
        versionView.setVisibility(View.GONE);
        // The ad is marked as seen in AdManager as soon as it is displayed.
        adPresenter.discardAd();

        View tvSkip=findViewById(R.id.tvSkip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping cancels the timer and ends the ad phase at once.
                adPresenter.skipAd();
            }
        });

    }

    @Override
    public void showPasswordError(String msg) {

    }

    @Override
    public void navigateToHome() {
        // A successful verification report starts the same ad flow that handleResult starts.
        startAdFlow();
    }

    @Override
    public void onAdFinished() {
        // Reached by timeout, by skip, or at once when no cached ad exists; each of these leads to
        // main.
        goToMain();
    }

    private void startAdFlow() {
        adPresenter.loadAd();
    }

    @Override
    public void navigateToProfileSetup() {

    }

    @Override
    public void onBindPhoneSuccess() {

    }

    @Override
    public void onThirdPartyLoginFailed() {

    }

    public void goToLogin() {
        // The splash finishes after starting login, so Back does not return to it.
        startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
        SplashScreenActivity.this.finish();
    }

    @Override
    public void showErrorCode(String errCode, String msg) {
        // An error report also goes to the ad flow and main rather than to login.
        startAdFlow();
    }

    @Override
    public void onRefresh() {

    }

    private void goToMain() {
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        intent.putExtra("FROM",fromSource);
        // LOGIN_SUCCESS is sent as true on every path into main.
        intent.putExtra("LOGIN_SUCCESS",true);
        intent.putExtra("WF_PATH",firmwarePath);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onDeviceSelected(String deviceId) {

    }

    @Override
    public void onDeviceRemoved(String deviceId) {

    }

    private String getDataPath() {
        String path = "";
        // Returns the path of the launching intent's data URI, or "" when the intent carries no
        // data.
        if (getIntent().getData() != null) {
            path = getIntent().getData().getPath();
            Log.e(TAG, " ..........getPath = " + path);
        }
        return path;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an ad click the timer is cancelled, so coming back from the opened link is what
        // moves on to main. The flag is then cleared.
        if(adPresenter.isAdClicked()){
            goToMain();
            adPresenter.resetClicked();
        }
    }
}
