/*
 * Shows the screen for joining WeChat Sport and starts the bind through WeChatSportPresenter. The
 * join button first checks that the device protocol is present and that the network is up. It then
 * requests permission group 3, and onResult starts the bind, with the hidden device-id field's
 * text if it was filled in and without it otherwise. The presenter reports back through
 * sportCallback, whose handlers move to the UI thread to show or hide loading, show failure toasts
 * and toggle the button. Once the result is ready and WeChat is installed, it opens WeChat and
 * closes the screen. Eight taps on the title reveal the device-id field.
 */
package com.yf.smart.weloopx.module.personal.wechat.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.personal.wechat.presenter.WeChatSportPresenter;
import com.yf.smart.weloopx.util.PermissionUtil;

public class WeChatSportActivity extends BaseActivity implements PermissionUtil.PermissionCallback {

    /**
     * Disabled while a request is in flight and re-enabled when a result or error arrives, so
     * repeated taps cannot start overlapping binds.
     */
    private Button joinButton = null;
    private WeChatSportPresenter sportManager;
    /**
     * Counts taps on the title and never resets, so the field stays revealed once shown.
     */
    private int tapCount = 0;
    private EditText deviceIdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because a window feature cannot be
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_sport);

        String localWechatStepText = getString(R.string.download_device_qr);
        setTitleText(localWechatStepText);

        // Created before initViews because refreshJoinButton, called from initViews, reads
        // sportManager.
        sportManager = new WeChatSportPresenter(this, sportCallback);
        initViews();
    }

    /**
     * Each handler wraps its work in runOnUiThread, so the view changes happen on the main thread
     * whichever thread the presenter calls from.
     */
    private WeChatSportPresenter.WeChatSportView sportCallback = new WeChatSportPresenter.WeChatSportView() {
        @Override
        public void onRequestFinished() {
            runOnUiThread(() -> {
                showLoading();
                joinButton.setClickable(false);
            });
        }

        @Override
        public void onQrError() {
            runOnUiThread(() -> {
                hideLoading();
                showToast(R.string.get_we_chart_qr_failed);
                joinButton.setClickable(true);
            });
        }

        @Override
        public void onQrSaveFailed() {
            runOnUiThread(() -> {
                hideLoading();
                showToast(R.string.save_fail);
                joinButton.setClickable(true);
            });
        }

        @Override
        public void onQrReady() {
            runOnUiThread(() -> {
                joinButton.setClickable(true);
                hideLoading();
                // Only closes the screen when WeChat is installed; otherwise the user stays here
                // with the button enabled again.
                if (sportManager.isWeChatInstalled()) {
                    sportManager.openWeChat();
                    WeChatSportActivity.this.finish();
                }
            });
        }

        @Override
        public void onAlreadyBound() {
            runOnUiThread(() ->{
                hideLoading();
                refreshJoinButton();
            });
        }
    };


    @Override
    public void onResult(int requestCode, int resultCode) {
        // 3 matches the permission group requested by the join button, and resultCode is not
        // checked.
        if(requestCode == 3){
            if(!TextUtils.isEmpty(deviceIdInput.getText())){
                // A typed id is trimmed before the request, so "  ABC " binds as "ABC".
                sportManager.requestBind(deviceIdInput.getText().toString().trim());

            }else{
                sportManager.bindDevice();
            }
        }
    }

    private void initViews() {
        deviceIdInput = (EditText) findViewById(R.id.etDeviceId);
        deviceIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps input at 12 characters. The setText call fires this watcher again, but the
                // length is then exactly 12, so it does not loop.
                if(s.length() > 12){
                    deviceIdInput.setText(s.toString().substring(0, 12));
                }
            }
        });


        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(R.string.wechat_sport_title);
        title.setOnClickListener(v->{
            tapCount++;
            if(tapCount >= 8){
                deviceIdInput.setVisibility(View.VISIBLE);
            }
        });

        AlphaImageView backButton = (AlphaImageView) findViewById(R.id.btnLeft);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v->finish());

        joinButton = (Button) findViewById(R.id.btnJoin);
        joinButton.setOnClickListener(v -> {
            if (!sportManager.isWeChatProtocolInstalled()) {
                showToast(R.string.please_connect_device);
                return;
            }

            if(!isNetworkAvailable()){
                showToast(R.string.net_unuse);
                return;
            }

            // The permission result comes back through onResult, which starts the actual bind.
            PermissionUtil.requestPermissionsForGroup(3, this);

        });

        refreshJoinButton();

        if(!isNetworkAvailable()){
            showToast(R.string.net_unuse);
        }
    }

    private void refreshJoinButton() {
        // Only switches the label when a local binding exists; otherwise the label from the layout
        // stays.
        if (sportManager.isBoundLocally()) {
            joinButton.setText(R.string.get_wechart_qr);
        }
    }
}
