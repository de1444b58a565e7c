/*
 * Shows the recommended products page in a WebView with JavaScript enabled and hides the progress
 * layout once loading reaches 100. The page's script can call downFunc through the name "recomd"
 * to pass an address to the download service as its name extra. The back layout closes the screen,
 * and resume and pause are reported to the analytics agent.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.service.MyDownLoadService;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class ProductRecommend extends BaseActivity implements View.OnClickListener {

	private RelativeLayout back;
	private WebView webview;
	private WebSettings webSettings;
	private RelativeLayout progressBarLayout;
	private String recomendURl =   "https://www.travel-service.example/new/mahang/recomd.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_recomend);
		findViewById();
		initView();
	}
	
	/**
	 * 找到相关的控件
	 */
	protected void findViewById(){
		// This no-argument overload sits beside the platform findViewById, and the calls with an
		// id still reach the platform method; it must run before initView, which uses the WebView
		// and progress layout.
		back = (RelativeLayout) findViewById(R.id.product_recomend_back);
		webview = (WebView) findViewById(R.id.product_recomend_webview);
		progressBarLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
		back.setOnClickListener(this);
	}
	
	protected void initView(){
		webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.loadUrl(recomendURl);
		webview.addJavascriptInterface(this, "recomd");
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress may be reported many times; only the value 100 hides the layout, and
				// nothing shows it again.
				if (progress == 100) {
					progressBarLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_recomend_back://返回
			finish();
			break;

		default:
			break;
		}
		
	}
	
	@JavascriptInterface
	public void downFunc(String val){
		// Runs on the WebView's script thread; val goes to the service unchanged.
		LogUtil.e("va==",val);
			Intent intent = new Intent(this, MyDownLoadService.class);
			intent.putExtra("name", val);
			startService(intent);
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
