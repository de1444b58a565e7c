/*
 * Shows one search result's detail page in a WebView and sends two kinds of requests back to the
 * server. The page URL is built from the intent's "searchid". The page's script calls dealFunc
 * through the "infots" bridge. With no uid, that call opens LoginActivity under request 1314, and
 * onActivityResult stores the uid it returns. With a uid, it saves the passed id as pid and posts
 * pid and uid to the cart endpoint, opening ShoppingCartActivity when the reply's "error" is
 * empty. The custom button posts id, servid and type 2 and saves the returned "sid" in the "SP"
 * preferences.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 搜索列表点击搜索结果进入的页面
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class SearchDetaileActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView searchdetaile_webview;
	private String url = "https://www.tour-site.example/new/mahang/infots.html?id=";
	private String commitUrl = "https://www.tour-site.example/inter/lsly/addtocart";
	private String customizeUrl="https://www.tour-site.example/new/mahang/addtoatant.html";

	private RelativeLayout search_details_back;
	private RelativeLayout search_details_custom;
	private RelativeLayout search_details_doshare;
	private RelativeLayout progressBarLayout;
	private WebSettings webSettings;
	private Context context;
	private SharedPreferences sp;

	private String id = "";
	private String uid = "";
	private String title = "";
	private String pid = "";
	private String servid = "";

	private final String TAG = SearchDetaileActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchdetails);
		ShareSDK.initSDK(this);
		context = this;
		// The three intent extras come from the caller under the keys "searchid", "searchName" and
		// "searchServid"; uid is filled only when Utils.SESSION exists.
		id = getIntent().getStringExtra("searchid");
		if (Utils.SESSION != null) {
			uid = Utils.SESSION.getUid();
		}
		title = getIntent().getStringExtra("searchName");
		servid = getIntent().getStringExtra("searchServid");
		LogUtil.e(TAG + "----searchName=", "" + title);
		LogUtil.e(TAG + "---id=", "" + id);
		LogUtil.e(TAG + "---searchServid=", "" + servid);
		this.findViewById();
		this.initData();
		// sp is assigned after initData, but it is only read inside the customize reply, which can
		// only follow a click after onCreate returns.
		sp = getSharedPreferences("SP", MODE_PRIVATE);
	}

	private void findViewById() {
		search_details_back = (RelativeLayout) findViewById(R.id.search_details_back);
		searchdetaile_webview = (WebView) findViewById(R.id.searchdetaile_webview);
		progressBarLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
		search_details_custom = (RelativeLayout) findViewById(R.id.search_details_custom);
		search_details_custom.setOnClickListener(this);
		search_details_doshare = (RelativeLayout) findViewById(R.id.search_details_doshare);
		search_details_doshare.setOnClickListener(this);
	}

	private void initData() {
		search_details_back.setOnClickListener(this);
		webSettings = searchdetaile_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		// The id is appended to the base URL, which ends with an "id=" parameter, so an id of "42"
		// requests the page with id=42.
		searchdetaile_webview.loadUrl(url + id);
		searchdetaile_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The loading overlay is hidden only once progress reaches exactly 100, so it
				// stays visible while the page is partly loaded.
				if (progress == 100) {
					progressBarLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
		// Exposes this activity to page scripts as the object "infots"; on API 17 and above only
		// methods marked @JavascriptInterface, here dealFunc, can be called from the page.
		searchdetaile_webview.addJavascriptInterface(this, "infots");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_details_back:
			finish();
			break;
		case R.id.search_details_custom:
			customizeData(customizeUrl);
			break;
		case R.id.search_details_doshare:
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.doshare));
			startActivity(Intent.createChooser(shareIntent, "分享"));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1314 matches the request code dealFunc uses to open LoginActivity; if the login screen
		// returns no data, uid is left unchanged.
		if (requestCode == 1314 && data != null) {
			uid = data.getStringExtra("uid");
			LogUtil.e(TAG, "uid==" + uid);
		}
	}

	private void postData(String url) {
		// Both pid and uid must be non-empty; otherwise a retry toast is shown and no request is
		// sent.
		if (pid == "" || pid.length() == 0 || uid == "" || uid.length() == 0) {
			Utils.showToast("请稍后再试~", context);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("pid", pid);
		params.put("uid", uid);
		// Only for logging: the real request goes to the url argument with pid and uid as form
		// parameters, not in the path.
		LogUtil.e(TAG + "--url=", commitUrl + "/pid/" + pid + "/uid/" + uid);
		try {
			HttpUtil.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Only a 200 status is acted on, and an empty "error" string counts as
					// success; a missing "error" key throws and is only printed.
					if (statusCode == 200) {
						try {
							String errorMsg = response.getString("error");
							if (errorMsg.equals("")) {
								LogUtil.e(TAG + "--postData", "成功添加产品到购物车,页面即将跳转..");
								startActivity(new Intent(context,
										ShoppingCartActivity.class));
							} else {
								Utils.showToast(errorMsg, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}
	/*
	 * 添加定制
	 */
	private void customizeData(String url){
		// id and servid must both be non-empty before the customize request is sent.
		if (id == "" || id.length() == 0 || servid == "" || servid.length() == 0) {
			Utils.showToast("请稍后再试~", context);
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Gives this client a PersistentCookieStore, so cookies saved in the store are sent with
		// the request and cookies from the reply are kept in it.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);  
		client.setCookieStore(myCookieStore); 
		params.put("id",id );
		params.put("servid",servid);
		params.put("type","2");
		LogUtil.e(TAG + "--url=", url + "?id="+id+"&servid="+servid+"&type=2" );
		try {
			client.post(url, params,new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (statusCode == 200) {
						try {
							String errorMsg = response.getString("error");
							if (errorMsg.equals("")) {
								JSONObject data = response.getJSONObject("data");
								String tsid = data.getString("sid");
								// A "sid" that is the literal text "null" or is empty counts as
								// failure, and a retry toast is shown.
								if(!"null".equals(tsid) && tsid.length()>0){
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("sid", tsid);
									editor.commit();
									Utils.showToast("添加定制成功", context);
								}else{
									Utils.showToast("请您再点点试试~v~", context);
								}
								
							} else {
								Utils.showToast(errorMsg, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
		}
		
	}
	// web页面调用java
	@JavascriptInterface
	public void dealFunc(String id) {
		// Called by page script on the WebView's JavaScript bridge thread, not the UI thread; with
		// no uid it asks for login instead of posting, and the page must call again after login.
		if (uid == "" || uid.length() == 0) {
			startActivityForResult(
					new Intent(context, LoginActivity.class), 1314);
		} else {
			pid = id;
			postData(commitUrl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired here so the analytics agent can track how
		// long the page is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
