/*
 * Sets up a WebView with JavaScript on and a plain WebViewClient so links open inside it, ties a
 * progress bar to the page's load progress, and loads the url extra if there is one. The back key
 * walks the WebView's history before leaving, and onDestroy destroys the WebView.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;

/**
 * A web page of the maker's site (help, more products): the "url" extra shown under the "title"
 * extra.
 */
public class MoreProductActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_more_product);

        AlphaImageView btnLeft = (AlphaImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getIntent().getStringExtra("title"));

        progressBar = (ProgressBar) findViewById(R.id.pbWeb);
        webView = (WebView) findViewById(R.id.more_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, link taps would go to an outside browser instead of staying here.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once progress reaches 100 and shown again when a later load reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the previous page first and closes the screen only when there is no
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity finishes its own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
