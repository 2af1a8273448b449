package com.yf.smart.weloopx.module.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.module.base.web.WebViewFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;

/**
 * The help pages, shown in a web view.
 */
public class UseHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_use_help);

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.me_user_help);
        AlphaImageView backButton = (AlphaImageView) findViewById(R.id.btnLeft);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("URL", ApiUrls.getAppHelpUrl(false).toString());
            replaceFragment(R.id.flHelp, WebViewFragment.class, args);
        }
    }
}
