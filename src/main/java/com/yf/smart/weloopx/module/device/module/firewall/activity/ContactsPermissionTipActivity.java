/*
 * Shows a tip screen with a title, a message and two buttons, reusing the activity_city_change_tip
 * layout. Its texts come from string resources through getStringSafely. Cancel only closes the
 * screen, and confirm opens the system Settings screen and then closes.
 */
package com.yf.smart.weloopx.module.device.module.firewall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

/**
 * 电话权限管理提示
 */
public class ContactsPermissionTipActivity extends BaseActivity {

    private TextView titleView;
    private TextView messageView;

    private Button cancelButton;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_change_tip);

        // Touching outside the window does not close it, so the screen ends only through one of
        // the two buttons.
        setFinishOnTouchOutside(false);

        titleView = (TextView) findViewById(R.id.rv_tv_title);
        titleView.setText(getStringSafely(R.string.incoming_call_tip_title));
        messageView = (TextView) findViewById(R.id.rv_tv_msg);
        messageView.setText(getStringSafely(R.string.incoming_call_tip_msg));

        cancelButton = (Button) findViewById(R.id.rv_tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = (Button) findViewById(R.id.rv_tv_sure);
        confirmButton.setText(getStringSafely(R.string.action_settings));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SETTINGS opens the top-level system settings, not a page for this app's
                // permissions.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                // Finishing right after starting Settings means the tip is gone when the user
                // comes back.
                finish();
            }
        });
    }

    /**
     * Any Throwable from getString, such as one from an unknown resource id, is swallowed and an
     * empty string is returned, so filling in the texts cannot abort onCreate.
     */
    protected final String getStringSafely(int resId){
        try {
            return getString(resId);
        } catch (Throwable e){
            return "";
        }
    }
}
