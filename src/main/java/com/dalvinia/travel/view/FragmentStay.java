/*
 * Shows a paged, pull-to-refresh list of features of type "1" for one city, read from the same
 * featureslist endpoint as the shopping fragment. The city comes from the fragment's arguments, or
 * from the saved "mycity" preference when the argument is missing or empty. onActivityCreated
 * builds the image options, binds the views and then starts the first fetch. getData requests the
 * current page and turns the reply's data array into Feature rows tagged with mark. It appends
 * them to the adapter's list, advances page and switches the loading, empty and retry layouts
 * through Utils. Pull-down clears the list and restarts from page 1; pull-up fetches the next page
 * until an empty reply sets isEnd.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.FeatureAdapter;
import com.dalvinia.travel.bean.Feature;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.myinterface.DisplayClickListener;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStay extends Fragment implements XListView.IXListViewListener {

	private View view;	
	private String featureURL = "https://www.travelguide.example/new/mahang/featureslist.html?city=";
	private String city = "";
	/**
	 * Sent as the type query parameter. It and mark are what separate this list's request and rows
	 * from the shopping list.
	 */
	private String type = "1";
	/**
	 * One-based number of the next page. It is advanced only after a page parses, so a failure or
	 * retry requests the same page.
	 */
	private int page = 1;
	private FeatureAdapter adapter;
	private ArrayList<Feature> featureArrayList;
	/**
	 * A scratch reference reused for each parsed item. Each row added is a new Feature.
	 */
	private Feature feature;
	private XListView feature_stay_listview;
	private Context context;
	/**
	 * Set when the server returns empty data. onLoadMore then stops fetching, until onRefresh
	 * clears the flag.
	 */
	private Boolean isEnd = false;
	private SharedPreferences sp;
	// 加载中的图标和文字信息的布局
	private TextView tourist_select_loading_text;
	private LinearLayout mLoadingLayout;
	private LinearLayout mLoadingAgain;
	private LinearLayout mLoadingNoresult;
	private ImageView mIcon;
	
	// 栏目标志
	private String mark = "住宿";
	/**
	 * Prefix for the URL log line in getData.
	 */
	private String TAG = "FragmentStay";

	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, because all later view lookups go through it.
		view = inflater.inflate(R.layout.fragment_feature_stay, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = view.getContext();
		mHandler = new Handler();
		// Built before initData creates the adapter, which needs these options. The loading
		// drawable stands in while loading, for an empty URI and on failure, and corners are
		// rounded with a radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// 参数中没有城市时使用本地保存的城市
		city = getArguments().getString("city");
		if (city == null || "".equals(city)) {
			sp = context.getSharedPreferences("city", Context.MODE_PRIVATE);
			// Falls back to "" when no city was saved, which leaves the city parameter empty.
			city = sp.getString("mycity", "");
		}
		LogUtil.e("FragmentStay--city=", city);
		// findviewById binds the list view that initData configures, so it must run first.
		findviewById();
		initData();
	}

	private void findviewById() {
		tourist_select_loading_text = (TextView) view.findViewById(R.id.tourist_select_loading_text);
		// A tap on the loading text retries getData with the unchanged page.
		tourist_select_loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		// 实例化加载中/错误/没有结果时的布局
		mLoadingLayout = (LinearLayout) view.findViewById(R.id.feature_stay_loading_layout);
		mLoadingAgain = (LinearLayout) view.findViewById(R.id.feature_stay_loading_again_layout);
		mLoadingNoresult = (LinearLayout) view.findViewById(R.id.feature_stay_loading_noresult_layout);
		mIcon = (ImageView) view.findViewById(R.id.tourist_select_loading_icon);
		// 加载图像的动画效果
		Animation mRotate = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
		mIcon.startAnimation(mRotate);
		// The list view is bound last here, but it is still bound before initData uses it.
		feature_stay_listview = (XListView) view.findViewById(R.id.feature_stay_listview);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets a listener through FeatureAdapter's static setter, so it applies at the class
		// level. The listener clears the list of displayed image URLs it receives.
		FeatureAdapter.setDisplayListener(new DisplayClickListener() {
			@Override
			public void onclick(List<String> displayedImages) {
				displayedImages.clear();
			}
		});
	}

	private void initData() {
		// 开启侦听是否需要上拉刷新/下拉更新
		feature_stay_listview.setPullLoadEnable(true);
		feature_stay_listview.setPullRefreshEnable(true);
		// Makes this fragment receive the onRefresh and onLoadMore calls from the list.
		feature_stay_listview.setXListViewListener(this);
		// getData appends to this same list and then notifies the adapter built on it.
		featureArrayList = new ArrayList<Feature>();
		adapter = new FeatureAdapter(view.getContext(), featureArrayList,
				options);
		feature_stay_listview.setAdapter(adapter);
		// 加载数据
		getData();
	}

	// 分页获取住宿列表数据
	private void getData() {
		// 显示加载提示界面
		Utils.showLoading(feature_stay_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
		LogUtil.e(TAG+"--url=", featureURL + city + "&type=" + type + "&p="+ page);
		// For example, with page 3 the query ends in "&type=1&p=3".
		HttpUtil.get(featureURL + city + "&type=" + type + "&p=" + page, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only HTTP 200 is examined, and inside it errno 0 marks success.
						if (statusCode == 200) {
							try {
								if (response.getInt("errno") == 0) {
									String data = response.getString("data");
									LogUtil.e("json", "getdata:" + data);

									// Rows are parsed only when data is present and is neither the
									// "[]" text nor the "null" text. Otherwise the reply counts as
									// the end of the list.
									if (data != null && !"[]".equals(data)
											&& !"null".equals(data)) {
										JSONArray json = response
												.getJSONArray("data");
										ArrayList<Feature> rows = new ArrayList<Feature>();
										// Each item needs servid, id, name, address, cover and
										// price. A missing key throws into the catch, so no item
										// is kept and page is not advanced.
										for (int i = 0; i < json.length(); i++) {
											JSONObject jsonObject = (JSONObject) json
													.get(i);
											feature = new Feature();
											feature.setContent(mark);
											feature.setServid(jsonObject
													.getString("servid"));
											feature.setId(jsonObject
													.getString("id"));
											feature.setName(jsonObject
													.getString("name"));
											feature.setAddress(jsonObject
													.getString("address"));
											feature.setCover(jsonObject
													.getString("cover"));
											// The currency sign is prepended to the raw value, so
											// "80" is shown as "￥80".
											feature.setPrice("￥"
													+ jsonObject
															.getString("price"));
											rows.add(feature);
										}
										featureArrayList.addAll(rows);
										// For example, page goes from 1 to 2 after the first page,
										// so the next load-more requests p=2.
										page++;
										adapter.notifyDataSetChanged();
										Utils.showContent(feature_stay_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
									} else {
										isEnd = true;
										// Past page 1, the rows already shown are kept and a toast
										// notes the end. On page 1, the empty layout is shown
										// instead.
										if (page > 1) {
											Utils.showToast("没有其他内容了~", context);
											Utils.showContent(feature_stay_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
										} else {
											Utils.showEmptyText(feature_stay_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
										}
									}
								} else {
									// For a non-zero errno, the server's "error" text is toasted
									// and the retry layout is shown. page is not advanced.
									Utils.showToast(response
											.getString("error"), context);
									Utils.showAgainText(feature_stay_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								}
							} catch (Exception e) {
								// Errors are logged, and the retry layout shows.
								e.printStackTrace();
								Utils.showAgainText(feature_stay_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Any HTTP or network failure shows the retry layout and leaves page
						// unchanged.
						Utils.showAgainText(feature_stay_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
					}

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
		// The reset runs 1000 ms after the pull, which is twice the delay used by onLoadMore.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list is cleared and a new adapter is built on it, so the fetch of page 1
				// starts from an empty list.
				featureArrayList.clear();
				adapter = new FeatureAdapter(view.getContext(),
						featureArrayList, options);
				feature_stay_listview.setAdapter(adapter);
				page = 1;
				getData();
				// The pull indicators close as soon as getData returns, while the reply is handled
				// later by the callbacks.
				onLoading();
				// isEnd is cleared here at the end of the runnable, after getData and onLoading,
				// so the next load-more can fetch again.
				isEnd = false;
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After an empty page, load-more only shows a toast and then closes the footer.
				if (!isEnd) {
					getData();
				} else {
					Utils.showToast("没有其他内容了~", context);
				}
				onLoading();
			}
		}, 500);
	}

	private void onLoading() {
		// Stops both the header and the footer indicators and records the current local time as
		// the refresh time.
		feature_stay_listview.stopRefresh();
		feature_stay_listview.stopLoadMore();
		feature_stay_listview.setRefreshTime(new Date().toLocaleString());
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Package-private and unset until onActivityCreated builds it.
	 */
	DisplayImageOptions options;
}
