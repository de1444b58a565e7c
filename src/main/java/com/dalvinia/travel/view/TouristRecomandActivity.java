/*
 * Shows a recommended package that pairs a scenic-spot ticket with a merchant or hotel-room offer,
 * taken from Intent extras, along with a combined price. onCreate reads the extras into fields,
 * findView binds and fills the views, and then both cover images start loading. Each "more" link
 * opens TouristRecomandDetailActivity with request code 20, using tag 1 for tickets or 2 for the
 * offer; onActivityResult stores the picked row and recomputes the total. Buying needs a uid,
 * taken from Utils.SESSION or from the LoginActivity result (code 2015); postData then sends both
 * selected ids to the cart endpoint and opens ShoppingCartActivity when the reply's "error" is
 * empty.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class TouristRecomandActivity extends BaseActivity implements View.OnClickListener {

	private ImageView tourist_cover, ticket_cover;
	private TextView tourist_name, tourist_show_name, tourist_show_price, tourist_show_market_price, price, name, tourist_distance, ticket_name, ticket_info_name, ticket_info_price, tourist_market_price, ticket_price, ticket_market_price, ticket_info_market_price, ticket_info_more, tourist_show_more, tourist_buy;
	private RelativeLayout tourist_back, tourist_share;
	/**
	 * select_ticket_id and select_id hold the currently chosen ticket and offer ids; they start
	 * from the extras, a pick from the detail screen replaces one of them, and postData sends
	 * both.
	 */
	private String info_servid, info_name, info_image, info_id, info_price, info_marketPrice, distance, select_id, infoId, select_ticket_id;
	private String ticketname, ticketprice, ticket_marketPrice, ticket_t_id, scenery_cover, scenery_name, ticket_num, prices, scenery_id;
	private String room_hotel_id, room_hotel_name, room_marketPrice, room_price, room_productId, room_num, scenery_cid, scenery_city;
	private double total;
	/**
	 * temp_ticket_price and temp_info_price are bare numeric strings that are summed into total,
	 * so a pick on one side still adds the current price of the other side.
	 */
	private String select_name, select_marketPrice, select_price, scenery_iscombo, temp_ticket_price, temp_info_price;
	/**
	 * Which side the detail screen returned: 1 for the ticket, 2 for the merchant or room offer.
	 */
	private int tag;
	private String select_ticket_name, select_ticket_marketPrice, select_ticket_price, addUrl = "https://www.tourguide.example/inter/lsly/addtocart";

	private String scenery_videourl, scenery_scenicId, scenery_servid;
	private LinearLayout tourist_info, tourist_ticket;
	private final String TAG = "touristActivity";
	/**
	 * An empty uid means no logged-in user; the buy button checks it before posting.
	 */
	private String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tourist_recommand);

		scenery_id = getIntent().getStringExtra("searchid");
		scenery_city = getIntent().getStringExtra("scenery_city");
		scenery_cover = getIntent().getStringExtra("scenery_cover");
		scenery_name = getIntent().getStringExtra("scenery_name");
		prices = getIntent().getStringExtra("price");
		ticketname = getIntent().getStringExtra("ticket_name");
		ticketprice = getIntent().getStringExtra("ticket_price");
		// Seeded here so that picking only the offer later can still add the original ticket
		// price.
		temp_ticket_price = ticketprice;
		LogUtil.e(TAG, "temp_ticket_price(first):" + temp_ticket_price);
		ticket_marketPrice = getIntent().getStringExtra("ticket_marketPrice");
		ticket_t_id = getIntent().getStringExtra("ticket_t_id");
		distance = getIntent().getStringExtra("distance");
		info_servid = getIntent().getStringExtra("info_servid");
		info_id = getIntent().getStringExtra("info_id");
		infoId = getIntent().getStringExtra("infoId");
		info_name = getIntent().getStringExtra("info_name");
		info_image = getIntent().getStringExtra("info_image");
		info_price = getIntent().getStringExtra("info_price");
		info_marketPrice = getIntent().getStringExtra("info_marketPrice");
		room_hotel_id = getIntent().getStringExtra("room_hotel_id");
		room_hotel_name = getIntent().getStringExtra("room_hotel_name");
		room_marketPrice = getIntent().getStringExtra("room_marketPrice");
		room_price = getIntent().getStringExtra("room_price");
		room_productId = getIntent().getStringExtra("room_productId");
		room_num = getIntent().getStringExtra("room_num");
		// A room price, when present, overrides the merchant price, which matches what findView
		// displays.
		if (room_price != null) {
			temp_info_price = room_price;
		} else {
			temp_info_price = info_price;
		}
		LogUtil.e(TAG, "temp_info_price(first):" + temp_info_price);
		try{
			ticket_num = getIntent().getStringExtra("ticket_num");
		}catch(Exception e){
		}
		scenery_cid = getIntent().getStringExtra("scenery_cid");
		scenery_iscombo = getIntent().getStringExtra("scenery_iscombo");
		scenery_scenicId = getIntent().getStringExtra("scenery_scenicId");
		scenery_servid = getIntent().getStringExtra("scenery_servid");
		scenery_videourl = getIntent().getStringExtra("scenery_videourl");
		// The first total comes from the "price" extra, not from summing the two parts;
		// Double.valueOf throws on a null or non-numeric extra, so the caller must pass a number,
		// e.g. "128" shows "￥128.0元".
		total = Double.valueOf(prices);
		if (Utils.SESSION != null) {
			uid = Utils.SESSION.getUid();
		}
		// 初始选中的数据
		select_ticket_id = ticket_t_id;
		select_id = infoId;
		// findView must run before the image tasks below, because it assigns tourist_cover and
		// ticket_cover.
		findView();

		TaskParamImage param1 = new TaskParamImage();
		param1.setUrl(info_image);
		tourist_cover.setTag(info_image);
		TaskImageLoad task1 = new TaskImageLoad(tourist_cover, param1);
		task1.execute();
		TaskParamImage param2 = new TaskParamImage();
		param2.setUrl(scenery_cover);
		ticket_cover.setTag(scenery_cover);
		TaskImageLoad task2 = new TaskImageLoad(ticket_cover, param2);
		task2.execute();
	}

	// 查找控件
	private void findView() {
		tourist_info = (LinearLayout) findViewById(R.id.tourist_info);
		tourist_info.setOnClickListener(this);
		tourist_ticket = (LinearLayout) findViewById(R.id.tourist_ticket);
		tourist_ticket.setOnClickListener(this);
		price = (TextView) findViewById(R.id.price);
		price.setText("￥" + total + "元");
		
		tourist_name = (TextView) findViewById(R.id.tourist_name);
		// The city title is set only when a city is passed; otherwise the layout's default text
		// stays.
		if(scenery_city != null)
			 tourist_name.setText(scenery_city+"旅游特色套餐推荐");
		tourist_back = (RelativeLayout) findViewById(R.id.tourist_back);
		tourist_back.setOnClickListener(this);
		tourist_buy = (TextView) findViewById(R.id.tourist_buy);
		tourist_buy.setOnClickListener(this);
		tourist_share = (RelativeLayout) findViewById(R.id.tourist_share);
		tourist_share.setOnClickListener(this);
		tourist_cover = (ImageView) findViewById(R.id.tourist_cover);
		name = (TextView) findViewById(R.id.name);
		name.setText(info_name);
		tourist_show_name = (TextView) findViewById(R.id.tourist_show_name);
		tourist_show_price = (TextView) findViewById(R.id.tourist_show_price);
		tourist_show_market_price = (TextView) findViewById(R.id.tourist_show_market_price);
		// With room extras present, the hotel name and room prices are shown; otherwise the
		// merchant name and prices are shown.
		if (room_price != null) {
			tourist_show_name.setText(room_hotel_name);
			tourist_show_price.setText("￥" + room_price);
			tourist_show_market_price.setText("市场价￥" + room_marketPrice);
		} else {
			tourist_show_price.setText("￥" + info_price);
			tourist_show_market_price.setText("市场价￥" + info_marketPrice);
			tourist_show_name.setText(info_name);
		}
		tourist_show_more = (TextView) findViewById(R.id.tourist_show_more);
		tourist_show_more.setOnClickListener(this);

		// The offer's "more" link shows only when more than one room option exists;
		// Integer.valueOf throws if room_num is not an integer.
		if (room_num != null) {
			if (Integer.valueOf(room_num) > 1) {
				tourist_show_more.setVisibility(View.VISIBLE);
			} else {
				tourist_show_more.setVisibility(View.GONE);
			}
		} else {
			tourist_show_more.setVisibility(View.GONE);
		}

		tourist_distance = (TextView) findViewById(R.id.tourist_distance);
		tourist_distance.setText("相距" + distance + "公里");

		ticket_cover = (ImageView) findViewById(R.id.ticket_cover);
		ticket_name = (TextView) findViewById(R.id.ticket_name);
		ticket_name.setText(scenery_name);
		ticket_info_name = (TextView) findViewById(R.id.ticket_info_name);
		ticket_info_name.setText(ticketname);
		ticket_info_price = (TextView) findViewById(R.id.ticket_info_price);
		ticket_info_price.setText("￥" + ticketprice);
		ticket_info_market_price = (TextView) findViewById(R.id.ticket_info_market_price);
		ticket_info_market_price.setText("市场价￥" + ticket_marketPrice);
		ticket_info_more = (TextView) findViewById(R.id.ticket_info_more);
		ticket_info_more.setOnClickListener(this);

		// Same rule for tickets: the "more" link shows only when ticket_num is above 1.
		if (ticket_num != null) {
			if (Integer.valueOf(ticket_num) > 1) {
				ticket_info_more.setVisibility(View.VISIBLE);
			} else {
				ticket_info_more.setVisibility(View.GONE);
			}
		} else {
			ticket_info_more.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2015 is the login request started by the buy button, and the returned uid replaces the
		// current one; 20 comes from both "more" links, and the "tag" extra tells which side was
		// picked. resultCode is not checked; only a non-null data matters.
		if (requestCode == 2015) {
			if (data != null) {
				uid = data.getStringExtra("uid");
			}
		} else if (requestCode == 20) {
			if (data != null) {
				tag = data.getIntExtra("tag", 0);
				switch (tag) {
				case 1:
					select_ticket_id = data.getStringExtra("select_id");
					select_ticket_name = data.getStringExtra("select_name");
					select_ticket_marketPrice = data.getStringExtra("select_marketPrice");
					select_ticket_price = data.getStringExtra("select_price");
					// The returned strings already carry the "￥" and "市场价￥" prefixes added by the
					// detail list, so they are shown as they are.
					ticket_info_name.setText(select_ticket_name);
					ticket_info_price.setText(select_ticket_price);
					ticket_info_market_price.setText(select_ticket_marketPrice);
					// substring(1) drops the one-character "￥" prefix, e.g. "￥88" becomes "88", so
					// the value can be parsed below.
					select_ticket_price = select_ticket_price.substring(1);
					temp_ticket_price = select_ticket_price;
					break;
				case 2:
					select_id = data.getStringExtra("select_id");
					select_name = data.getStringExtra("select_name");
					select_marketPrice = data.getStringExtra("select_marketPrice");
					select_price = data.getStringExtra("select_price");
					tourist_show_name.setText(select_name);
					tourist_show_price.setText(select_price);
					tourist_show_market_price.setText(select_marketPrice);
					select_price = select_price.substring(1);
					temp_info_price = select_price;
					break;
				default:
					break;
				}
				LogUtil.e(TAG, "temp_ticket_price:" + temp_ticket_price);
				LogUtil.e(TAG, "temp_info_price:" + temp_info_price);
				// After any pick the total is the sum of both sides, e.g. ticket "88" plus room
				// "199" gives 287.0, shown as "￥287.0元".
				total = Double.valueOf(temp_ticket_price) + Double.valueOf(temp_info_price);
				price.setText("￥" + total + "元");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tourist_back:
			finish();
			break;
		// 分享
		case R.id.tourist_share:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			// Shares a fixed string resource as plain text through the system chooser.
			intent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.doshare));
			startActivity(Intent.createChooser(intent, "分享"));
			break;

		// 旅游特色——门票详细页
		case R.id.tourist_ticket:
			// Opens the scenic-spot detail screen using the scenery extras received at start.
			Intent i = new Intent(TouristRecomandActivity.this, LineInfoActivity.class);
			i.putExtra("scenicName", scenery_name);
			i.putExtra("scenicCover", scenery_cover);
			i.putExtra("scenicId", scenery_id);
			i.putExtra("tag_id", scenery_scenicId);
			i.putExtra("cid", scenery_cid);
			i.putExtra("videourl", scenery_videourl);
			i.putExtra("iscombo", scenery_iscombo);
			i.putExtra("city", scenery_city);
			startActivity(i);
			break;

		case R.id.ticket_info_more:
			Intent intent2 = new Intent();
			intent2.setClass(TouristRecomandActivity.this, TouristRecomandDetailActivity.class);
			intent2.putExtra("cover", scenery_cover);
			intent2.putExtra("name", scenery_name);
			intent2.putExtra("id", scenery_scenicId);
			intent2.putExtra("tag", 1);
			// Request code 20 with tag 1 routes the result to the ticket branch of
			// onActivityResult.
			startActivityForResult(intent2, 20);
			break;

		// 旅游特色——商家详细信息
		case R.id.tourist_info:
			Intent mIntent = new Intent(TouristRecomandActivity.this, SearchDetaileActivity.class);
			mIntent.putExtra("searchid", info_id);
			mIntent.putExtra("searchName", info_name);
			mIntent.putExtra("searchServid", info_servid);
			startActivity(mIntent);
			break;
		case R.id.tourist_show_more:
			Intent in = new Intent();
			in.setClass(TouristRecomandActivity.this, TouristRecomandDetailActivity.class);
			in.putExtra("cover", info_image);
			in.putExtra("name", info_name);
			in.putExtra("id", infoId);
			in.putExtra("tag", 2);
			// Tag 2 routes the result to the offer branch; the detail screen loads room types for
			// infoId.
			startActivityForResult(in, 20);
			break;

		case R.id.tourist_buy:
			// Without a uid the user is sent to LoginActivity; onActivityResult only stores the
			// uid, so the user taps buy again to post.
			if (uid == "" || uid.length() == 0) {
				Intent toWriteOrder = new Intent(this, LoginActivity.class);
				startActivityForResult(toWriteOrder, 2015);
			} else {
				postData(addUrl);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交信息
	 * 
	 * @param url
	 */

	private void postData(String url) {
		// pids is the ticket id and offer id joined by a comma, e.g. "12,34".
		String data = select_ticket_id + "," + select_id;
		
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("pids", data);
		// This only logs a path-style form of the request; the values are actually sent as POST
		// form fields.
		LogUtil.e(TAG+"--url=", addUrl+"/pids/"+data+"/uid/"+uid);
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only a 200 reply is handled: an empty "error" opens the cart, and any
						// other text is shown as a toast. A missing "error" key throws and is only
						// logged.
						if (statusCode == 200) {
							try {
								String errorMsg = response.getString("error");
								if (errorMsg.equals("")) {
									startActivity(new Intent(TouristRecomandActivity.this, ShoppingCartActivity.class));
								} else {
									Utils.showToast(errorMsg, TouristRecomandActivity.this);
								}
							} catch (Exception e) {
								LogUtil.e(TAG, "Exception==" + e.toString());
							}
						}
					}

				});
	}
}
