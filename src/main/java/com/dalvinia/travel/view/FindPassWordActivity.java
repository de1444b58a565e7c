/*
 * Recovers a password by SMS. The user enters a phone number and asks the server to send a
 * verification code, then submits the number and the code. On success MainActivity is opened and a
 * toast says a new password was sent to the phone. Both requests are form POSTs built from the
 * tels and codes fields, which each click refreshes from the inputs. Umeng analytics tracks the
 * screen's session in onResume and onPause.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.ClearEditText;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description：找回密码Activity
 *
 */
public class FindPassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = "FindPassWordActivity";

	private ClearEditText tel, verfy_code;
	private RelativeLayout find_back;
	private Button btn_getcode, btn_next;

	private String getcodeURL = "https://www.travel-app.example/inter/user/getpvcode";
	private String verfyURL = "https://www.travel-app.example/inter/user/verifycode";
	private String tels = "", codes = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_pass_word);
		findViewById();
	}

	private void findViewById() {
		tel = (ClearEditText) findViewById(R.id.tel);
		verfy_code = (ClearEditText) findViewById(R.id.verfy_code);
		find_back = (RelativeLayout) findViewById(R.id.find_back);
		find_back.setOnClickListener(this);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both inputs are read and trimmed on every click, including the back button, so getCode
		// and postData always send the current text.
		tels = tel.getText().toString().trim();
		codes = verfy_code.getText().toString().trim();
		switch (v.getId()) {
		case R.id.find_back:
			finish();
			break;
		case R.id.btn_getcode:
			// Only an empty number is rejected; its format is not checked here.
			if (tels.length() <= 0) {
				Utils.showToast("请输入手机号！", FindPassWordActivity.this);
				break;
			}
			getCode(getcodeURL);
			break;
		case R.id.btn_next:
			// This check covers only the code; tels is sent as it stands, even if it is empty.
			if (codes.length() <= 0) {
				Utils.showToast("请输入验证码！", FindPassWordActivity.this);
				break;
			}
			postData(verfyURL);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts "tel". On HTTP 200 with errno 0, a toast confirms the SMS was sent; otherwise the
	 * server's "error" string is shown. JSON errors are printed and nothing else happens.
	 */
	public void getCode(String url) {
		final RequestParams params = new RequestParams();
		params.put("tel", tels);
		LogUtil.e(TAG, url + "/tel/" + tels);
		try {
			HttpUtil.post(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (statusCode == 200) {
								try {
									if (response.getInt("errno") == 0) {
										Utils.showToast("已发送短信，注意查收！",
												FindPassWordActivity.this);
									}else{
										Utils.showToast(response.getString("error"), FindPassWordActivity.this);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * Posts "tel" and "code". On errno 0, MainActivity is started and a toast says the new
	 * password was sent by SMS; otherwise the server's "error" text is shown.
	 */
	public void postData(String url) {
		final RequestParams params = new RequestParams();
		params.put("tel", tels);
		params.put("code", codes);
		LogUtil.e(TAG, url + "/tel/" + tels);
		try {
			HttpUtil.post(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (statusCode == 200) {
								try {
									if (response.getInt("errno") == 0) {
										Intent intent = new Intent(FindPassWordActivity.this, MainActivity.class);
										startActivity(intent);
										Utils.showToast("新密码已发送至你的手机，注意查收！",
												FindPassWordActivity.this);
									} else{
										Utils.showToast(response.getString("error"), FindPassWordActivity.this);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					});
		} catch (Exception e) {
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired here so the analytics session covers the
		// time this screen is visible.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
