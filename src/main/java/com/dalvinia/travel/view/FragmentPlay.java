/*
 * Shows a paged, pull-to-refresh list of Feature items for one city, fetched as JSON from a fixed
 * list URL. Setup runs in onActivityCreated: it picks the city, binds the views, attaches an
 * adapter over featureArrayList and requests page 1. Each successful page is appended to that
 * shared list, and page then advances by one. An empty page sets isEnd, which stops load-more
 * requests until a refresh. The loading, content, empty and retry layouts are switched through
 * Utils as each reply is handled, and refresh and load-more both run after a Handler delay and
 * reuse getData with the shared page counter.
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

/**
 * 特色玩乐
 */
public class FragmentPlay extends Fragment implements XListView.IXListViewListener{

	private Context context;
	/**
	 * Backing list given to each adapter; replies append to it and refresh clears it, and it is
	 * never reassigned after initData.
	 */
	private ArrayList<Feature> featureArrayList;
	/**
	 * Scratch item, rebuilt for every JSON entry in the parse loop.
	 */
	private Feature feature;
	private ImageView mIcon;
	private FeatureAdapter adapter;
	private Handler mHandler;
	/**
	 * Built once in onActivityCreated and passed to every FeatureAdapter, including the one
	 * created on refresh.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private View view;
	private SharedPreferences sp;

	// 首页·特色玩乐
	private String featureURL = "https://www.tourguide.example/new/mahang/featureslist.html?city=";
	/**
	 * Taken from the arguments or, as a fallback, from saved preferences, and appended to
	 * featureURL as it is.
	 */
	private String city = "";// 城市
	private String type = "3";// 类型
	/**
	 * Next page to request: it starts at 1, grows by one after each non-empty page and returns to
	 * 1 on refresh.
	 */
	private int page = 1;// 页数
	/**
	 * Set when a reply has no items; onLoadMore then shows a toast instead of requesting, until
	 * refresh clears it.
	 */
	private Boolean isEnd = false;// 数据是否加载完成

	private XListView feature_paly_listview;// 特色玩乐
	private TextView tourist_select_loading_text;
	private LinearLayout mLoadingLayout,mLoadingAgain,mLoadingNoresult;

	/**
	 * Written into the content of every Feature built from a reply.
	 */
	private String mark="娱乐";// 特色玩乐标记
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_feature_play, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = view.getContext();
		// Images show the loading drawable while loading, for an empty URI and on failure, are
		// cached in memory and on disk, and are drawn with rounded corners of 20.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.loading)
		.showImageOnFail(R.drawable.loading).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20)).build();
		mHandler = new Handler();
		
		// 获取我的城市
		city=getArguments().getString("city");
		if(city==null||"".equals(city)){
			sp=context.getSharedPreferences("city", Context.MODE_PRIVATE);
			city=sp.getString("mycity", "");
		}
		LogUtil.e("FragmentPlay--city=", city);
		
		findviewById();
		initData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replaces the adapter's static display listener with one that empties whatever list it is
		// handed.
		FeatureAdapter.setDisplayListener(new DisplayClickListener() {	
			@Override
			public void onclick(List<String> displayedImages) {
				displayedImages.clear();
			}
		});
	}
	
	// 特色玩乐 获取控件
	private void findviewById() {
		feature_paly_listview = (XListView) view.findViewById(R.id.feature_paly_listview);
		tourist_select_loading_text = (TextView) view.findViewById(R.id.tourist_select_loading_text);
		// Tapping the loading text requests the current page again, so a failed page is retried
		// without resetting the list.
		tourist_select_loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		mLoadingLayout = (LinearLayout) view.findViewById(R.id.feature_paly_loading_layout);
		mLoadingAgain = (LinearLayout) view.findViewById(R.id.feature_paly_loading_again_layout);
		mLoadingNoresult = (LinearLayout) view.findViewById(R.id.feature_paly_loading_noresult_layout);
		mIcon = (ImageView) view.findViewById(R.id.tourist_select_loading_icon);
		// The icon starts rotating once, at view setup.
		Animation mRotate = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
		mIcon.startAnimation(mRotate);
	}

	// 初始化数据
	private void initData() {
		feature_paly_listview.setPullLoadEnable(true);
		feature_paly_listview.setPullRefreshEnable(true);
		feature_paly_listview.setXListViewListener(this);

		featureArrayList=new ArrayList<Feature>();
		// getData appends to the same list passed here and then notifies this adapter.
		adapter = new FeatureAdapter(view.getContext(), featureArrayList,options);
		feature_paly_listview.setAdapter(adapter);
		
		getData();// 获取数据
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// 正在加载
		Utils.showLoading(feature_paly_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
		// Example: with city "X" on the second page, the request goes to featureURL +
		// "X&type=3&p=2".
		LogUtil.e("FragmentPlay---getData--url=", featureURL+city+"&type="+type+"&p="+page);
		HttpUtil.get(featureURL+city+"&type="+type+"&p="+page, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only status 200 is handled; any other success code leaves the layouts as they
				// were.
				if (statusCode==200) {
					try {
						if(response.getInt("errno")==0){
							String data=response.getString("data");
							// A JSON null reads as the text "null" and an empty array as "[]";
							// both count as the end of data.
							if(data !=null &&!"[]".equals(data) &&!"null".equals(data)){
								LogUtil.e("data", "特色娱乐："+data);
								JSONArray json = response.getJSONArray("data");
								JSONObject jsonObject;
								ArrayList<Feature> rows = new ArrayList<Feature>();
								for (int i = 0; i < json.length(); i++) {
									// If any field is missing, the loop stops. No item of the page
									// is kept, page does not advance and the retry layout shows.
									jsonObject = (JSONObject) json.get(i);
									feature=new Feature();
									feature.setContent(mark);
									feature.setServid(jsonObject.getString("servid"));
									feature.setId(jsonObject.getString("id"));
									feature.setName(jsonObject.getString("name"));
									feature.setAddress(jsonObject.getString("address"));
									feature.setPrice("￥"+jsonObject.getString("price"));
									feature.setCover(jsonObject.getString("cover"));
									rows.add(feature);
								}
								featureArrayList.addAll(rows);
								// Example: a page 1 reply with 10 items appends them and sets page
								// to 2, so the next load-more asks for p=2.
								page++;
								adapter.notifyDataSetChanged();
								Utils.showContent(feature_paly_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);

							}else{
								isEnd = true;
								// Past page 1 the list already has rows, so they stay in view
								// under a toast; on page 1 the empty layout is shown instead.
								if(page >1 ){
									Utils.showToast("没有其他内容了~", context);
									Utils.showContent(feature_paly_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								}else{
									Utils.showEmptyText(feature_paly_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								}
							}
						}else{
							// A non-zero errno shows the server's message and the retry layout.
							Utils.showToast(response.getString("error"), context);
							Utils.showAgainText(feature_paly_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
						}
					} catch (Exception e) {
						// Any JSON error, including a missing errno or data key, lands here and
						// offers the retry layout.
						e.printStackTrace();
						Utils.showAgainText(feature_paly_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.showAgainText(feature_paly_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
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
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// After 500 ms the list is cleared, isEnd and page are reset, and a new adapter over the
		// same list is set before page 1 is requested.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				featureArrayList.clear();
				isEnd = false;
				adapter=new FeatureAdapter(view.getContext(), featureArrayList,options);
				feature_paly_listview.setAdapter(adapter);
				page = 1;
				getData();
				// Stops the header and footer at once, without waiting for the reply.
				onLoading();
			}
		}, 500);
	}

	/**
	 * 上拉加载跟多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// While isEnd is set, no request is made and only the toast appears.
				if (!isEnd) {
					getData();
				} else {
					Utils.showToast("没有其他内容了~", context);
				}
				onLoading();
			}
		}, 1000);
	}

	private void onLoading() {
		feature_paly_listview.stopRefresh();
		feature_paly_listview.stopLoadMore();
		// Stamps the header with the local time of this call.
		feature_paly_listview.setRefreshTime(new Date().toLocaleString());
	}

}
