/*
 * Reads the current device model from DeviceUtils and fills the picture, full name and description
 * from it. The back arrow and the done button both just close the screen.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.device.model.DeviceModel;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;

/**
 * How to use the connected watch: its picture and the description of its model. Shown once after
 * the first connection and from the settings list.
 */
public class PlayWristbandActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_play_wristband);

        AlphaImageView btnLeft = (AlphaImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.play_wristband);

        // May be DeviceModel.NULL, which is compared by identity below.
        DeviceModel model = DeviceUtils.getDeviceModel();
        ImageView picture = (ImageView) findViewById(R.id.ivWristband);
        TextView nameView = (TextView) findViewById(R.id.tvWristbandName);
        TextView descriptionView = (TextView) findViewById(R.id.tvWristbandDescription);
        // With NULL the picture and name keep what the layout gives them.
        if (model != DeviceModel.NULL) {
            picture.setImageResource(model.getIconFaceRes());
            nameView.setText(model.getFullName());
        }
        // Set in every case, NULL included, so NULL must also return a valid string resource.
        descriptionView.setText(model.getDescriptionRes());
        findViewById(R.id.btnWristbandDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
