/*
 * Shows city recommendations (st "2") as a paged, pull-to-refresh list of Recommend items. The
 * city always comes from the "mycity" key of the "city" preferences, and page 1 is requested as
 * soon as the activity is created. Each successful reply appends its items to recommendArrayList,
 * which the adapter is built over, and then advances page. An empty reply after page 1 sets isEnd,
 * so load-more stops asking. Only the success callback is overridden, so a failed request changes
 * no state here.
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

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.RecommendAdapter;
import com.dalvinia.travel.bean.Recommend;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前城市推荐
 */
public class FragmentRecommend extends Fragment implements XListView.IXListViewListener{

	private Context context;
	private ArrayList<Recommend> recommendArrayList;
	private Recommend recommend;
	private RecommendAdapter adapter;
	private Handler mHandler;
	private View view;

	private SharedPreferences sp;
	// 首页·本地推荐
	private String recomendURL = "https://www.tourguide.example/inter/lsly/recomd";
	/**
	 * Read from preferences once at start and not updated afterwards, so every URL uses that city.
	 */
	private String city;
	/**
	 * Set by an empty page after the first; it blocks load-more until refresh clears it.
	 */
	private boolean isEnd = false;// 数据是否加载完成
	private String st="2";//城市推荐
	/**
	 * Next page to request. It is 1 after setup or refresh and grows by one per handled reply,
	 * except an empty page 1.
	 */
	private int page = 1;
	
	private XListView recommend_listview;// 本地推荐

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the same layout as FragmentRecommendAllcity, which also holds
		// recommend_listview.
		view = inflater.inflate(R.layout.fragment_recommend_allcity, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = view.getContext();
		
		mHandler = new Handler();
		sp=context.getSharedPreferences("city", Context.MODE_PRIVATE);
		city=sp.getString("mycity", "");
		LogUtil.e("getcity", "全城："+city);
		findviewById();
		initData();
	}
	
	// 本地推荐 获取控件
	private void findviewById() {	
		recommend_listview = (XListView) view.findViewById(R.id.recommend_listview);
	}

	// 初始化数据
	private void initData() {
		recommend_listview.setPullLoadEnable(true);
		recommend_listview.setPullRefreshEnable(true);
		recommend_listview.setXListViewListener(this);

		recommendArrayList = new ArrayList<Recommend>();
		adapter = new RecommendAdapter(context, recommendArrayList);
		recommend_listview.setAdapter(adapter);
		
		getRecomendData();// 获取城市推荐数据
	}

	/**
	 * 获取城市推荐
	 */
	private void getRecomendData() {
		// Example: city "X" on page 1 gives recomendURL + "/addr/X/st/2/p/1".
		HttpUtil.get(recomendURL+"/addr/"+city+"/st/"+st+"/p/"+page, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode==200) {
					try {
						if(response.getInt("errno")==0){
							response.getString("data");
								JSONArray json = response.getJSONArray("data");
								JSONObject jsonObject;
								ArrayList<Recommend> rows = new ArrayList<Recommend>();
								// A missing key in any item throws, so the whole page is dropped
								// and only a stack trace is printed.
								for (int i = 0; i < json.length(); i++) {
									jsonObject = (JSONObject) json.get(i);
									recommend=new Recommend();
									recommend.setPid(jsonObject.getString("pid"));
									recommend.setImage(jsonObject.getString("cover"));
									recommend.setName(jsonObject.getString("name"));
									recommend.setIntro(jsonObject.getString("intro"));
									recommend.setPrice(jsonObject.getString("price"));
									recommend.setPpid(jsonObject.getString("ppid"));
									recommend.setSource(jsonObject.getString("source"));
									rows.add(recommend);
								}
								recommendArrayList.addAll(rows);
								// Example: an empty reply on page 1 returns before page or the
								// adapter change; on page 3 it sets isEnd, and page still moves to
								// 4.
								if(json.length() ==0){
									if(page==1){
										LogUtil.e("page", "没有数据或者数据已经加载完成。。。。。。。。");
										return;
									}else{
										isEnd = true;
									}
								}
								page++;
								adapter.notifyDataSetChanged();
						}else{
							// A non-zero errno shows the server's error text as a toast, and page
							// stays as it was.
							Utils.showToast(response.getString("error"), context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clears the list and resets paging before the page 1 request; the new adapter
				// wraps that same list.
				recommendArrayList.clear();
				isEnd = false;
				page = 1;
				getRecomendData();
				adapter=new RecommendAdapter(view.getContext(), recommendArrayList);
				recommend_listview.setAdapter(adapter);
				onLoading();
			}
		}, 1000);
	}

	/**
	 * 上拉加载跟多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (!isEnd) {
					getRecomendData();
					// The adapter is invalidated right after the request is sent, before its reply
					// arrives.
					adapter.notifyDataSetInvalidated();
				} else {
					LogUtil.e("onLoadMore", "数据加载完了");
				}
				// Header and footer stop at once, not when the reply arrives.
				onLoading();
			}
		}, 1000);
	}

	private void onLoading() {
		recommend_listview.stopRefresh();
		recommend_listview.stopLoadMore();
		recommend_listview.setRefreshTime(new Date().toLocaleString());
	}
}
