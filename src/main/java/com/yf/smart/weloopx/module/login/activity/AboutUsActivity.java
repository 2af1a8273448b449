package com.yf.smart.weloopx.module.login.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.log.Logger;
import com.yf.lib.time.AppUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.SyncManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.params.QueryVersionParams;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.device.activity.MsgDetailActivity;
import com.yf.smart.weloopx.module.device.activity.UploadLogActivity;
import com.yf.smart.weloopx.util.RomUtils;
import com.yf.smart.weloopx.util.ShellPackageChecker;

public class AboutUsActivity extends BaseActivity {
    private TextView titleText;
    private AlphaImageView backButton;
    private TextView checkAppButton;
    private TextView versionText;
    private TextView redDotText;
    /**
     * Shared by the title tap listener. Because lastClickTime starts at 0, the very first tap is
     * always far more than 500 ms after it, so that tap starts a new burst.
     */
    private long lastClickTime=0;
    private int clickCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about_us);
        initViews();
    }

    private void initViews() {
        backButton = (AlphaImageView) findViewById(R.id.btnLeft);
        checkAppButton = (TextView) findViewById(R.id.tv_checkapp);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setOnClickListener(v -> finish());
        backButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tvTitle);
        redDotText = (TextView) findViewById(R.id.tv_reddot);
        titleText.setText(R.string.title_about);

        // The "reddot" flag is read from the private "REDDOT" preferences, with 0 as the default
        // when it was never written.
        SharedPreferences sp = getSharedPreferences("REDDOT", MODE_PRIVATE);
        Logger.debug("thtest", "sp.getInt(\"reddot\", 0) = " + sp.getInt("reddot", 0));
        // Only the values 1 (visible) and 0 (invisible) are handled; any other stored value leaves
        // the badge with the visibility set in the layout.
        if (sp.getInt("reddot", 0) == 1) {
           redDotText.setVisibility(View.VISIBLE);
        } else if (sp.getInt("reddot", 0) == 0 ) {
           redDotText.setVisibility(View.INVISIBLE);
        }

         TextView txt_about_us = (TextView) findViewById(R.id.txt_about_us);
        txt_about_us.setOnClickListener(v -> {
            Intent intent1 = new Intent(AboutUsActivity.this, MsgDetailActivity.class);
            intent1.putExtra("URL", "file:///android_asset/www/chery_privacy_clause.html");
            intent1.putExtra("title", getString(R.string.policy));
            startActivity(intent1);
        });

        versionText = (TextView) findViewById(R.id.tv_version);
        String version = getString(R.string.app_name) + "V"+ AppUtils.getVersionName(this);
        versionText.setText(version);
        titleText.setClickable(true);
        // More than eight quick taps on the title open the log upload screen
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked case: a tap after a pause sets clickCount to 1. Each of the next eight
                // taps comes less than 500 ms after the one before it and raises the count to 2,
                // then 3, up to 9. Once the count passes 8 it is reset to 0, so after the first
                // screen opens, nine more quick taps open it again.
                if(System.currentTimeMillis()-lastClickTime<500){
                    clickCount++;
                    if(clickCount>8){
                        clickCount=0;
                        Intent intent = new Intent(AboutUsActivity.this, UploadLogActivity.class);
                        startActivity(intent);
                    }
                }else{
                    clickCount=1;
                }
                // This is updated on every tap, so the 500 ms limit applies between one tap and
                // the next, not to the whole burst.
                lastClickTime = System.currentTimeMillis();
            }
        });

        checkAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot start overlapping queries. Every result path
                // sets it clickable again: the error callback, the no-update branch, or either
                // dialog button.
                checkAppButton.setClickable(false);
                Log.d("thtest", " tv_checkApp.setOnClickListener");
                QueryVersionParams versionParams = new QueryVersionParams();
                String rom = "";
                String version = "";
                // With no device model, rom and version both stay empty, so the query is sent with
                // an empty app version and an empty model.
                if (DeviceManager.getInstance().getDeviceModel() != DeviceModel2.NULL) {
                    Logger.infoAndRecordAlt("thtest", DeviceManager.getInstance().getDeviceModel().getModel());
                    rom = DeviceManager.getInstance().getDeviceModel().getModel();
                    version = AppUtils.getVersionName(getApplicationContext());
                }
                versionParams.setAppVersion(version);
                // Device type 1 is appended to the model string, so a model of "M" is sent as
                // "M1". Any other device type sends just "M".
                if (FeatureManager.getInstance().getDeviceConfig().getDeviceType()  == 1) {
                    versionParams.setModel(rom + FeatureManager.getInstance().getDeviceConfig().getDeviceType());
                } else {
                    versionParams.setModel(rom);
                }
                versionParams.setReleaseType(String.valueOf(AppConfig.getInstance().getDefaultApiVersion()));
                // Both callbacks change checkAppButton and show UI. They act on the result of the
                // query started just above.
                SyncManager.getInstance().queryVersion(versionParams, new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        Log.d("thtest", "onSuccess");
                        // The version name is read again here rather than reusing the local
                        // version, which is empty when no device is connected.
                        if (SyncManager.getInstance().hasNewAppVersion(AppUtils.getVersionName(getApplicationContext()))) {
                            Log.d("thtest", "canUpdateApp");
                            // The button is left disabled here; it is re-enabled only when one of
                            // the dialog buttons is pressed.
                            showUpdateDialog();
                        } else {
                            checkAppButton.setClickable(true);
                            Toast.makeText(getApplicationContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResult(int mCode, String mMessage) {
                        // A result that reaches onResult only re-enables the button. mCode and
                        // mMessage are not shown to the user.
                        Log.d("thtest", "onError");
                        checkAppButton.setClickable(true);
                    }
                });
            }
        });
    }

    private void showUpdateDialog() {
        Log.d("thtest", " showApplicationCanUpdate()");
        // The dialog is shown before its window content is replaced. This way the custom layout
        // replaces the content the dialog installs when it is first shown.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // A transparent background lets the custom layout draw its own frame, instead of the
        // default dialog background showing around it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.comfirm_tomarket_dialog);
        TextView tvMsg = (TextView) window.findViewById(R.id.rv_tv_msg);
        tvMsg.setText(R.string.detect_app_version_update);
        TextView tvSure = (TextView) window.findViewById(R.id.rv_tv_sure);
        TextView tvCancel = (TextView) window.findViewById(R.id.rv_tv_cancel);
        tvSure.setText(R.string.update_now);
        tvCancel.setText(R.string.unupdate);
        //给TextView 控件添加响应事件
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                checkAppButton.setClickable(true);
                // Each of the three checks leads to the same openAppMarket call with the same
                // package string. Only when all of them fail does the user get the web download
                // page.
                if (RomUtils.isHuaweiRom()) {
                    openAppMarket(getApplicationContext(), "com.huawei.appmarket");}
                else if (RomUtils.isEmuiRom()) {
                    openAppMarket(getApplicationContext(), "com.huawei.appmarket");
                }else if (ShellPackageChecker.isThirdPartyPackageInstalled(getApplicationContext(), "com.huawei.appmarket")) {
                    openAppMarket(getApplicationContext(), "com.huawei.appmarket");
                } else {
                    openBaiduDownloadPage();
                }
            }
        });
        //给TextView 控件添加响应事件
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                checkAppButton.setClickable(true);
            }
        });
    }

    // Opens this app's page through a market:// link; packageName is not used
    public void openAppMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The callers pass the application context, which is not an Activity. Starting an activity
        // from it requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void openBaiduDownloadPage(){
        Uri uri = Uri.parse("https://mobile.baidu.com/item?docid=25101241&source=mobres&from=1010680m");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // This is started from the Activity itself. Unlike openAppMarket, a missing handler for
        // the link is not caught here.
        startActivity(intent);
    }
}
