/*
 * Shows the rooms of one package product. onCreate reads the product id, cover image address and
 * name from the launching intent, shows the name and starts an async load of the cover image. When
 * an id is present, it appends the id to the room query address and fetches the room list. The
 * JSON response handler turns the reply into row maps in list, then sends message 1 to mHandler,
 * which hides the progress layout and binds room type, price and market price to each row through
 * a SimpleAdapter. Tapping a row returns its position and the product id to the caller as result
 * code 20 and closes the screen.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//套票详情活动

@SuppressLint("NewApi")
public class PctlistDetailActivity extends ListActivity{
	/**
	 * Base query address: onCreate appends the product id to it, so the field holds the full
	 * address once a request is made.
	 */
	private String mUrl="https://www.travel-service.example/new/micro/getroom.html?productid=";
	private String searchName,cover,pctid;
	private ImageView pctlist_detail_cover;
	private TextView pctlist_detaile_name;
	private RelativeLayout progressBarLayout;
	private String TAG = "PctlistDetailActivity";
	/**
	 * Adapter rows, one map per room, keyed by room_type, price and marketPrice; the HTTP callback
	 * fills it, and it reaches the adapter only when message 1 arrives.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pctlist_detail);
		findView();
		pctid = getIntent().getStringExtra("pctid");
		cover = getIntent().getStringExtra("cover");
		searchName = getIntent().getStringExtra("searchName");
		pctlist_detaile_name.setText(searchName);
		TaskParamImage param=new TaskParamImage();
		param.setUrl(cover);
		pctlist_detail_cover.setTag(cover);	
		TaskImageLoad task=new TaskImageLoad(pctlist_detail_cover,param);
		task.execute();
		// Without an id no request is made, so the list stays empty and the progress layout stays
		// visible.
		if (pctid != null) {
			mUrl += pctid;
			getData(mUrl);
		}
	}
	
    /**
     * Created on the main thread during construction, so handleMessage runs there; message 1 is
     * sent only after every row of a reply is in list.
     */
    private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBarLayout.setVisibility(View.GONE);
				// The from-keys map position by position onto the three text views, for example
				// "room_type" onto pctlist_item_name.
				SimpleAdapter adapter = new SimpleAdapter(PctlistDetailActivity.this, list, 
						R.layout.pctlist_detail_item, 
						new String[]{"room_type","price","marketPrice"}, 
						new int[]{R.id.pctlist_item_name,R.id.pctlist_item_price,R.id.pctlist_item_market_price});
				setListAdapter(adapter);
				break;

			default:
				break;
			}
    	};
    };
	
	private void findView() {
		pctlist_detail_cover = (ImageView) findViewById(R.id.pctlist_detail_cover);	
		pctlist_detaile_name = (TextView) findViewById(R.id.pctlist_detaile_name);	
		progressBarLayout = (RelativeLayout) findViewById(R.id.progress);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent();
		// position is the row index in list, which matches the index in the server's data array
		// because rows are appended in reply order.
		i.putExtra("position", position);
		i.putExtra("pctid", pctid);
		LogUtil.e(TAG, "position=="+position);
		LogUtil.e(TAG, "pctid=="+pctid);
		// The caller receives result code 20 with both extras on the result intent.
		setResult(20, i);
		finish();
	}
	
	private void getData(String url) {
		
		// Clearing first keeps a repeated call from appending the same rows twice.
		if (!list.isEmpty()) {
			list.clear();
		}
		LogUtil.e(TAG, mUrl);
		HttpUtil.get(url, null, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Rows are produced only for HTTP 200 with errno 0 and a non-empty data field; any
				// other errno shows the server's error text as a toast.
				if (statusCode==200) {
					try {
						if (response.getInt("errno") == 0) {
							JSONArray data;
							String dataText = response.getString("data");
							LogUtil.e(TAG, dataText);
							// A data value of "null" or empty leaves the list empty and sends no
							// message, so the progress layout stays shown.
							if (dataText.equals("null")||dataText.isEmpty()) {
									
							} else {
								data = response.getJSONArray("data");
								for(int i=0;i<data.length();i++){
									JSONObject json = data.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									
									String room_type = json.getString("room_type");
									String price = json.getString("price");
									String marketPrice = json.getString("marketPrice");
									
									map.put("room_type", room_type);
									// Example: price "299" shows as "￥299元", and marketPrice "399"
									// shows as "市场价￥399".
									map.put("price", "￥"+price+"元");
									map.put("marketPrice", "市场价￥"+marketPrice);

									list.add(map);

								}
								mHandler.sendEmptyMessage(1);
							}
						} else {	
							Utils.showToast(response.getString("error"), PctlistDetailActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);				
				// Both failure overloads end here with a network toast; the list is left
				// unchanged.
				Utils.showToast("由于网络问题，请稍后再试^0^", PctlistDetailActivity.this);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			
			
		});
	}
	
	
}
