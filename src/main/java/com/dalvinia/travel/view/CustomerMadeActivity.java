/*
 * Shows the user's custom trip list page in a WebView, keyed by a session id saved in the "SP"
 * preferences, and links the page to native actions. Each onResume reads "sid". When one is
 * stored, it loads the list page with it, registers the activity as the "myatant" bridge, and
 * hides the progress overlay once loading finishes. The page calls reserveFunc to open a line
 * detail, and removeFunc to delete an entry through a server call followed by hide(), which runs a
 * page script to drop the row. buyFunc adds an item to the cart through tobuy, which needs a
 * session and otherwise opens login. The plus button opens a popup whose items open feature or
 * scenic screens.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.CustomerMadePopWindows;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    定制游界面
 */
@SuppressLint({"JavascriptInterface","SetJavaScriptEnabled"})
public class CustomerMadeActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout customermade_back; //返回
	private ImageView customermade_add;//右上角按钮

	private WebView customer_webview;
	private WebSettings webSettings;
	
	private Intent mIntent;
	private RelativeLayout layout_buy;//购买按钮
	
	private CustomerMadePopWindows customerMadePopWindows;
	private Context context;
	private SharedPreferences sp;
	// Shared by onResume, which reads it from preferences, buyFunc, which overwrites it from the
	// page, and the buy button; tobuy refuses an empty value.
	private String sid;
	
	private String removeURL = "https://www.travel-site.example/new/mahang/removeatant.html";
	private String URL = "https://www.travel-site.example/new/mahang/myatant.html?sid=";
	private String buyUrl = "https://www.travel-site.example/shop/mtcart/addtocart/ajax/1";
	
	// Set in removeData's success callback and read by hide's script, so it must be assigned
	// before hide runs.
	private String hideid;
	private String id;//订单产品id
	// Starts as "" so it stays empty, not null, when no session exists at creation.
	private String uid = "";
	private RelativeLayout progressBarLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer_made);
		context = CustomerMadeActivity.this;
		findViewById();
		sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		if (Utils.SESSION != null) {
			uid = Utils.SESSION.getUid();
		}
		initData();
	}
	
	private void findViewById(){
		customermade_add = (ImageView) findViewById(R.id.customermade_add);
		customermade_back = (RelativeLayout) findViewById(R.id.customermade_back);
		customer_webview = (WebView) findViewById(R.id.customer_webview);
		progressBarLayout = (RelativeLayout)findViewById(R.id.progressBarLayout);
		layout_buy = (RelativeLayout) findViewById(R.id.layout_buy);
	}
	
	private void initData(){
		webSettings = customer_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		// LOAD_NO_CACHE makes each load fetch the list from the network, so removals and additions
		// show when the screen returns.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		customer_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		customermade_add.setOnClickListener(this);
		customermade_back.setOnClickListener(this);
		
		layout_buy.setOnClickListener(this);
		
	}
	@JavascriptInterface
	public void reserveFunc(String data){
		// data needs at least six '#'-separated parts in this order: name, cover, id, tag id,
		// video url and combo flag. Fewer parts throw ArrayIndexOutOfBoundsException, and because
		// split drops trailing empty strings, a blank last field also throws.
		String [] items = data.split("#");
		mIntent = new Intent(context, LineInfoActivity.class);
		mIntent.putExtra("scenicName", items[0]);
		mIntent.putExtra("scenicCover", items[1]);
		mIntent.putExtra("scenicId", items[2]);
		mIntent.putExtra("tag_id", items[3]);
		mIntent.putExtra("videourl", items[4]);
		mIntent.putExtra("iscombo", items[5]);
		startActivity(mIntent);
	}
	
	@JavascriptInterface
	public void removeFunc(String data){
		String [] items = data.split("#");
		// Expects "sid#id"; the first part is the session and the second is the entry to remove.
		removeData(items[0], items[1]);
	}
	
	@JavascriptInterface
	public void buyFunc(String data){
		LogUtil.e("购买", data);
		// Splits at the first '#': "s1#42" gives sid "s1" and id "42", and any later '#' stays in
		// id.
		int i = data.indexOf("#");
		sid = data.substring(0, i);
		id = data.substring(i+1, data.length());
		
		LogUtil.e("customermadeActivty", "sid:" + sid + ",id:" + id);
		tobuy(sid, id);
	}
	
	@JavascriptInterface
	private void removeData(String sid,final String id){
		LogUtil.e("CustomerMadeActivity--removeData", " "+sid + "--"+id+" ");
		// sid and id are joined into the query string as they are, and no extra parameters are
		// sent.
		HttpUtil.get(removeURL+"?sid="+sid+"&id="+id, null, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						if (response.getString("success").equals("true")) {
							hideid = id;
							// The row is removed from the page only after the server confirms, so
							// a failed call leaves the list unchanged.
							hide();//删除成功隐藏该条目
						}else{
							Utils.showToast("移除失败,请稍后再试~", context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	//删除功能
	public void hide(){
		// loadUrl is queued through post so that the script runs on the view's UI thread,
		// whichever thread calls hide.
		customer_webview.post(new Runnable() {
			@Override
			public void run() {
				// hideid is placed inside single quotes as the argument to the page function
				// javacallremove.
				customer_webview.loadUrl("javascript:javacallremove('"+ hideid + "')");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customermade_back:
			finish();
			break;
		case R.id.customermade_add: // 点击+号出现更多功能
			customerMadePopWindows = new CustomerMadePopWindows(context,itemsOnClick);
			// The popup is anchored at the bottom centre of the root layout customer_made.
			customerMadePopWindows.showAtLocation((View) findViewById(R.id.customer_made), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.layout_buy: //点击进行购买
			// The bottom button sends an empty product id, so the cart request carries only the
			// current sid and uid.
			tobuy(sid,"");
			break;
		default:
			break;
		}
	}
	
	//加入购物车
	private void tobuy(String sessid,String id){
		// Without a session no request is sent, and the login screen opens instead.
		if (Utils.SESSION != null) {
			uid = Utils.SESSION.getUid();
			// An empty sid means the list has not supplied one yet, so a wait message is shown
			// instead of posting.
			if (sessid != "" && sessid.length() != 0) {
				RequestParams params = new RequestParams();
				params.put("sessid", sessid);
				params.put("uid", uid);
				params.put("id", id);
				// This only logs a readable trace; the request itself sends sessid, uid and id as
				// POST parameters to buyUrl.
				LogUtil.e("url=", buyUrl+"/sessid/"+sessid +"/uid/"+uid+"/id/"+id);
				try {
					HttpUtil.post(buyUrl, params, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (statusCode == 200) {
								try {
									// A "success" of "true" opens the cart screen; any other value
									// shows the server's msg text.
									if (response.getString("success").equals("true")) {
										//跳转到购物车页面
										mIntent = new Intent(context, ShoppingCartActivity.class);
										startActivity(mIntent);
									}else{
										Utils.showToast(response.getString("msg"), context);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (Exception e) {
				}
			}else{
				Utils.showToast("数据加载中,请稍后再试~", context);
			}
		}else{
			mIntent = new Intent(context, LoginActivity.class);
			startActivity(mIntent);
		}
	}
	
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed first, so it does not stay over the next screen or after a
			// non-matching tap.
			customerMadePopWindows.dismiss();
			switch (v.getId()) {
			case R.id.customer_zhu:
				mIntent = new Intent(context,FeatureActivity.class);
				// The codes "0", "1" and "2" match what CustomerActivity maps from tszs, tscy and
				// tsyl.
				mIntent.putExtra("feature", "0");//定制住
				startActivity(mIntent);
				break;
			case R.id.customer_canyin:
				mIntent = new Intent(context,FeatureActivity.class);
				mIntent.putExtra("feature", "1");//定制餐
				startActivity(mIntent);
				break;
			case R.id.customer_yule:
				mIntent = new Intent(context,FeatureActivity.class);
				mIntent.putExtra("feature", "2");//定制娱乐
				startActivity(mIntent);
				break;
			case R.id.customer_biqujingdian:
				mIntent = new Intent(context,TouristSelectActivity.class);//旅游景点
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume, so a sid saved after this screen was created is picked up;
		// "none" marks that nothing is stored.
		sid = sp.getString("sid", "none");
		LogUtil.e("CustomerMadeActivity---initData--sid=", sid);
		if (sid != "none") {
			customer_webview.loadUrl(URL + sid);
			customer_webview.addJavascriptInterface(this, "myatant");
			customer_webview.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100) {
						progressBarLayout.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}
			});
		} else {
			// With no stored sid nothing is loaded, so the overlay is hidden to leave the empty
			// page visible.
			progressBarLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
