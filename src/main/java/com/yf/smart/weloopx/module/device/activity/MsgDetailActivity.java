/*
 * Sets the title from the intent and hands the "URL" extra to WebViewFragment as its "URL"
 * argument inside msg_content.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.web.WebViewFragment;

/**
 * A page of text from the web or the app's assets (the "URL" extra) under the "title" extra,
 * shown by WebViewFragment.
 */
public class MsgDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_msg_detail);
        setTitleText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the restored fragment keeps its arguments, so a new one is made only on a
        // fresh start.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("URL", getIntent().getStringExtra("URL"));
            replaceFragment(R.id.msg_content, WebViewFragment.class, args);
        }
    }
}
