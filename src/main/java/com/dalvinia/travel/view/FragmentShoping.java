/*
 * Shows a paged, pull-to-refresh list of features of type "4" for one city, fetched as JSON from
 * the featureslist endpoint. The city comes from the fragment's arguments, or from the "mycity"
 * entry of the "city" preferences when the argument is missing or empty. onActivityCreated builds
 * the image options, binds the views and starts the first fetch. getData requests the current
 * page, turns each item of the reply's data array into a Feature, appends it to the list the
 * adapter was built with and advances page, while Utils switches between the loading, empty and
 * retry layouts. Pull-down resets page, isEnd and the list before fetching again. Pull-up fetches
 * the next page unless an empty reply has set isEnd.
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

public class FragmentShoping extends Fragment implements XListView.IXListViewListener {

	private View view;
	/**
	 * The base URL ends in "city=", so getData appends the city value directly and then adds
	 * "&type=" and "&p=".
	 */
	private String featureURL = "https://www.travelguide.example/new/mahang/featureslist.html?city=";
	private String city = "";
	/**
	 * Sent as the type query parameter. Together with mark, it is what sets this list apart from
	 * the sibling stay fragment.
	 */
	private String type = "4";
	/**
	 * One-based number of the next page to request. It advances only after a page has been parsed,
	 * so a retry asks for the same page again.
	 */
	private int page = 1;
	private FeatureAdapter adapter;
	private ArrayList<Feature> featureArrayList;
	/**
	 * A scratch field that is overwritten for every parsed item. Each list entry is a new Feature,
	 * so earlier entries are not changed.
	 */
	private Feature feature;
	private XListView feature_create_listview;
	private Context context;
	/**
	 * Becomes true when the server returns no data. It stops onLoadMore from fetching, and only
	 * onRefresh sets it back to false.
	 */
	private Boolean isEnd = false;
	private SharedPreferences sp;
	// 加载中的图标和文字信息的布局
	private TextView tourist_select_loading_text;
	private LinearLayout mLoadingLayout;
	private LinearLayout mLoadingAgain;
	private LinearLayout mLoadingNoresult;
	private ImageView mIcon;
	/**
	 * Copied into every Feature as its content, to tag the items with this list's label.
	 */
	private String mark = "购物";

	/**
	 * Created in onActivityCreated. It only delays the pull callbacks; no other thread posts to
	 * it.
	 */
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container. The view is kept because onActivityCreated
		// and findviewById look up children through it.
		view = inflater.inflate(R.layout.fragment_feature_create, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = view.getContext();
		// Must be built before initData, because the adapter constructor takes options. The
		// placeholder image is used while loading, for an empty URI and on failure, and corners
		// are rounded with a radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		mHandler = new Handler();
		// 参数中没有城市时使用本地保存的城市
		city = getArguments().getString("city");
		if (city == null || "".equals(city)) {
			sp = context.getSharedPreferences("city", Context.MODE_PRIVATE);
			// When nothing has been saved, city stays "", and the request then carries an empty
			// city parameter.
			city = sp.getString("mycity", "");
		}
		LogUtil.e("FragmentShoping--city=", city);
		// findviewById has to run first, because initData calls methods on the list view it binds.
		findviewById();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Installs a listener through FeatureAdapter's static setter, so it is set on the class
		// and not on this fragment's adapter instance. The listener empties whatever list of
		// displayed image URLs it is given.
		FeatureAdapter.setDisplayListener(new DisplayClickListener() {
			@Override
			public void onclick(List<String> displayedImages) {
				displayedImages.clear();
			}
		});
	}

	private void findviewById() {
		feature_create_listview = (XListView) view
				.findViewById(R.id.feature_create_listview);
		tourist_select_loading_text = (TextView) view
				.findViewById(R.id.tourist_select_loading_text);
		// Tapping the loading text fetches the same page again, because page was not advanced on
		// the failure that showed the retry layout.
		tourist_select_loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		// 实例化加载中/错误/没有结果时的布局
		mLoadingLayout = (LinearLayout) view
				.findViewById(R.id.feature_create_loading_layout);
		mLoadingAgain = (LinearLayout) view
				.findViewById(R.id.feature_create_loading_again_layout);
		mLoadingNoresult = (LinearLayout) view
				.findViewById(R.id.feature_create_loading_noresult_layout);
		mIcon = (ImageView) view.findViewById(R.id.tourist_select_loading_icon);
		// 加载图像的动画效果
		Animation mRotate = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.rotate);
		mIcon.startAnimation(mRotate);
	}

	private void initData() {
		// 开启侦听是否需要上拉刷新/下拉更新
		feature_create_listview.setPullLoadEnable(true);
		// This fragment is registered as the listener, so pulls call onRefresh and onLoadMore.
		feature_create_listview.setPullRefreshEnable(true);
		feature_create_listview.setXListViewListener(this);
		// getData appends to this same list and then calls notifyDataSetChanged on the adapter
		// built with it.
		featureArrayList = new ArrayList<Feature>();
		adapter = new FeatureAdapter(view.getContext(), featureArrayList,
				options);
		feature_create_listview.setAdapter(adapter);
		// 加载数据
		getData();
	}

	// 分页获取购物列表数据
	private void getData() {
		// 显示加载提示界面
		Utils.showLoading(feature_create_listview, mLoadingLayout,
				mLoadingNoresult, mLoadingAgain);
		LogUtil.e("FragmentShoping--getData---url=", featureURL + city
				+ "&type=" + type + "&p=" + page);
		// For example, with page 2 the query ends in "&type=4&p=2".
		HttpUtil.get(featureURL + city + "&type=" + type + "&p=" + page, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only status 200 is parsed. The server's own success flag is errno, where
						// 0 means success.
						if (statusCode == 200) {
							try {
								if (response.getInt("errno") == 0) {
									String data = response.getString("data");
									// The "null" and "[]" text forms of data both count as "no
									// more items".
									if ("null".equals(data) || "[]".equals(data)
											|| data == null) {
										isEnd = true;
										// When page is above 1, earlier pages are already on
										// screen, so they stay visible and a toast reports the
										// end. On page 1, nothing was found at all, so the empty
										// layout is shown instead.
										if (page > 1) {
											Utils.showToast("没有其他内容了~", context);
											Utils.showContent(
													feature_create_listview,
													mLoadingLayout,
													mLoadingNoresult,
													mLoadingAgain);
										} else {
											Utils.showEmptyText(
													feature_create_listview,
													mLoadingLayout,
													mLoadingNoresult,
													mLoadingAgain);
										}
									} else {
										LogUtil.e("data", "特色娱乐：" + data);
										JSONArray json = response
												.getJSONArray("data");
										ArrayList<Feature> rows = new ArrayList<Feature>();
										// Every item needs servid, id, name, address, price and
										// cover. A missing key throws into the catch below, and
										// then no item is kept and page is not advanced.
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
											// The currency sign is prefixed to the raw text, so a
											// price of "120" is shown as "￥120".
											feature.setPrice("￥"
													+ jsonObject
															.getString("price"));
											feature.setCover(jsonObject
													.getString("cover"));
											rows.add(feature);
										}
										featureArrayList.addAll(rows);
										// For example, after page 1 parses, page becomes 2, so the
										// next load-more asks for p=2.
										page++;
										adapter.notifyDataSetChanged();
										Utils.showContent(
												feature_create_listview,
												mLoadingLayout,
												mLoadingNoresult, mLoadingAgain);
									}
								} else {
									// With a non-zero errno, the server's "error" text is shown
									// and the retry layout lets the user fetch the same page
									// again.
									Utils.showToast(response
											.getString("error"), context);
									Utils.showAgainText(feature_create_listview,
											mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								}
							} catch (Exception e) {
								// Parse errors are logged, and the retry layout shows.
								e.printStackTrace();
								Utils.showAgainText(feature_create_listview,
										mLoadingLayout, mLoadingNoresult, mLoadingAgain);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On a network or HTTP failure, the retry layout is shown and page is left
						// unchanged.
						Utils.showAgainText(feature_create_listview,
								mLoadingLayout, mLoadingNoresult, mLoadingAgain);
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
		// The reset runs 500 ms after the pull, on the handler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list is cleared before page is reset and the fetch starts, so the first page
				// does not append to old rows. The new adapter is built on the same cleared list.
				featureArrayList.clear();
				isEnd = false;
				page = 1;
				adapter = new FeatureAdapter(view.getContext(),
						featureArrayList, options);
				feature_create_listview.setAdapter(adapter);
				getData();
				// Runs as soon as getData returns, so the pull indicators are closed while the
				// reply is still being handled by the callbacks.
				onLoading();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Once an empty page has been seen, load-more only shows a toast and closes the
				// footer.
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
		// Closes both pull indicators and stamps the header with the current local time.
		feature_create_listview.stopRefresh();
		feature_create_listview.stopLoadMore();
		feature_create_listview.setRefreshTime(new Date().toLocaleString());
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Package-private and null until onActivityCreated assigns it.
	 */
	DisplayImageOptions options;
}
