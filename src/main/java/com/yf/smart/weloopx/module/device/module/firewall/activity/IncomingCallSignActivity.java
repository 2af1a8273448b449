/*
 * Offers six numbered type choices in two groups of three. Tapping one returns that number to the
 * caller and closes the screen. The position received in "result_code_position" is sent back
 * unchanged next to the chosen type, so the caller can match the answer to its item. Cancel closes
 * the screen without calling setResult, so the caller gets RESULT_CANCELED.
 */
package com.yf.smart.weloopx.module.device.module.firewall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

public class IncomingCallSignActivity extends BaseActivity {

    private Button cancelButton;

    private TextView type1Text;
    private TextView type2Text;
    private TextView type3Text;

    private TextView type4Text;
    private TextView type5Text;
    private TextView type6Text;

    /**
     * The caller's item position, passed through untouched. It is 0 when the starting intent has
     * no such extra.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomingcall_sign);
        selectedPosition = getIntent().getIntExtra("result_code_position", 0);
        initViews();
    }

    private void initViews() {
        View root = findViewById(R.id.rl_sign_root);
        // tv_type1 to tv_type3 are looked up inside body1, and tv_type4 to tv_type6 inside body2.
        View body1 = root.findViewById(R.id.ll_sign_body1);
        View body2 = root.findViewById(R.id.ll_sign_body2);

        cancelButton = (Button) root.findViewById(R.id.btn_sign_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each label returns its own number, from 1 for tv_type1 up to 6 for tv_type6.
        type1Text = (TextView) body1.findViewById(R.id.tv_type1);
        type1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(1);
            }
        });

        type2Text = (TextView) body1.findViewById(R.id.tv_type2);
        type2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(2);
            }
        });

        type3Text = (TextView) body1.findViewById(R.id.tv_type3);
        type3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(3);
            }
        });

        type4Text = (TextView) body2.findViewById(R.id.tv_type4);
        type4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(4);
            }
        });

        type5Text = (TextView) body2.findViewById(R.id.tv_type5);
        type5Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(5);
            }
        });

        type6Text = (TextView) body2.findViewById(R.id.tv_type6);
        type6Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(6);
            }
        });
    }

    /**
     * Uses RESULT_FIRST_USER instead of RESULT_OK, so callers must check for that code. For
     * example, a screen started with position 4 where type 3 is tapped returns position 4 and sign
     * type 3.
     */
    private void returnResult(int type) {
        Intent intent = new Intent();
        intent.putExtra("result_code_position", selectedPosition);
        intent.putExtra("result_code_sign_type", type);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
}
