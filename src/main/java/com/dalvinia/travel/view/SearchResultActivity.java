/*
 * Lists search results page by page for the text passed in "searchContent". getData requests page
 * number `page` and appends each returned item to one list shared with the adapter. After a
 * non-empty page it increments page and notifies the adapter. It also sends the "total" count
 * through handler to the total TextView. Pull-to-refresh clears the list and resets page and isEnd
 * before fetching again. Load-more fetches the next page unless an empty "data" reply has set
 * isEnd.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.SearchResultAdapter;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.SearchResult;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	private RelativeLayout progressBar;
	private ImageButton customer_made;
	private XListView search_listview;
	private SearchResultAdapter adapter;
	private SearchResult searchResult;
	private Context context;
	private ArrayList<SearchResult> searchResultArrayList;
	private Handler mHandler;
	private String url = "https://www.tour-site.example/new/mahang/search.html?name=";
	private String searchText = "";// 输入框内搜索内容
	/**
	 * The next page to request, starting at 1; it advances only after a page arrives with items.
	 */
	private int page = 1;
	private TextView total;
	private RelativeLayout searchresult_back;
	private ImageView refresh_image;
	private LinearLayout sort_result;
	private LinearLayout filter_sort_result;

	/**
	 * Set when a reply's "data" is empty or "null"; onLoadMore then stops requesting, and only
	 * onRefresh clears it.
	 */
	private boolean isEnd = false;

	/**
	 * Created with the activity, so it runs on the main thread; what 1 carries the total count
	 * string under the "total" key and writes it into the total TextView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String count = msg.getData().getString("total");
				total.setText(count);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result);
		context = this;
		searchText = getIntent().getStringExtra("searchContent");
		mHandler = new Handler();
		this.findViewById();
		this.initData();
	}

	private void findViewById() {
		progressBar = (RelativeLayout) findViewById(R.id.search_result_progressBar);
		search_listview = (XListView) findViewById(R.id.search_listview);
		customer_made = (ImageButton) findViewById(R.id.customer_made);
		total = (TextView) findViewById(R.id.total);
		refresh_image = (ImageView) findViewById(R.id.refresh_image);
		sort_result = (LinearLayout) findViewById(R.id.sort_result);
		filter_sort_result = (LinearLayout) findViewById(R.id.filter_sort_result);
		searchresult_back = (RelativeLayout) findViewById(R.id.searchresult_back);
	}

	private void initData() {
		searchresult_back.setOnClickListener(this);
		search_listview.setPullLoadEnable(true);
		search_listview.setPullRefreshEnable(true);
		search_listview.setXListViewListener(this);
		search_listview.setOnItemClickListener(this);
		customer_made.setOnClickListener(this);
		sort_result.setOnClickListener(this);
		filter_sort_result.setOnClickListener(this);
		searchResultArrayList = new ArrayList<SearchResult>();
		adapter = new SearchResultAdapter(context, searchResultArrayList);
		search_listview.setAdapter(adapter);
		getData(searchText);
	}

	private void getData(String text) {
		// The search text is URI-encoded before the page number is added: "a b" on page 2 becomes
		// name=a%20b&p=2.
		HttpUtil.get(url + Uri.encode(text) + "&p=" + page, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						search_listview.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						progressBar.setVisibility(View.GONE);
						search_listview.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							try {

								// errno 0 means success; any other value shows the reply's "error"
								// text as a toast.
								int error = response.getInt("errno");
								if (error == 0) {
									// This first SearchResult carries only the total; the field is
									// then reused for a new object per item.
									searchResult = new SearchResult();
									// 总条数
									String total = response.getString("total");
									searchResult.setTotal(total);
									Message message = new Message();
									message.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("total", total);
									message.setData(bundle);
									handler.sendMessage(message);
									// 搜索内容
									String searchContent = response
											.getString("shkey");
									LogUtil.e("total", "总条数：" + total + "搜索内容为:"
											+ searchContent);
									String data = response.getString("data");
									// "data" is checked as text: "[]" or "null" means there are no
									// more items. The "all shown" toast appears only past page 1,
									// so an empty first search shows nothing.
									if ("[]".equals(data) || data == null
											|| "null".equals(data)) {
										isEnd = true;
										if (page > 1) {
											Utils.showToast("内容已全部显示了~", context);
										}
									} else {
										JSONArray json = response
												.getJSONArray("data");
										for (int i = 0; i < json.length(); i++) {
											JSONObject jsonObject = (JSONObject) json
													.get(i);
											LogUtil.e("json",
													jsonObject.toString());
											searchResult = new SearchResult();
											// 搜索内容
											searchResult
													.setContent(searchContent);
											// 商品ID
											searchResult.setId(jsonObject
													.getString("id"));
											// 商品名称
											searchResult.setName(jsonObject
													.getString("name"));
											searchResult.setServid(jsonObject
													.getString("servid"));
											// 封面图片地址
											searchResult.setCover(jsonObject
													.getString("cover"));
											// 商品地址
											searchResult.setAddress(jsonObject
													.getString("address"));
											// 价格
											searchResult.setPrice(jsonObject
													.getString("price"));
											searchResultArrayList
													.add(searchResult);
										}
										// page moves on once per non-empty reply; after page 1
										// fills the list, the next load-more requests p=2.
										page++;
										adapter.notifyDataSetChanged();
									}
								} else {
									Utils.showToast(
											response.getString("error"),
											SearchResultActivity.this);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more both wait 1000 ms on mHandler before acting.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				// The list is cleared and page reset before the request, so the reply refills from
				// page 1. The new adapter wraps the same list. onLoading stops the refresh header
				// right away, before the reply arrives.
				searchResultArrayList.clear();
				isEnd = false;
				page = 1;
				getData(searchText);
				adapter = new SearchResultAdapter(context,
						searchResultArrayList);
				search_listview.setAdapter(adapter);
				onLoading();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			public void run() {
				// Once isEnd is set, pulling up only shows a toast and sends no request.
				if (!isEnd) {
					getData(searchText);
				} else {
					Utils.showToast("已显示全部！", context);
				}
				onLoading();
			}

		}, 1000);
	}

	private void onLoading() {
		search_listview.stopRefresh();
		search_listview.stopLoadMore();
		// The refresh time label shows the current time as a local date string.
		search_listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 定制
		case R.id.customer_made:
			startActivity(new Intent(context, CustomerMadeActivity.class));
			break;
		case R.id.searchresult_back:
			finish();
			break;
		case R.id.filter_sort_result:
			// Rotates refresh_image one full turn about its own centre over 2000 ms.
			RotateAnimation ra = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			ra.setDuration(2000);
			refresh_image.startAnimation(ra);
			break;
		}
	}

	@Override
	protected void onResume() {
		// MobclickAgent.onResume and onPause are paired here so the analytics agent can track how
		// long this screen is visible.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
