/*
 * Shows the user's orders from an endpoint fixed to st 2 as a paged pull-to-refresh list.
 * onActivityCreated attaches an OrderAdapter over orderArrayList and loads page 1. getData reads
 * the session uid on every call, appends each parsed page of Order rows and then advances page. An
 * empty reply sets isEnd, clears the list on page 1 and shows a toast on later pages. onLoadMore
 * stops requesting once isEnd is set, and onRefresh resets the list, page and isEnd before loading
 * again.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.OrderAdapter;
import com.dalvinia.travel.bean.Order;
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
 * 已支付
 */
public class FragmentHaspay extends Fragment implements XListView.IXListViewListener{
	/**
	 * Holder reassigned for each row that is parsed.
	 */
	private Order orders;
	private String uid;
	private View view;
	private Context context;
	private OrderAdapter adapter;
	private Handler mHandler;
	private XListView orderpayed_listview;
	private ArrayList<Order> orderArrayList;
	private String url = "https://www.tripguide.example/inter/mahang/getorders/st/2";
	private int page = 1;
	/**
	 * True after an empty page; only onRefresh clears it.
	 */
	private boolean isEnd = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_haspay, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler = new Handler();
		// context is the host activity, used for toasts.
		context = getActivity();
		findviewById();
		initData();
	}

	private void findviewById() {
		orderpayed_listview = (XListView) view.findViewById(R.id.orderpayed_listview);
	}

	private void initData(){
		orderpayed_listview.setPullLoadEnable(true);orderpayed_listview.setPullRefreshEnable(true);
		orderpayed_listview.setXListViewListener(this);
		orderArrayList = new ArrayList<Order>();
		adapter = new OrderAdapter(view.getContext(),orderArrayList);
		orderpayed_listview.setAdapter(adapter);
		getData();
	}

	private void getData() {
		// The uid is read on each request, so a session change is picked up on the next page or
		// refresh.
		uid = Utils.SESSION.getUid();//用户ID
		// For page 2, the path ends in /st/2/uid/<uid>/p/2.
		HttpUtil.get(url + "/uid/" + uid+ "/p/" + page, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(statusCode==200){//请求成功
					// Example: with 10 rows before, if three rows are added and the fourth lacks
					// tel, the catch clears indexes 10 to 12. That restores 10 rows with page
					// unchanged.
					int before = orderArrayList.size();//解析失败时去掉本页已加入的订单
					try {
						if(response.getInt("errno") == 0){
							String data = response.getString("data");
							LogUtil.e("data(Haspay)=", data);
							// An empty array, an empty string or a literal null all mark the end
							// of the data.
							if(data.equals("[]")||TextUtils.isEmpty(data) || data.equals("null")){
								isEnd = true;
								// An empty first page clears the list and notifies the adapter, so
								// the view shows no rows.
								if(page == 1){
									orderArrayList.clear();
									adapter.notifyDataSetChanged();
								}else if(page>1){
									Utils.showToast("已显示全部数据~", context);
								}
							}else{
								/**解析json数据*/
								JSONArray json = response.getJSONArray("data");
								for (int i = 0; i < json.length(); i++) {
									JSONObject jsonObject = json.getJSONObject(i);
									orders = new Order();
									orders.setImage(jsonObject.getString("cover"));
									orders.setPname(jsonObject.getString("pname"));
									// The yen sign is appended after the amount, so 120 becomes
									// 120￥.
									orders.setMoney(jsonObject.getString("money")+"￥");
									orders.setExpirationtime(jsonObject.getString("ctime"));
									orders.setTraid(jsonObject.getString("traId"));
									orders.setCompanytel(jsonObject.getString("tel"));
									orders.setMsgCode(jsonObject.getString("msgCode"));
									orders.setServid(jsonObject.getString("servid"));
									orders.setMongoid(jsonObject.getString("mongoid"));
									orderArrayList.add(orders);
								}page++;
								adapter.notifyDataSetChanged();
							}
						}else{//errno!=0
							Utils.showToast(response.getString("error"),context);
						}
					} catch (Exception e) {
						e.printStackTrace();
						orderArrayList.subList(before, orderArrayList.size()).clear();
					}
				}//statusCode==200
			}
		});
	}

	/*******以下两个方法是IXListViewListener中的方法*************/
	@Override
	public void onRefresh() {//下拉刷新
		 // After a one-second delay, the list is cleared, isEnd and page are reset and page 1 is
		 // requested. A new OrderAdapter over the same list is then attached, and the reply
		 // notifies it.
		 mHandler.postDelayed(new Runnable() {  
			 @Override  
			 public void run() {
				 orderArrayList.clear();
				 isEnd = false;
				 page = 1;
				 getData();
				 adapter = new OrderAdapter(view.getContext(),orderArrayList);
				 orderpayed_listview.setAdapter(adapter);
				 //刷新一下ListView
				 onLoading();
			 }  
		 }, 1000); 

	}

	@Override
	public void onLoadMore() {//加载更多数据
		// Load-more waits one second, then either requests the next page or, once isEnd is set,
		// only shows the end toast.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isEnd){
					getData();
				}else{
					Utils.showToast("已显示全部数据~", context);
				}
				onLoading();
			}
		},1000);
	}

	/**
	 * Stops the refresh and load-more indicators and stamps the current local time, called as soon
	 * as the request is issued.
	 */
	protected void onLoading() {
		orderpayed_listview.stopRefresh();
		orderpayed_listview.stopLoadMore();
		orderpayed_listview.setRefreshTime(new Date().toLocaleString());
	}
}
