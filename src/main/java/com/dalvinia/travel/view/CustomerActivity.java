/*
 * Shows a web page of featured places for one city in a WebView and lets that page open native
 * screens through a JavaScript bridge named "featuredq". onCreate picks the city: the "hotcity"
 * extra if given, otherwise the saved "mycity" preference. It shows that city as the title,
 * enables JavaScript, and then initData loads the page with the city appended to the URL. Links to
 * the same host over http or https stay inside the WebView, and any other link goes to the system
 * as ACTION_VIEW. Page scripts call teseFunc or scenicFunc to open the feature list or scenic
 * selection.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class CustomerActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout customer_back;
	private WebView customer_webview;
	private SharedPreferences sp;
	private String curCity;
	private WebSettings webSettings;
	private String customerURL = "https://www.travel-site.example/new/mahang/featuredq.html?city=";
	private String hotcity;
	private TextView customer_title;
	private String feature;
	private RelativeLayout progressBarLayout;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer);
		sp = getSharedPreferences("city", MODE_PRIVATE);
		// Falls back to "" when no city was saved, so the page URL then ends with "city=".
		curCity = sp.getString("mycity", "");
		curCity = curCity.substring(0, curCity.length());
		LogUtil.e("customercity", "当前城市："+curCity);
		hotcity = getIntent().getStringExtra("hotcity");
		LogUtil.e("hotcity", "hotcity=="+hotcity);
		finidviewById();
		// A city passed by the caller wins over the saved one and replaces curCity for the page
		// load.
		if (hotcity != null) {
			customer_title.setText(hotcity);
			curCity = hotcity;
		} else {
			customer_title.setText(curCity);
		}
		webSettings = customer_webview.getSettings();
		// JavaScript must be on for the page to call the bridge methods.
		webSettings.setJavaScriptEnabled(true);
		initData();
	}

	private void finidviewById() {
		progressBarLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
		customer_back = (RelativeLayout) findViewById(R.id.customer_back);
		customer_webview = (WebView) findViewById(R.id.customer_webview);
		customer_title = (TextView) findViewById(R.id.customer_title);
	}

	private void initData() {
		customer_back.setOnClickListener(this);
		// The city text is appended as it is after "city=".
		customer_webview.loadUrl(customerURL + curCity);
		customer_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading overlay is hidden only when the page reports 100 percent.
				if (newProgress == 100) {
					progressBarLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Exposes this activity to page scripts as featuredq; on newer platforms only methods
		// marked @JavascriptInterface are callable from the page.
		customer_webview.addJavascriptInterface(this, "featuredq");
		customer_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isSiteUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						LogUtil.e("customerurl", "无法打开：" + url);
					}
				}
				// Returning true in both branches stops the WebView from navigating on its own:
				// same-site links are reloaded through loadUrl, and other links leave the app, or
				// are only logged when no app can open them.
				return true;
			}
		});
	}

	private boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String host = Uri.parse(customerURL).getHost();
		String scheme = target.getScheme();
		return host != null && host.equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	@JavascriptInterface
	public void teseFunc(String data) {
		Intent i = new Intent();
		i.setClass(this, FeatureActivity.class);
		// data is expected as "city#code": "abc#tscy" gives city "abc" and code "tscy", which maps
		// to feature "1". Without a '#', indexOf returns -1 and substring(0, -1) throws.
		int index = data.indexOf("#");
		String st = data.substring(index + 1, data.length());
		String city = data.substring(0, index);
		LogUtil.e("st", st);
		// An unknown code leaves feature at the value set by the previous call, or null on the
		// first call.
		if (st.equals("tsgw")) {
			feature = "3";
		} else if (st.equals("tszs")) {
			feature = "0";
		} else if (st.equals("tscy")) {
			feature = "1";
		} else if (st.equals("tsyl")) {
			feature = "2";
		}
		i.putExtra("feature", feature);
		i.putExtra("city", city);
		startActivity(i);
	}

	@JavascriptInterface
	public void scenicFunc(String city) {
		Intent i = new Intent();
		i.setClass(this, TouristSelectActivity.class);
		i.putExtra("city", city);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_back:
			finish();
			break;
		}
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
