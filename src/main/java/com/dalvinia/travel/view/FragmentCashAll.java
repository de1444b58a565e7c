/*
 * Shows all of the user's coupons as a paged XListView with pull-to-refresh and load-more. Each
 * GET puts the uid, page and "st" filter in the URL path; each element of the response's "data"
 * array becomes a Cash appended to the list the adapter shows. The page number advances only after
 * a non-empty page. Empty data sets isEnd, which stops further load-more requests. Refresh and
 * load-more both run after a one-second Handler delay and then stop the list's indicators.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.CashAdapter;
import com.dalvinia.travel.bean.Cash;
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
 * @Description：全部优惠页面
 * 
 */
public class FragmentCashAll extends Fragment implements XListView.IXListViewListener {
	private XListView cash_listview;
	private Cash cash;
	private Context context;
	private ArrayList<Cash> cashArrayList;
	private View view;
	private Handler mHandler;
	private String uid;
	private String couponURL = "https://www.travel-app.example/inter/lsly/mycoupon";
	private int page=1;
	private CashAdapter adapter;
	private String st="all";
	private boolean isEnd=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_cash_all, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler = new Handler();
		// The context is taken from the inflated view, which is set in onCreateView before this
		// callback runs.
		context = view.getContext();
		findviewById();
		initData();
	}


	private void findviewById() {
		// The uid comes from the session; a null uid ends up in the URL as the text "null".
		uid = Utils.SESSION.getUid();
		LogUtil.e("FragmentCashAll--uid=", uid+"");
		cash_listview = (XListView) view.findViewById(R.id.cash_listview);
	}

	private void initData() {
		cash_listview.setPullLoadEnable(true);
		cash_listview.setPullRefreshEnable(true);
		cash_listview.setXListViewListener(this);
		cashArrayList = new ArrayList<Cash>();
		adapter = new CashAdapter(view.getContext(), cashArrayList);
		cash_listview.setAdapter(adapter);
		getData();
	}

	/**
	 * The path is built from uid, page and st. For example, uid 42 on page 2 requests couponURL +
	 * "/uid/42/p/2/st/all". A missing key in any item throws, which is caught; items added before
	 * it stay, and the page is not advanced.
	 */
	private void getData() {
		HttpUtil.get(couponURL + "/uid/" + uid
				+ "/p/"+page+"/st/"+st, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							try {
								if (response.getInt("errno") == 0) {
									String data=response.getString("data");
									// Null, "[]" and "null" all mean there are no more items. The
									// toast shows only after the first page, so an account with no
									// coupons sees no message.
									if(data==null||"[]".equals(data)||"null".equals(data)){
										isEnd = true;
										if(page > 1){
											Utils.showToast("没有其他内容了~", context);
										}
									}else{
										LogUtil.e("cash", "notusecash：" + data);
										JSONArray json = response.getJSONArray("data");
										for (int i = 0; i < json.length(); i++) {
											JSONObject jsonObject = (JSONObject) json.get(i);
											cash = new Cash();
											cash.setImage(jsonObject.getString("cover"));
											cash.setPassword(jsonObject.getString("secret"));
											cash.setEndtime(jsonObject.getString("expire_time"));
											cash.setCash(jsonObject.getString("cash_num"));
											cash.setId(jsonObject.getString("id"));
											cashArrayList.add(cash);
										}
										// The page is advanced only after a page with items, so a
										// failed or error response makes the next load ask for the
										// same page again.
										page++;
										adapter.notifyDataSetChanged();
									}
								}else{
									Utils.showToast(response.getString("error"), context);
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
		// Clears the list, resets page and isEnd, and starts the request. A new adapter is set on
		// the same list, and the items appear when the asynchronous response calls
		// notifyDataSetChanged.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cashArrayList.clear();
				isEnd = false;
				page=1;
				getData();
				adapter = new CashAdapter(view.getContext(), cashArrayList);
				cash_listview.setAdapter(adapter);
				// The indicators are stopped right away, without waiting for the request to
				// return.
				onLoading();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Once isEnd is set, no request is sent until a refresh resets it.
				if(!isEnd){
					getData();
				}else{
					Utils.showToast("没有其他内容了~", context);
				}

				onLoading();
			}
		}, 1000);
	}

	/**
	 * Stops both indicators and stamps the header with the current time in the locale's format.
	 */
	private void onLoading() {
		cash_listview.stopRefresh();
		cash_listview.stopLoadMore();
		cash_listview.setRefreshTime(new Date().toLocaleString());
	}
}
