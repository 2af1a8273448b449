/*
 * Shows one heart-rate reading passed in the launching intent as a number with its unit. For high
 * or slow rates it adds a status text, image and advice. The title bar's left button closes the
 * screen.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

/**
 * <p/>
 * 心率信息界面
 */
public class MyHeartRateDetailActivity extends BaseActivity {

    //返回按钮
    private Button leftButton;
    //标题
    private TextView titleText;
    private View titleBar;
    private TextView heartRateValueText;
    private TextView heartRateDetailText;
    private TextView heartImageView;
    private TextView heartTipsText;
    private int heartRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_heart_rate_detail);
        // Falls back to 75 when the extra is missing, which lands in the normal band.
        heartRate = getIntent().getIntExtra("heartRateValue",75);
        titleBar = (View) findViewById(R.id.title_bar);
        leftButton = (Button) titleBar.findViewById(R.id.at_btn_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) titleBar.findViewById(R.id.at_tv_title);
        titleText.setText(R.string.my_heart_rate);
        initHeartRateViews();
        Log.e("sdsd","sdds = "+heartRate);
    }

    /**
     * Picks the display by band: above 100 is high, below 60 is slow, and 60 to 100 inclusive is
     * normal. E.g. 120 shows the high drawable, text and tips. 75 hides the image and tips and
     * leaves the detail text as the layout set it.
     */
    private void initHeartRateViews() {
        heartRateValueText = (TextView) findViewById(R.id.my_heart_rate_value);
        heartRateValueText.setText(heartRate+getString(R.string.heart_rate_unit));
        heartRateDetailText = (TextView) findViewById(R.id.my_heart_rate_detail);
        heartImageView = (TextView) findViewById(R.id.heart_image);
        heartTipsText = (TextView) findViewById(R.id.heart_tips);
        if(heartRate>100){
            heartRateDetailText.setText(getString(R.string.heart_rate_high));
            // The heart image is a TextView whose background carries the status drawable.
            heartImageView.setBackground(getResources().getDrawable(R.drawable.heart_rate_high));
            heartRateDetailText.setTextColor(getResources().getColor(R.color.heart_bold_text));
            heartTipsText.setText(R.string.heart_rate_high_tips);
        }else if(heartRate<60){
            heartImageView.setBackground(getResources().getDrawable(R.drawable.heart_rate_slow));
            heartRateDetailText.setText(getString(R.string.heart_rate_slow));
            heartRateDetailText.setTextColor(getResources().getColor(R.color.heart_bold_text));
            heartTipsText.setText(R.string.heart_rate_slow_tips);
        }else {
            heartImageView.setVisibility(View.INVISIBLE);
            heartTipsText.setVisibility(View.GONE);
        }
    }
}
