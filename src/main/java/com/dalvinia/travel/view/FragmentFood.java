/*
 * Lists dining features for a city in a pull-to-refresh XListView, paging through a JSON endpoint.
 * It switches among the list, a loading layout, a no-result layout and a retry layout through
 * Utils helpers. onActivityCreated builds rounded-corner image options, takes the city from the
 * fragment arguments or saved preferences, then binds the views and requests page 1. Each getData
 * call shows the loading state first, then on reply either appends a page of Feature rows, shows
 * the empty or end state, or shows the retry layout after an error code, a parse failure or an
 * HTTP failure. page, isEnd and featureArrayList are shared by the callbacks and the refresh and
 * load-more handlers.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 美食
 */
public class FragmentFood extends Fragment implements XListView.IXListViewListener{
	private Feature feature;
	private View view;
	private Context context;
	private FeatureAdapter adapter;
	private Handler mHandler;
	/**
	 * Image options passed to every FeatureAdapter this fragment creates, including the one
	 * rebuilt on refresh.
	 */
	DisplayImageOptions options;
	private LinearLayout mLoadingLayout, mLoadingAgain, mLoadingNoresult;
	private XListView feature_food_listview;
	private TextView tourist_select_loading_text;
	private ImageView mIcon;
	private String featureURL = "https://www.tripguide.example/new/mahang/featureslist.html?city=";
	/**
	 * type stays 2 and is sent as the type query value on every request.
	 */
	private String city = "", type = "2";
	private int page = 1;
	private ArrayList<Feature> featureArrayList;
	private Boolean isEnd = false;
	/**
	 * Label copied into the content field of every parsed Feature.
	 */
	private String mark = "餐饮";
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_feature_food, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = view.getContext();
		// The loading, empty-URI and failure cases all show the same drawable, and the displayer
		// rounds corners with radius 20.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading) // resource or drawable
		.showImageForEmptyUri(R.drawable.loading) // resource or drawable
		.showImageOnFail(R.drawable.loading) // resource or drawable
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20)) // 设置图片的角度,设置图片的显示方式（RoundedBitmapDisplayer 是圆角效果)
		.build(); // 建一个options配置
		mHandler = new Handler();
		// getArguments() must return a Bundle here, or this call throws.
		city = getArguments().getString("city");
		// If preferences hold no saved city, city stays an empty string and is still sent, giving
		// a query of city=&type=2&p=1.
		if(city == null||"".equals(city)){//如果city没有传递过来的话，就去sp中取保存的值。
			sp = context.getSharedPreferences("city", Context.MODE_PRIVATE);
			city = sp.getString("mycity", "");
		}
		
		LogUtil.e("FragmentFood--city=", city);
		findviewById();
		initData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// setDisplayListener is called on the class, so the listener it registers is not tied to
		// this instance. Its callback empties whatever image list it is given.
		FeatureAdapter.setDisplayListener(new DisplayClickListener(){
			@Override
			public void onclick(List<String> displayedImages) {
				displayedImages.clear();
			}
		});
	}

	private void findviewById() {
		feature_food_listview = (XListView) view.findViewById(R.id.feature_food_listview);
		//底部布局（点击重试）
		tourist_select_loading_text = (TextView) view.findViewById(R.id.tourist_select_loading_text);
		// Tapping the retry text reissues the request for the current page, because page only
		// advances after a successful parse.
		tourist_select_loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {getData();}
		});
		//加载
		mLoadingLayout = (LinearLayout) view.findViewById(R.id.feature_food_loading_layout);
		//重试
		mLoadingAgain = (LinearLayout) view.findViewById(R.id.feature_food_loading_again_layout);
		//没有结果
		mLoadingNoresult = (LinearLayout) view.findViewById(R.id.feature_food_loading_noresult_layout);
		mIcon = (ImageView) view.findViewById(R.id.tourist_select_loading_icon);
		// The rotate animation is started once here on the loading icon, and this class never
		// stops it.
		Animation mRotate = AnimationUtils.loadAnimation(view.getContext(),R.anim.rotate); 
		mIcon.startAnimation(mRotate); 
	}

	private void initData() {
		feature_food_listview.setPullLoadEnable(true);
		feature_food_listview.setPullRefreshEnable(true);
		feature_food_listview.setXListViewListener(this);
		featureArrayList = new ArrayList<Feature>();
		adapter = new FeatureAdapter(view.getContext(),featureArrayList, options);
		feature_food_listview.setAdapter(adapter);
		getData();
	}

	private void getData() {
		/*
		 * 加载
		 * */
		Utils.showLoading(feature_food_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
		// For page 3, the query ends in &type=2&p=3 after the city.
		LogUtil.e("FragmentFood--getData---url=", featureURL + city+"&type="+type+"&p="+page);
		HttpUtil.get(featureURL + city+"&type="+type+"&p="+page, null, new JsonHttpResponseHandler(){
			/****获取数据*****/
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A non-200 status reaching onSuccess changes no layout, so the loading state
				// remains.
				if(statusCode==200){//请求成功
					try {
						if(response.getInt("errno") == 0){
							String data = response.getString("data");
							// On an empty page, the first page shows the no-result layout. Later
							// pages restore the list and show a toast, so rows already loaded stay
							// visible.
							if("null".equals(data)||"[]".equals(data)||data==null){
								isEnd = true;
								if(page>1){
									Utils.showToast("没有其他内容了~", context);
									Utils.showContent(feature_food_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								}else{
									Utils.showEmptyText(feature_food_listview,mLoadingLayout,mLoadingNoresult,mLoadingAgain);
								}
							}else{
								/**解析json数据*/
								LogUtil.e("data", "特色娱乐："+ data);
								JSONArray json = response.getJSONArray("data");
								JSONObject jsonObject;
								// Rows are collected separately and added in one step. If an
								// exception occurs partway through the array, nothing from this
								// page is added and page stays unchanged for a retry.
								ArrayList<Feature> rows = new ArrayList<Feature>();
								for (int i = 0; i < json.length(); i++) {
									jsonObject = (JSONObject) json.get(i);
									feature = new Feature();
									feature.setContent(mark);
									feature.setServid(jsonObject.getString("servid"));
									feature.setId(jsonObject.getString("id"));
									feature.setName(jsonObject.getString("name"));//店铺name
									feature.setAddress(jsonObject.getString("address"));//店址
									// Price gets a yen sign in front, so 35 becomes ￥35.
									feature.setPrice("￥"+jsonObject.getString("price"));
									feature.setCover(jsonObject.getString("cover"));//图片
									rows.add(feature);
								}
								featureArrayList.addAll(rows);
								adapter.notifyDataSetChanged();
								Utils.showContent(feature_food_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								// page advances only here, after the rows were added.
								page++;
							}
						}else{//errno!=0
							Utils.showToast(response.getString("error"),context);
							Utils.showAgainText(feature_food_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any JSON error in the reply also leads to the retry layout, whose text
						// calls getData again.
						Utils.showAgainText(feature_food_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
					}
				}//statusCode==200
			}
			/**
			 * 重试
			 * */
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Transport and HTTP failures end in the same retry layout as a parse error.
				Utils.showAgainText(feature_food_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

		});
	}
	/*******以下两个方法是IXListViewListener中的方法*************/
	@Override
	public void onRefresh() {//下拉刷新
		// After a one-second delay, the list is emptied, paging is reset and a fresh adapter is
		// attached before the request for page 1 goes out.
		mHandler.postDelayed(new Runnable() {  
			@Override  
			public void run() {
				featureArrayList.clear();
				isEnd = false;
				page = 1;
				adapter = new FeatureAdapter(view.getContext(),featureArrayList, options);
				feature_food_listview.setAdapter(adapter);
				getData();
				onLoading();
			}  
		}, 1000); 

	}

	@Override
	public void onLoadMore() {//加载更多数据
		// Load-more waits half a second, shorter than the one second used by refresh. When isEnd
		// is set, it only shows a toast and leaves the layouts as they are.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isEnd){
					getData();
				}else{
					Utils.showToast("没有其他内容了~", context);
				}

				onLoading();
			}
		},500);
	}

	/**
	 * Stops both list indicators and stamps the current local time, right after the request is
	 * sent rather than when its reply arrives.
	 */
	private void onLoading() {
		feature_food_listview.stopRefresh();
		feature_food_listview.stopLoadMore();
		feature_food_listview.setRefreshTime(new Date().toLocaleString());
	}
}
