/*
 * Screen for device settings with a titled back bar. It stays subscribed to the app event bus from
 * onCreate to onDestroy, so a FinishDeviceSettingEvent posted elsewhere closes it just as the back
 * button does.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.event.FinishDeviceSettingEvent;
import com.yf.smart.weloopx.module.base.widget.AlphaButton;

public class DeviceSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onCreate and before the content
        // layout is set, because Android rejects window features after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_setting);

        setupTitleBar();

        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in onCreate, so a destroyed screen no longer
        // receives finish events.
        BusProvider.getBus().unregister(this);
    }

    private void setupTitleBar(){
        View includeTitleBar = findViewById(R.id.goal_include);
        // If the layout has no included title bar, the title and back button are simply left
        // unset.
        if (includeTitleBar == null) {
            return;
        }

        TextView tvTitle = includeTitleBar.findViewById(R.id.at_tv_title);
        tvTitle.setText(R.string.base_settings);

        AlphaButton btnBack = includeTitleBar.findViewById(R.id.at_btn_left);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnBack.setVisibility(View.VISIBLE);
    }


    @Subscribe
    public void acceptFinish(FinishDeviceSettingEvent event){
        finish();
    }
}
