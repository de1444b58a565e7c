/*
 * Shows the signed-in user's coupons in a pull-to-refresh list. The list is fetched page by page
 * from the coupon endpoint. The user can also redeem a typed code, and tapping a coupon returns
 * its id and cash amount to the calling activity. findViewById binds the views and a shared list
 * held by the adapter, then posts message 0 to hander so the first page loads; getData appends
 * each page's rows to that list and advances page. Refresh clears the list and resets page and
 * isEnd before reloading, while load-more keeps fetching the next page until an empty page sets
 * isEnd.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.MyBoundsAdapter;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.MyBounds;
import com.dalvinia.travel.function.ClearEditText;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.MyProgressDialog;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class MyBoundsActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private static final String TAG = "MyBoundsActivity";
	private RelativeLayout mybounds_back;
	/**
	 * 1-based page number sent as the /p/ segment; getData increments it after each errno 0 reply,
	 * so after the first load it is 2 and load-more asks for page 2.
	 */
	private int page = 1;
	/**
	 * Stays empty when Utils.SESSION is null, and is then sent as an empty path segment.
	 */
	private String uid = "";
	private XListView mybounds_listview;
	private MyProgressDialog dialog;
	/**
	 * Backing list shared with the adapter, so getData adds rows here and calls
	 * notifyDataSetChanged instead of building a new list.
	 */
	private ArrayList<MyBounds> lineList;
	private MyBoundsAdapter adapter;
	/**
	 * Coupon last tapped, set just before its id and cash_num go into the result intent.
	 */
	private MyBounds bounds;
	private ClearEditText mybounds_et_code;
	private Button mybounds_iv_use;
	
	/**
	 * Trimmed text of the code field, read at click time and placed in the add-coupon URL path.
	 */
	private String code = "";
	// 优惠券页面
	private static final String mcurrentURL = "https://www.tour-portal.example/inter/lsly/mycoupon";
	private static final String maddcouponURL = "https://www.tour-portal.example/inter/lsly/addcoupon";
	//标记是否已加载全部数据
			private boolean isEnd=false;
			/**
			 * Main-thread handler used only to delay refresh and load-more by 1000 ms; the initial
			 * load goes through hander instead.
			 */
			private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mybounds);
		findViewById();
		initView();
	}

	protected void findViewById() {
		// uid is read once here, so a session started later is not seen until the activity is
		// recreated.
		if(Utils.SESSION!=null){
			uid = Utils.SESSION.getUid();
		}
		
		mybounds_back = (RelativeLayout) findViewById(R.id.mybounds_back);
		mybounds_back.setOnClickListener(this);
		
		mybounds_et_code = (ClearEditText) findViewById(R.id.mybounds_et_code);
		mybounds_iv_use = (Button) findViewById(R.id.mybounds_iv_use);
		mybounds_iv_use.setOnClickListener(this);
		mybounds_listview = (XListView) findViewById(R.id.mybounds_listview);
		dialog=MyProgressDialog.createDialog(this);
		
		// Enables both pull gestures; XListView reports them through onRefresh and onLoadMore on
		// this activity.
		mybounds_listview.setPullLoadEnable(true);
		mybounds_listview.setPullRefreshEnable(true);
		mHandler = new Handler();
		mybounds_listview.setXListViewListener(this);
		
		lineList=new ArrayList<MyBounds>();
		adapter=new MyBoundsAdapter(MyBoundsActivity.this, lineList);
		mybounds_listview.setAdapter(adapter);
		// The message is queued, so the first load runs after onCreate has finished, including
		// initView; case 0 resets page to 1 first.
		hander.sendEmptyMessage(0);

	}

	protected void initView() {
		mybounds_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0是列表头部
				if(position!=0){
					// Position 0 is the list header, so tapped position n maps to adapter item
					// n-1, e.g. position 3 gives item 2.
					bounds = (MyBounds) adapter.getItem(position-1);
					Intent intent=new Intent();
					intent.putExtra("id", bounds.getId());
					intent.putExtra("cash_num", bounds.getCash_num());
					//1:标明了此界面返回的是成功数据
					MyBoundsActivity.this.setResult(1, intent);
					MyBoundsActivity.this.finish();
				}
			}
		});
	}
	/**
	 * Only what == 0 is handled: reset page to 1 and load the first page. Other values are
	 * ignored.
	 */
	private Handler hander = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				page=1;
				getData(mcurrentURL);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mybounds_back:
			finish();
			break;
		
		case R.id.mybounds_iv_use:
			code = mybounds_et_code.getText().toString().trim();
			addData(maddcouponURL);
			
			break;

		default:
			break;
		}
	}

	/**
	 * 接口请求数据
	 * 
	 * @param url
	 */
	private void getData(String url) {
		
		dialog.show();
				
		// Request path is url/uid/{uid}/st/1/p/{page}; with uid 42 and page 2 it ends in
		// mycoupon/uid/42/st/1/p/2.
		LogUtil.e("getData--url=", url + "/uid/" + uid
				+ "/st/" + 1 + "/p/" + page);
		HttpUtil.get(url + "/uid/" + uid
				+ "/st/" + 1 + "/p/" + page, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only status 200 is handled, and the dialog is dismissed inside this
						// branch.
						if (statusCode == 200) {
							try {
								
								// errno 0 means data is an array of coupons; any other value shows
								// the server's error text.
								int num = response.getInt("errno");
								if (num == 0) {
									String data =response.getString("data");
									LogUtil.e(TAG, "data=="+data);
									JSONArray dataArray = response.getJSONArray("data");

									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject dataObject = dataArray
												.getJSONObject(i);

										// Each object must carry id, cash_num, cover, expire_time,
										// secret and start_time; a missing key throws
										// JSONException. When that happens, rows parsed before it
										// stay in the list and page is not advanced.
										MyBounds bounds = new MyBounds();
										bounds.setId(dataObject.getInt("id"));
										bounds.setCash_num(dataObject.getInt("cash_num"));
										bounds.setCover(dataObject.getString("cover"));
										bounds.setExpire_time(dataObject.getString("expire_time"));
										bounds.setSecret(dataObject.getString("secret"));
										bounds.setStart_time(dataObject.getString("start_time"));			

										lineList.add(bounds);
									}
									adapter.notifyDataSetChanged();
									// An empty page shows the no-data toast only on page 1. In
									// every case it sets isEnd so later load-more calls stop.
									if (dataArray.length() == 0) {
										if(page==1){
											Utils.showToast("暂无相关数据！", MyBoundsActivity.this);
										}
										isEnd=true;
									}
									 // Advances after every errno 0 reply, including an empty one.
									 page++;
								} else {
									Utils.showToast(
											response.getString("error"), MyBoundsActivity.this);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.dismiss();	
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On failure, page and list are unchanged, so the next load-more asks for
						// the same page again.
						Utils.showToast("由于网络问题，请稍后再试^0^", MyBoundsActivity.this);
						dialog.dismiss();
						LogUtil.e(TAG, "arg0(getData)=="+throwable.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

				});
	}
	
	/**
	 *优惠券 输入优惠代码 接口请求
	 * 
	 * @param url
	 */
	private void addData(String url) {
		
		dialog.show();
				
		// Path is url/uid/{uid}/code/{code}. Success only shows a toast; the new coupon appears in
		// the list after a refresh.
		LogUtil.e("addData--url=", url + "/uid/" + uid
				+ "/code/" + code);
		HttpUtil.get(url + "/uid/" + uid
				+ "/code/" + code, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							
							try {
								
								int num = response.getInt("errno");
								if (num == 0) {
									Utils.showToast("添加成功！", MyBoundsActivity.this);
								} else {
									Utils.showToast(
											response.getString("error"), MyBoundsActivity.this);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Utils.showToast("由于网络问题，请稍后再试^0^", MyBoundsActivity.this);
						dialog.dismiss();
						LogUtil.e(TAG, "arg0(addData)=="+throwable.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

				});
	}
	//延时实现刷新
		@Override
		public void onRefresh() {
			// The body runs on the main thread 1000 ms after the pull.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The list, isEnd and page are reset before getData so the new rows start from
					// page 1.
					lineList.clear();
					//清空状态为false
					isEnd=false;
					//点刷新再请求第一针数据
					page=1;
					getData(mcurrentURL);
					// A new adapter is built over the same lineList. The reply callback reads the
					// adapter field, so it notifies this new adapter.
					adapter=new MyBoundsAdapter(MyBoundsActivity.this, lineList);
					mybounds_listview.setAdapter(adapter);
					
					// onLoad stops the header and footer animations at once, before the reply
					// arrives; the dialog shows progress meanwhile.
					onLoad();
				}
			}, 1000);
			
		}
		//延时实现加载
		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
           if(!isEnd){
					//判断是否加载数据和刷新数据 把数据追加在一起
		    				 getData(mcurrentURL);
		    				 // Notifies at once; getData notifies again when its reply adds the
		    				 // rows.
		    				 adapter.notifyDataSetChanged();
		    			 
		    			
		    	}else{
		    				 Utils.showToast("已显示全部！", MyBoundsActivity.this);
		    			}
					
					onLoad();
				}
			}, 1000);
		}
		//通知刷新数据
			private void onLoad() {
				mybounds_listview.stopRefresh();
				mybounds_listview.stopLoadMore();
				
				// Label uses the current device time in the default locale format.
				mybounds_listview.setRefreshTime("最近更新:" + new Date().toLocaleString());
			}
			@Override
			protected void onResume() {
				
				super.onResume();
				
				// Paired with MobclickAgent.onPause in onPause, so each resume is matched by a
				// pause.
				MobclickAgent.onResume(this); // 统计时长
			}

			@Override
			protected void onPause() {
				super.onPause();
				MobclickAgent.onPause(this);
			}
}
