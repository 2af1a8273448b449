/*
 * Shows a prompt asking whether to switch the current city, named by the "city_name" intent extra.
 * Confirming makes WeatherManager's last city the current one, broadcasts a fixed three-byte
 * packet on the "battery" channel, starts periodic device sync, then closes; cancelling only
 * closes.
 */
package com.yf.smart.weloopx.app.entry;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.WeatherManager;
import com.yf.smart.weloopx.module.device.model.SyncDeviceDataManager;

public class CityChangeTipActivity extends BaseActivity{
    private TextView tipText;//提示
    private Button sureButton; //确定按钮
    private Button cancelButton; //取消按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_change_tip);
        // Touches outside the window do not close it, so only the two buttons end the prompt.
        setFinishOnTouchOutside(false);
        String city = getIntent().getStringExtra("city_name");
        tipText = (TextView)findViewById(R.id.rv_tv_msg);
        tipText.setText(getString(R.string.change_current_city_tips,city,city));
        sureButton = (Button) findViewById(R.id.rv_tv_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads WeatherManager's stored last city rather than the intent extra shown in
                // the tip.
                String city = WeatherManager.getInstance().getLastCity();//获取切换后的城市
                WeatherManager.getInstance().setCity(city);//设置当前城市

                // Goes out as the only element of the broadcast's argument array.
                byte[] data = new byte[]{0x05,0x05,0x00};
                BroadcastManager.getInstance().sendBroadcast("battery", new Object[]{data});

                SyncDeviceDataManager.getInstance().startPeriodicSync();//发起同步
                finish();
            }
        });
        cancelButton = (Button) findViewById(R.id.rv_tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
