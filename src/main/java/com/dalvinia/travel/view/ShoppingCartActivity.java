/*
 * Shopping cart that loads the user's items from the server into lineList and shows them through
 * CartAdapter. Ticks are kept as the set of unticked ids, so every item starts ticked. Delete,
 * quantity and phone changes go through postData, which reloads with getData on errno 0, so the
 * list always mirrors the server. showTotal sums the ticked items, subtracts the coupon and floors
 * at zero. Paying needs at least one ticked item and a bound phone, then passes the packed items
 * and total to NotCardActivity.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：购物车。选中的商品可删除、改数量、用优惠券、绑定联系手机后去支付
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {
	private String cartURL = "https://www.travel-site.example/inter/lsly/getcart";// 购物车列表
	private String delURL = "https://www.travel-site.example/inter/lsly/delcart";// 删除商品
	private String numURL = "https://www.travel-site.example/inter/lsly/cartnum";// 修改数量
	private String telURL = "https://www.travel-site.example/inter/lsly/carttel";// 联系手机
	private RelativeLayout shopping_cart_back, ry_gocash, rl_tel;
	private TextView shopping_cart_delete, shopping_cart_tv_cash, shopping_cart_tv_moneny, shopping_cart_tv_number,
			shopping_cart_tv_change;
	private Button shopping_cart_bt_post;
	private ListView shopping_cart_list;
	/**
	 * Cart rows in server order; replaced as a whole by each successful getData.
	 */
	private ArrayList<JSONObject> lineList = new ArrayList<JSONObject>();
	/**
	 * Storing the unticked ids means items new to the cart show up ticked, and a tick survives
	 * reloads as long as the item keeps its id.
	 */
	private HashSet<String> unchosen = new HashSet<String>();// 未选中商品的id
	private CartAdapter adapter;
	/**
	 * tel is "" until the cart loads; an empty value means no contact phone is bound, which blocks
	 * payment.
	 */
	private String uid, tel = "";
	/**
	 * Coupon amount from MyBoundsActivity, subtracted whole from the total.
	 */
	private int cash = 0;
	/**
	 * Last value computed by showTotal; the pay button formats this value rather than recomputing
	 * it.
	 */
	private double total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_cart);
		shopping_cart_back = (RelativeLayout) findViewById(R.id.shopping_cart_back);
		ry_gocash = (RelativeLayout) findViewById(R.id.ry_gocash);
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		shopping_cart_delete = (TextView) findViewById(R.id.shopping_cart_delete);
		shopping_cart_tv_cash = (TextView) findViewById(R.id.shopping_cart_tv_cash);
		shopping_cart_tv_moneny = (TextView) findViewById(R.id.shopping_cart_tv_moneny);
		shopping_cart_tv_number = (TextView) findViewById(R.id.shopping_cart_tv_number);
		shopping_cart_tv_change = (TextView) findViewById(R.id.shopping_cart_tv_change);
		shopping_cart_bt_post = (Button) findViewById(R.id.shopping_cart_bt_post);
		shopping_cart_list = (ListView) findViewById(R.id.shopping_cart_list);
		shopping_cart_back.setOnClickListener(this);
		ry_gocash.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		shopping_cart_delete.setOnClickListener(this);
		shopping_cart_tv_change.setOnClickListener(this);
		shopping_cart_bt_post.setOnClickListener(this);
		adapter = new CartAdapter(this);
		shopping_cart_list.setAdapter(adapter);
		uid = Utils.SESSION.getUid();
		// The list starts empty and is filled when the cart reply arrives.
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_back:
			finish();
			break;
		case R.id.ry_gocash:// 选择优惠券
			// onActivityResult switches on resultCode, not requestCode, so the child's result code
			// decides how its data is used.
			startActivityForResult(new Intent(this, MyBoundsActivity.class), 1);
			break;
		case R.id.rl_tel:// 绑定手机
			// Once a phone is bound this row does nothing, and changing it goes through
			// shopping_cart_tv_change.
			if (tel.equals("")) {
				startActivityForResult(new Intent(this, BindTelActivity.class), 2014);
			}
			break;
		case R.id.shopping_cart_tv_change:// 更换手机
			startActivityForResult(new Intent(this, BindNewTelActivity.class), 2014);
			break;
		case R.id.shopping_cart_delete:
			// Ticked ids are joined with a trailing comma, e.g. "12,15,"; with nothing ticked, an
			// empty string is still posted.
			StringBuffer ids = new StringBuffer();
			for (JSONObject item : chosen()) {
				ids.append(item.optString("id")).append(",");
			}
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("ids", ids.toString());
			postData(delURL, params);
			break;
		case R.id.shopping_cart_bt_post:// 去支付
			// Each ticked item becomes "id,price,num,time,pid,name|", so two items give two
			// pipe-ended groups.
			StringBuffer data = new StringBuffer();
			for (JSONObject item : chosen()) {
				data.append(item.optString("id") + "," + item.optString("price") + "," + item.optInt("num") + ","
						+ item.optString("time") + "," + item.optString("pid") + "," + item.optString("name") + "|");
			}
			// An empty buffer means no item is ticked.
			if (data.length() == 0) {
				Utils.showToast("请选择要购买的商品！", this);
			} else if (tel.equals("")) {
				Utils.showToast("请先绑定手机号码！", this);
			} else {
				Intent intent = new Intent(this, NotCardActivity.class);
				intent.putExtra("nocard_data", data.toString());
				// "0.##" drops trailing zeros and keeps at most two decimals: 120.0 gives "120"
				// and 99.456 gives "99.46".
				intent.putExtra("total_price", new DecimalFormat("0.##").format(total));
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing "cash_num" sets the coupon to 0, and the total is recomputed at once.
		if (resultCode == 1 && data != null) {// 优惠券
			cash = data.getIntExtra("cash_num", 0);
			shopping_cart_tv_cash.setText("-￥" + cash);
			showTotal();
		} else if (resultCode == 2014 && data != null) {// 手机号
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("tel", data.getStringExtra("phone"));
			postData(telURL, params);
		}
	}

	/** 选中的商品 */
	private ArrayList<JSONObject> chosen() {
		// Keeps lineList order, so the pay string and the delete ids follow the list order.
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : lineList) {
			if (!unchosen.contains(item.optString("id"))) {
				list.add(item);
			}
		}
		return list;
	}

	/** 选中商品的合计，减去优惠券 */
	private void showTotal() {
		// Example: ticked items at 99.5 × 2 and 30 × 1 give 229; cash 50 leaves 179, and cash 300
		// is floored to 0.
		total = 0;
		for (JSONObject item : chosen()) {
			total += item.optDouble("price") * item.optInt("num");
		}
		total = Math.max(0, total - cash);
		shopping_cart_tv_moneny.setText("￥" + new DecimalFormat("0.##").format(total));
	}

	/**
	 * 获取购物车
	 */
	private void getData() {
		// The uid goes in the URL path, not in request parameters.
		HttpUtil.get(cartURL + "/uid/" + uid, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("errno") == 0) {
						JSONObject data = response.getJSONObject("data");
						// tel is read before the list, so a reply without "tel" throws and leaves
						// the old list in place.
						tel = data.getString("tel");
						shopping_cart_tv_number.setText(tel);
						JSONArray list = data.getJSONArray("list");
						// The list is cleared before refilling, so a reload replaces rows instead
						// of appending them.
						lineList.clear();
						for (int i = 0; i < list.length(); i++) {
							lineList.add(list.getJSONObject(i));
						}
						// The adapter is notified before the total is recomputed, so both reflect
						// the same new rows.
						adapter.notifyDataSetChanged();
						showTotal();
					} else {
						Utils.showToast(response.getString("error"), ShoppingCartActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 修改购物车，成功后重新获取
	 */
	private void postData(String url, RequestParams params) {
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("errno") == 0) {
						// Success triggers a full reload instead of a local change, so rows, phone
						// and total come back from the server.
						getData();
					} else {
						Utils.showToast(response.getString("error"), ShoppingCartActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Rows are read from the outer lineList and unchosen, so the adapter holds no data of its own.
	 */
	class CartAdapter extends BaseAdapter {
		private Context context;

		public CartAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return lineList.size();
		}

		@Override
		public Object getItem(int position) {
			return lineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, since rows have no stable numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; every listener and text is set again below, so a
			// reused view acts on its new item.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.shopping, null);
			}
			final JSONObject item = lineList.get(position);
			// The quantity is captured when the row is bound; minus and plus send this value ±1,
			// not a running count, until a reload rebinds the row.
			final int num = item.optInt("num");
			CheckBox choose = (CheckBox) convertView.findViewById(R.id.shopping_cart_choose);
			choose.setChecked(!unchosen.contains(item.optString("id")));
			// A click listener rather than a checked-change listener, so the setChecked call above
			// does not toggle unchosen while binding.
			choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						unchosen.remove(item.optString("id"));
					} else {
						unchosen.add(item.optString("id"));
					}
					showTotal();
				}
			});
			((TextView) convertView.findViewById(R.id.shopping_cart_name)).setText(item.optString("name"));
			((TextView) convertView.findViewById(R.id.shopping_cart_tv_price)).setText("￥" + item.optString("price"));
			((TextView) convertView.findViewById(R.id.shopping_cart_et_num)).setText(num + "");
			((TextView) convertView.findViewById(R.id.shopping_cart_tv_selecttime)).setText(item.optString("time"));
			convertView.findViewById(R.id.order_minus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeNum(item, num - 1);
				}
			});
			convertView.findViewById(R.id.order_plus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeNum(item, num + 1);
				}
			});
			return convertView;
		}

		private void changeNum(JSONObject item, int num) {
			// A quantity below 1 is never sent, so minus at 1 does nothing; there is no upper
			// limit here.
			if (num < 1) {
				return;
			}
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("id", item.optString("id"));
			params.put("num", num + "");
			postData(numURL, params);
		}
	}
}
