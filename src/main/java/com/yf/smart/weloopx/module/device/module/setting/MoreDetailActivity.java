/*
 * Shows a web page in a WebView, taken from the launching intent's url extra. When the
 * backLightMode extra is true, it loads a bundled asset page instead, chosen by the stored wear
 * hand: right hand gets its own page, and anything else gets the default one. Links tapped in the
 * page load in the same WebView, except those isSpecialUrl matches, which are dropped. The back
 * key walks the WebView history before it closes the screen.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.lib.bluetooth.model.WearHand;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;

public class MoreDetailActivity extends Activity {

	private WebView webView;
	private TextView titleView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_detail);
		boolean isbackLightMode =  getIntent().getBooleanExtra("backLightMode", false);
		Button close = (Button) findViewById(R.id.btn_ok);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		String url = getIntent().getStringExtra("url");
		Logger.error("MoreProductActivity", url);
		getIntent().getStringExtra("title");
		titleView = (TextView) findViewById(R.id.tv_motion_display_title);
		titleView.setText(R.string.motion_display_title);
		
		webView = (WebView) findViewById(R.id.rl_webview)
				.findViewById(R.id.more_webview);
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);


		settings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
		settings.setSupportZoom(true);//设置是否支持缩放
		// Pages are never taken from the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if(isbackLightMode){
			// Clears the cache, disk files included, before the asset page is shown.
			webView.clearCache(true);
			FeatureItem item = FeatureManager.getInstance().getFeatureItem(FeatureType.wearMode);
			// Left hand is the default when no wear mode value is stored.
			WearHand hand = WearHand.leftHand;
			if (null != item && null != item.getValue()) {
				hand = (WearHand) item.getValue();
			}
			if (hand == WearHand.rightHand) {
				url = "file:///android_asset/backLightModeRight.html";
			} else {
				url = "file:///android_asset/backLightMode.html";
			}
			// Loads inline data with the asset as its base URL. The loadUrl call after this block
			// then loads the asset page itself.
			webView.loadDataWithBaseURL(url, "df", "text/html", "utf-8", null);
		}

		webView.loadUrl(url);
		
		
		//设置WebViewClient类
		webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true skips the WebView's default handling. Special links go
						// nowhere, and all other links are loaded in this WebView.
						if(isSpecialUrl(url)){
							return true;
						}
						if (progressBar != null) {
							progressBar.setProgress(0);
							progressBar.setVisibility(View.VISIBLE);
						}
						view.loadUrl(url);
						return true;
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through page history; only when no history is left does it fall through
		// to closing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.removeAllViews();
		super.onDestroy();
	}

	// 是否为特殊的链接
	private boolean isSpecialUrl(String url){
		// These are plain substring tests, so a marker matches anywhere in the URL, for example as
		// a query parameter.
		if (url.contains("weloopopen=restartdevice")) { //重启设备
			Logger.info("MoreProductActivity", " 重启设备");
			return true;
		}else if(url.contains("weloopopen=feedback")){
			return true;
		}
		return false;
	}

}
