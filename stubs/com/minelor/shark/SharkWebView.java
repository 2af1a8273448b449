// Stand-in for the Shark browser library's SharkWebView (com.minelor.shark): a WebView that runs
// the pages' JavaScript and keeps links inside it.
package com.minelor.shark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SharkWebView extends WebView {

    public SharkWebView(Context context) {
        super(context);
        init();
    }

    public SharkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
