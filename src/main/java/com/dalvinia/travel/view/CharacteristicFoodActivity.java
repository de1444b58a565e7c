/*
 * Shows a web page of featured items for the user's current city. The city comes from the "city"
 * preferences file, loses a trailing "市" and is added to the URL's city= parameter. A loading
 * overlay covers the page until the WebView reports full progress.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class CharacteristicFoodActivity extends BaseActivity {
	/**
	 * The city name is appended directly after "city=".
	 */
	private String URL="https://www.travel-site.example/new/mahang/featurejq.html?city=";
	private WebView webview;
	private WebSettings settings ;
	private RelativeLayout character_back;
	private RelativeLayout progressBarLayout;
	private SharedPreferences sp;
	private String curCity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.characteristic);
		sp = getSharedPreferences("city", MODE_PRIVATE);
		// Defaults to "" when no city is stored, so the page loads with an empty city parameter.
		curCity = sp.getString("mycity", "");
		// Drops one trailing "市", so "北京市" becomes "北京".
		if (curCity.endsWith("市")) curCity = curCity.substring(0, curCity.length() - 1);//去掉末尾的"市"
		LogUtil.e("getcity", "当前位置："+curCity);
		findViewById();
		initView();

	}
	
	private void findViewById() {
		webview = (WebView) findViewById(R.id.webview);
		character_back=(RelativeLayout)findViewById(R.id.character_back);
		progressBarLayout=(RelativeLayout)findViewById(R.id.progressBarLayout);
	}
	
	private void initView(){
		settings=webview.getSettings();
		// JavaScript is turned on, which is why the class suppresses the SetJavaScriptEnabled lint
		// warning.
		settings.setJavaScriptEnabled(true);
		webview.loadUrl(URL+curCity);
		character_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview.setWebChromeClient(new WebChromeClient() { 
			@Override
			public void onProgressChanged(WebView view, int progress) { 
				// The overlay is hidden only at 100 percent, so it stays up if the page never
				// finishes loading.
				if(progress==100){
					progressBarLayout.setVisibility(View.GONE);//隐藏入场的加载动画
				}
				super.onProgressChanged(view, progress); 
			} 
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts Umeng session timing; onPause ends it.
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
