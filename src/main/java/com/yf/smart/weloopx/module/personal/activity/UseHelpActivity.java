/*
 * Shows the help pages: a title bar, plus a WebViewFragment that gets the app help URL under the
 * "URL" argument inside the help container.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.os.Bundle;
import android.view.Window;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.module.base.web.WebViewFragment;
import com.yf.smart.weloopx.module.personal.widget.PersonalTitleBar;

/**
 * The help pages, shown in a web view.
 */
public class UseHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_use_help);

        PersonalTitleBar.show(this, R.string.me_user_help);

        // The fragment is added only on first creation. After recreation the fragment manager
        // brings back the one already there, so it is not created twice.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("URL", ApiUrls.getAppHelpUrl(false).toString());
            replaceFragment(R.id.flHelp, WebViewFragment.class, args);
        }
    }
}
