/*
 * Shows a paged list of flash-sale items fetched as JSON over HTTP, with pull-to-refresh and
 * pull-to-load-more. onCreate builds the image options and the views, then requests page 1. Each
 * successful response parses its items into mList, which the adapter shares, and advances page.
 * The fields page and isEnd carry paging state between calls: refresh resets both and reloads,
 * while load-more asks for the next page only until an empty data field has set isEnd.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.TouristSecondAdapter;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.SecondEnity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecondBuyActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private final String TAG = "SecondBuyActivity";
	private Context context;
	private TouristSecondAdapter adapter;
	private ArrayList<SecondEnity> mList;
	private XListView xListview;
	private ImageView mIcon;
	private RelativeLayout second_buy_back;
	private RelativeLayout second_buy_more;
	private LinearLayout mLoadingLayout;
	private TextView second_buy_loading_text;
	private LinearLayout mLoadingAgain;
	private LinearLayout mLoadingNoresult;
	/**
	 * The next page number to request; it starts at 1 and rises by one only after a non-empty page
	 * has been fully parsed.
	 */
	private int page = 1;
	/**
	 * Set once a response holds no items; after that onLoadMore shows a toast instead of sending a
	 * request, until onRefresh clears it.
	 */
	private Boolean isEnd = false;
	/**
	 * Created in findView, so onRefresh and onLoadMore rely on findView having run first.
	 */
	private Handler mHandler = null;
	private String mURL = "https://travel.example/new/seckill.html";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.second_buy);
		context = this;
		//图片显示参数设置对象
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// findView must run after options is built, because it passes options to the adapter, and
		// getData needs the views that findView looks up.
		findView();
		getData(mURL);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The options cache images in memory, so the shared loader's memory cache is emptied when
		// this screen goes away.
		imageLoader.clearMemoryCache();
	}

	private void findView() {
		second_buy_loading_text = (TextView) findViewById(R.id.tourist_select_loading_text);
		// The loading text also acts as a retry button that calls getData again with the current
		// page.
		second_buy_loading_text.setOnClickListener(this);
		
		mLoadingLayout = (LinearLayout) findViewById(R.id.second_buy_loading_layout);
		mLoadingAgain = (LinearLayout) findViewById(R.id.second_buy_loading_again_layout);
		mLoadingNoresult = (LinearLayout) findViewById(R.id.second_buy_loading_noresult_layout);
		mIcon = (ImageView) findViewById(R.id.tourist_select_loading_icon);
		Animation mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		mIcon.startAnimation(mRotate);
		second_buy_more = (RelativeLayout) findViewById(R.id.second_buy_more);
		second_buy_more.setOnClickListener(this);
		second_buy_back = (RelativeLayout) findViewById(R.id.second_buy_back);
		second_buy_back.setOnClickListener(this);
		xListview = (XListView) findViewById(R.id.second_buy_xlist);
		xListview.setPullLoadEnable(true);
		xListview.setPullRefreshEnable(true);
		xListview.setXListViewListener(this);
		// mList is the list the adapter reads, so adding to it and then calling
		// notifyDataSetChanged updates the rows.
		mList = new ArrayList<SecondEnity>();
		adapter = new TouristSecondAdapter(this, mList,options);
		xListview.setAdapter(adapter);
		mHandler = new Handler();
	}
	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		// A retry asks for the same page again, because page only advances after a successful
		// parse.
		case R.id.tourist_select_loading_text:
			getData(mURL);
			break;
		case R.id.second_buy_back:
			finish();
			break;
		case R.id.second_buy_more:
			mIntent = new Intent(context, CustomerMadeActivity.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}

	}

	// 获取秒杀列表数据
	private void getData(String url) {
		// The list and the three status layouts go to Utils before the request, and the callbacks
		// pass the same four views again once a result is known.
		Utils.showLoading(xListview, mLoadingLayout, mLoadingNoresult,
				mLoadingAgain);
		// The page number is the only query parameter, so page 3 requests url + "?p=3".
		LogUtil.e(TAG, url + "?p=" + page);
		HttpUtil.get(url + "?p=" + page, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only status 200 is handled; any other success status does nothing here.
				if (statusCode == 200) {
					// Rows added before a bad item are taken out again in the catch.
					int before = mList.size();
					try {
						int errno = response.getInt("errno");
						// errno 0 means data follows; any other value shows the server's "error"
						// text as a toast and the retry state.
						if (errno == 0) {
							String data = response.getString("data");
							LogUtil.e("data", data);
							// The data text counts as empty when it is "[]", empty or "null", and
							// each of these ends paging.
							if (data.equals("[]") || TextUtils.isEmpty(data)
									|| data.equals("null")) {
								isEnd = true;
								// An empty first page clears the list and shows the no-result
								// state, while an empty later page keeps the rows already loaded.
								if (page == 1) {
									mList.clear();
									adapter.notifyDataSetChanged();
									Utils.showEmptyText(xListview,
											mLoadingLayout, mLoadingNoresult,
											mLoadingAgain);
								} else{
									Utils.showContent(xListview,
											mLoadingLayout, mLoadingNoresult,
											mLoadingAgain);
								}
							}else{
								// 获取json数组
								JSONArray json = response.getJSONArray("data");
								for (int i = 0; i < json.length(); i++) {
									JSONObject jsonObject = (JSONObject) json
											.get(i);
									SecondEnity second = new SecondEnity();
									// Each field is read with getString, so a missing key throws
									// into the catch before page is advanced.
									second.setBegin(jsonObject
											.getString("begin"));
									second.setEnd(jsonObject.getString("end"));
									second.setId(jsonObject.getString("id"));
									second.setImg(jsonObject.getString("img"));
									second.setInfo(jsonObject.getString("info"));
									second.setName(jsonObject
											.getString("name"));
									second.setPrecautions(jsonObject
											.getString("precautions"));
									second.setPrice(jsonObject
											.getString("price"));
									second.setTagid(jsonObject.getString("tagid"));
									mList.add(second);
								}
								page++;
								adapter.notifyDataSetChanged();
								Utils.showContent(xListview,
										mLoadingLayout, mLoadingNoresult,
										mLoadingAgain);
							}
						} else {
							Utils.showToast(response.getString("error"),
									SecondBuyActivity.this);
							Utils.showAgainText(xListview, mLoadingLayout,
									mLoadingNoresult, mLoadingAgain);
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						// Removes only this response's rows: with 10 rows before and a bad fifth
						// item, the four items added at indexes 10 to 13 are removed.
						mList.subList(before, mList.size()).clear();
						Utils.showAgainText(xListview, mLoadingLayout,
								mLoadingNoresult, mLoadingAgain);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A network or HTTP failure shows the retry state and leaves page and mList
				// unchanged.
				Utils.showAgainText(xListview, mLoadingLayout,
						mLoadingNoresult, mLoadingAgain);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

		});

	}

	@Override
	public void onRefresh() {
		// Both pull callbacks wait one second on the main thread before they act.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clears the list, the end flag and the page before requesting page 1, then sets a
				// new adapter over the same mList; onLoad stops the indicators as soon as the
				// request is sent, before it returns.
				mList.clear();
				isEnd = false;
				page = 1;
				getData(mURL);
				adapter = new TouristSecondAdapter(context, mList,options);
				xListview.setAdapter(adapter);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isEnd) {
					getData(mURL);
				} else {
					// Once isEnd is set, no request is sent and the toast says that all data is
					// already shown.
					Utils.showToast("已显示全部数据", context);
				}
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		xListview.stopRefresh();
		xListview.stopLoadMore();
		// Ends both pull animations and stamps the header with the current local time.
		xListview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is told of every resume here and every pause in onPause, so the two
		// calls stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
