/*
 * Collects a payer's details for an order passed in by intent and posts a card payment request.
 * initView parses the nocard_data extra, where records are separated by "|" and fields by ",",
 * into Nocard rows for the list. It also joins the product names into sb and takes total_price as
 * money. onClick reads the six input fields, checks that none is empty, validates the ID number
 * and mobile number, and then calls pay with the session uid. pay posts everything as form
 * parameters and opens VerifySuccessActivity with msg or VerifyFailtureActivity with error;
 * stateChange shows or hides the item list on states from MyLinearLayoutView.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.NocardAdapter;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.Nocard;
import com.dalvinia.travel.function.ClearEditText;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.MyListView;
import com.dalvinia.travel.function.MyProgressDialog;
import com.dalvinia.travel.ui.MyLinearLayoutView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.IDCardUtils;
import com.dalvinia.travel.util.Utils;
import com.dalvinia.travel.util.ViewUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单 信息
 */
public class NotCardActivity extends BaseActivity implements View.OnClickListener,
		MyLinearLayoutView.KeyBordStateListener {
	/**
	 * Fields map to parameters: nocard_ID to ucardno, nocard_number to CVV2, nocard_name to
	 * pt_ActId, nocard_tel to phone, nocard_user to uname, nocard_time to expire.
	 */
	private ClearEditText nocard_name, nocard_time, nocard_number, nocard_tel,
			nocard_ID, nocard_user;
	private Button nocard_to_buy;
	private MyProgressDialog dialog;
	private MyListView nocard_list;
	private NocardAdapter adapter;

	private MyLinearLayoutView nocard_my;

	// 接收传来的订单数据
	private String nocard_data;
	/**
	 * One row per parsed order record, bound to NocardAdapter in initView.
	 */
	private ArrayList<Nocard> mlist;

	// 请求参数
	private String ucardno;
	private String pt_ActId;
	private String phone;
	private String uname;
	private String expire;
	private String CVV2 = "";
	private String mURl = "https://www.tour-portal.example/inter/yeepayyd/dealpay/ajax/1/";

	/**
	 * Created only when the nocard_data extra is present; pay calls sb.toString(), so it relies on
	 * initView having parsed the order.
	 */
	private StringBuffer sb;
	private String uid = "";
	/**
	 * Taken as-is from the total_price extra and sent as the money parameter.
	 */
	private String money = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nocard);
		findViewById();
		initView();
	}

	protected void findViewById() {
		dialog = MyProgressDialog.createDialog(this);
		nocard_my = (MyLinearLayoutView) findViewById(R.id.nocard_myLinearLayoutView);
		nocard_my.setKeyBordStateListener(this);
		nocard_list = (MyListView) findViewById(R.id.nocard_list);
		nocard_name = (ClearEditText) findViewById(R.id.nocard_name);
		nocard_time = (ClearEditText) findViewById(R.id.nocard_time);
		nocard_number = (ClearEditText) findViewById(R.id.nocard_number);

		nocard_tel = (ClearEditText) findViewById(R.id.nocard_tel);
		nocard_ID = (ClearEditText) findViewById(R.id.nocard_ID);
		nocard_user = (ClearEditText) findViewById(R.id.nocard_user);
		nocard_to_buy = (Button) findViewById(R.id.nocard_to_buy);

		nocard_to_buy.setOnClickListener(this);

	}

	/**
	 * 信息填写完整的跳支付接口
	 * 
	 * @param url
	 */
	public void pay(String url) {
		RequestParams params = new RequestParams();
		params.put("pctrs", nocard_data);
		params.put("ucardno", ucardno);
		params.put("pt_ActId", pt_ActId);
		// Concatenating with "" turns a null value into the text "null" in the form.
		params.put("phone", phone + "");
		params.put("uname", uname + "");
		params.put("expire", expire + "");
		params.put("CVV2", CVV2 + "");
		params.put("payName", sb.toString());
		params.put("uid", uid + "");
		params.put("money", money + "");
		params.put("opt", "android");
		LogUtil.e("NotCardActivity=", "/pctrs/" + nocard_data + "/ucardno/"
				+ ucardno + "/pt_ActId/" + pt_ActId + "/phone/" + phone
				+ "/uname/" + uname + "/expire/" + expire + "/uid/" + uid
				+ "/money/" + money + "/payName/" + sb.toString()
				+ "/uid/" + uid + "/opt/android");

		dialog.show();
		// Sent as a form POST; the handler runs on the main thread, so it may open activities
		// directly.
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			String result = "";
			String error = "";

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LogUtil.e("NotCardActivity", "obj==" + throwable.toString());
				Utils.showToast("网络不稳定,请稍后再试！", NotCardActivity.this);
				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						// A missing error key throws JSONException and leads to the
						// unconfirmed-payment toast; an empty error means success.
						error = response.getString("error");
						if (TextUtils.isEmpty(error)) {
							// data must be a JSON object. When it passes the "[]", empty and
							// "null" checks, its msg is passed to the success screen and this
							// activity finishes.
							JSONObject json = response.getJSONObject("data");
							String data = json.toString();
							LogUtil.e("NotCardActivity", "data==" + data);

							if (!data.equals("[]") && !TextUtils.isEmpty(data)
									&& !data.equals("null")) {
								result = json.getString("msg");

								Intent intent = new Intent(
										NotCardActivity.this,
										VerifySuccessActivity.class);

								intent.putExtra("msg", result);
								startActivity(intent);
								finish();

							}
						} else {
							// On failure, the error text goes to VerifyFailtureActivity, and this
							// activity stays open so the user can correct the fields and retry.
							Intent intent = new Intent(NotCardActivity.this,
									VerifyFailtureActivity.class);
							intent.putExtra("error", error);
							startActivity(intent);

						}

					} catch (JSONException e) {
						LogUtil.e("NotCardActivity", e.toString());
						Utils.showToast("未能确认支付结果,请在订单中查看！", NotCardActivity.this);
						// The return still runs the finally block, so the dialog is dismissed on
						// this path too.
						return;
					} finally {
						dialog.dismiss();

					}

				}

			}

		});
	}

	/**
	 * 截取 | 出现的次数
	 * 
	 * @param str
	 * @param subStr
	 * @return
	 */
	public static int getSubCount(String str, String subStr) {
		// Counts non-overlapping matches by cutting the string after each one and searching again
		// from its start; "a|b|c" with "|" gives 2.
		int count = 0;
		int index = 0;
		while ((index = str.indexOf(subStr, index)) != -1) {
			str = str.substring(index + subStr.length());
			// 截取后从新字符串开头继续查找
			index = 0;
			count++;
		}
		return count;
	}

	protected void initView() {
		try {
			// The order string and total price both come from the starting intent.
			nocard_data = getIntent().getStringExtra("nocard_data");
			money = getIntent().getStringExtra("total_price");

			if (nocard_data != null) {
				nocard_data = nocard_data.trim();

				mlist = new ArrayList<Nocard>();
				sb = new StringBuffer();

				// Dropping a trailing "|" lets the contains test separate single from multiple
				// records; "x,1,2,3,4,A|" becomes one record.
				if (nocard_data.endsWith("|")) {
					nocard_data = nocard_data.substring(0,
							nocard_data.length() - 1);
				}

				if (nocard_data.contains("|")) {

					// "|" is escaped because split takes a regex, where "|" means alternation.
					String[] records = nocard_data.split("\\|");
					for (int i = 0; i < records.length; i++) {

						Nocard nocard = new Nocard();

						// Fields are used by index: 1 is price, 2 is total and 5 is product name.
						// A record with fewer than six fields throws, and the outer catch handles
						// it.
						String[] item = records[i].split(",");

						nocard.setPrice(item[1]);
						nocard.setTotal(item[2]);
						nocard.setProduct_name(item[5]);

						// Names are joined with commas and none follows the last one; records
						// named A, B and C give "A,B,C".
						if (i != records.length - 1) {
							sb.append(item[5] + ",");
						} else {
							sb.append(item[5]);
						}
						mlist.add(nocard);

					}
				} else {
					String[] item = nocard_data.split(",");

					Nocard nocard = new Nocard();
					nocard.setPrice(item[1]);
					nocard.setTotal(item[2]);
					nocard.setProduct_name(item[5]);
					sb.append(item[5]);
					mlist.add(nocard);

				}

				adapter = new NocardAdapter(this, mlist);
				nocard_list.setAdapter(adapter);
				// 解决scollview于listview的联系冲突
				ViewUtils.setListViewHeightBasedOnChildren(nocard_list);
			}

		} catch (Exception e) {
			// A parse failure ends here without an adapter being set, and sb holds only the names
			// appended before the failure.
			LogUtil.e("Exception", e.toString());

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// The fields are read on every click before validation, so pay always sends what is
		// currently shown.
		ucardno = nocard_ID.getText().toString().trim();
		CVV2 = nocard_number.getText().toString().trim();
		pt_ActId = nocard_name.getText().toString().trim();
		phone = nocard_tel.getText().toString().trim();
		uname = nocard_user.getText().toString().trim();
		expire = nocard_time.getText().toString().trim();

		// Checks run in order: any empty field, then the ID number, then the mobile number; only
		// the first failing check shows its toast.
		if (TextUtils.isEmpty(ucardno) || TextUtils.isEmpty(pt_ActId)
				|| TextUtils.isEmpty(phone) || TextUtils.isEmpty(uname)
				|| TextUtils.isEmpty(expire) || TextUtils.isEmpty(CVV2)) {
			Utils.showToast("您的信息未输入完全!", this);
		} else if (!IDCardUtils.IDCardValidate(ucardno)) {
			Utils.showToast("您的身份证信息输入有误！", this);
		} else if (!Utils.isMobileNO(phone)) {
			Utils.showToast("您的手机号信息输入有误！", this);
		} else {

			switch (v.getId()) {
			case R.id.nocard_to_buy:
				// Without a session nothing is sent and no message is shown.
				if (Utils.SESSION != null) {
					uid = Utils.SESSION.getUid();

					pay(mURl);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void stateChange(int state) {
		// State 0 shows the item list and state 1 hides it; other values leave it unchanged.
		switch (state) {
		case 0:
			nocard_list.setVisibility(View.VISIBLE);
			break;
		case 1:
			nocard_list.setVisibility(View.GONE);
			break;
		}
	}

}
