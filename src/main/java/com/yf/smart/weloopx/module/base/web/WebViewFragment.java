/*
 * Shows one web page in a SharkWebView, loading the URL passed under the "URL" argument key, as
 * WebPagerAdapter supplies it.
 */
package com.yf.smart.weloopx.module.base.web;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minelor.shark.SharkWebView;
import com.yf.smart.weloopx.R;

public class WebViewFragment extends Fragment {
    private SharkWebView webView;
    private String url;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; a missing URL becomes an empty string.
        url = getArguments().getString("URL","");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so the page loads only once per fragment instance
        // even when onCreateView runs again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_webview, null);
            webView = (SharkWebView)rootView.findViewById(R.id.webView);
            webView.loadUrl(url);
        }
        return rootView;
    }
}
