/*
 * Shows a web page whose address comes from the "url" extra, with JavaScript on. A progress bar
 * tracks the load and is hidden once progress reaches 100.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：首页广告打开的网页，地址由 extra "url" 给出
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyActivity extends BaseActivity {
	private WebView my_webview;
	private ProgressBar my_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my);
		my_webview = (WebView) findViewById(R.id.my_webview);
		my_progressbar = (ProgressBar) findViewById(R.id.my_progressbar);
		my_webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links open inside this WebView instead of being handed to
		// another app.
		my_webview.setWebViewClient(new WebViewClient());
		my_webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				my_progressbar.setProgress(progress);
				// The bar is only hidden here and never shown again, so later navigation in the
				// same view shows no progress.
				if (progress == 100) {
					my_progressbar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
		// The address is read once at creation; a new intent to a running instance does not reload
		// it.
		my_webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
