/*
 * Shows the ticket types or room types for one item, loaded from the server, and returns the row
 * the user taps to TouristRecomandActivity. Tag 1 fetches tickets from mTicketUrl with an "sid"
 * parameter; tag 2 fetches rooms from mUrl with an "id" parameter. The response fills list with
 * maps keyed type, price, marketPrice and id, and then a message to mHandler hides the progress
 * view and binds the list. A tap returns that row's values along with the tag, so the caller knows
 * which side changed.
 */
package com.dalvinia.travel.view;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouristRecomandDetailActivity extends ListActivity {

	private ImageView pctlist_detail_cover;
	private TextView pctlist_detaile_name;
	private String cover, name, id, select_id, select_name, select_price, select_marketPrice;
	private int tag = 0;
	private String TAG = "TouristRecomandDetailActivity";
	private String mTicketUrl = "https://www.tourguide.example/new/mahang/getticket.html?";
	private String mUrl = "https://www.tourguide.example/new/mahang/getfangxing.html?";
	private RelativeLayout progressBarLayout;
	/**
	 * Each row maps type, price, marketPrice and id; the adapter is built over this same list, so
	 * a click position indexes it directly.
	 */
	private ArrayList<HashMap<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pctlist_detail);
		// Views are bound first because the name and cover are set from the extras right below.
		findView();
		cover = getIntent().getStringExtra("cover");
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		tag = getIntent().getIntExtra("tag", 0);

		pctlist_detaile_name.setText(name);
		TaskParamImage param = new TaskParamImage();
		param.setUrl(cover);
		pctlist_detail_cover.setTag(cover);
		TaskImageLoad task = new TaskImageLoad(pctlist_detail_cover, param);
		task.execute();
		list = new ArrayList<HashMap<String, String>>();
		// For any tag other than 1 or 2 no request is made, so the progress view stays and no list
		// appears.
		switch (tag) {
		case 1:
			postData(mTicketUrl, tag);
			break;
		case 2:
			postData(mUrl, tag);
			break;
		default:
			break;
		}
	}

	private void findView() {
		pctlist_detail_cover = (ImageView) findViewById(R.id.pctlist_detail_cover);
		pctlist_detaile_name = (TextView) findViewById(R.id.pctlist_detaile_name);
		progressBarLayout = (RelativeLayout) findViewById(R.id.progress);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		HashMap<String, String> hashmap = list.get(position);
		select_id = hashmap.get("id");
		select_name = hashmap.get("type");
		// Price keeps its "￥" prefix here; the caller strips the first character before parsing.
		select_price = hashmap.get("price");
		select_marketPrice = hashmap.get("marketPrice");
		Intent i = new Intent();
		i.putExtra("select_name", select_name);
		i.putExtra("select_price", select_price);
		i.putExtra("select_marketPrice", select_marketPrice);
		i.putExtra("select_id", select_id);
		i.putExtra("tag", tag);
		// The caller checks the request code and data, not the result code 200.
		setResult(200, i);
		finish();
	}

	private void postData(String url, final int tag) {
		RequestParams params = new RequestParams();
		if (tag == 1) {
			params.put("sid", id);
		} else {
			params.put("id", id);
		}
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						int errno = response.getInt("errno");
						if (errno == 0) {
							String data = response.getString("data");
							LogUtil.e(TAG, "data==" + data);
							// The raw "data" string is checked first, so a "null" or "[]" reply
							// leaves the list empty without calling getJSONArray.
							if (!data.equals("null") && !data.equals("[]")) {
								JSONArray json = response.getJSONArray("data");
								switch (tag) {
								case 1:
									for (int i = 0; i < json.length(); i++) {
										JSONObject js = json.getJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("type", js.getString("ticketName"));
										map.put("price", "￥" + js.getString("price"));
										map.put("marketPrice", "市场价￥" + js.getString("marketPrice"));
										map.put("id", js.getString("t_id"));
										list.add(map);
									}
									break;
								case 2:
									for (int i = 0; i < json.length(); i++) {
										JSONObject js = json.getJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("type", js.getString("room_type"));
										map.put("price", "￥" + js.getString("price"));
										map.put("marketPrice", "市场价￥" + js.getString("marketPrice"));
										// Room rows use hotel_id as their id, so a room pick
										// returns that value as select_id.
										map.put("id", js.getString("hotel_id"));
										list.add(map);
									}
									break;
								default:
									break;
								}
							}
						} else {
							Utils.showToast(response.getString("error"), TouristRecomandDetailActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A bad entry voids the whole list, not just the rows after it.
						list.clear();
						Utils.showToast("加载失败，请稍后再试", TouristRecomandDetailActivity.this);
					}
					// The message is sent after every 200 reply, including error replies and parse
					// failures, so the progress view hides and a possibly empty list is shown.
					mHandler.sendEmptyMessage(1);
				}

			}

		});
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBarLayout.setVisibility(View.GONE);
				// Binds the type, price and marketPrice keys to the three text views of each item
				// row.
				SimpleAdapter adapter = new SimpleAdapter(TouristRecomandDetailActivity.this, list, R.layout.pctlist_detail_item,
						new String[] { "type", "price", "marketPrice" }, new int[] { R.id.pctlist_item_name, R.id.pctlist_item_price,
								R.id.pctlist_item_market_price });
				setListAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};
}
