/*
 * Registration screen that collects a phone number, an SMS code and a password typed twice, and
 * drives two server calls: requesting a verification SMS and submitting the registration. Every
 * click first re-reads all four inputs into member fields. The button cases check those fields and
 * then call postData or nextStep. Both send form parameters through HttpUtil and map the numeric
 * errno in the JSON reply to a toast. A successful registration opens the user center screen, and
 * the lifecycle hooks report resume and pause to analytics.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterFirstActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "RegisterFirstActivity";
	/**
	 * The first endpoint requests the SMS code; the second submits the registration.
	 */
	private static final String mcurrentURL = "https://www.travelguide.example/inter/lsly/getcode";
	private static final String mregoneURL = "https://www.travelguide.example/inter/lsly/reg";
	
	
	private EditText register_et_code_again,register_et_code,register_et_verify,register_phone;
	/**
	 * These are refreshed on every click, and nextStep reads tel, code and pass2 from here rather
	 * than from parameters.
	 */
	private String tel = "";
	private String code ="";
	private String pass1="";
	private String pass2="";
	private RelativeLayout back;
	private Button get_iv_verify,register_iv_next;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_first);
		findView();
	}
	private void findView() {
		register_et_code_again = (EditText) findViewById(R.id.register_et_code_again);
		register_et_code = (EditText) findViewById(R.id.register_et_code);
		register_et_verify = (EditText) findViewById(R.id.register_et_verify);
		register_phone = (EditText) findViewById(R.id.register_phone);
		
		back = (RelativeLayout) findViewById(R.id.first_back);
		back.setOnClickListener(this);
		get_iv_verify = (Button) findViewById(R.id.get_iv_verify);
		get_iv_verify.setOnClickListener(this);
		register_iv_next = (Button) findViewById(R.id.register_iv_next);
		register_iv_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Read before the switch because the request methods use the member fields, not values
		// passed in.
		tel = register_phone.getText().toString().trim();
		code = register_et_verify.getText().toString().trim();
		pass1 = register_et_code.getText().toString().trim();
		pass2 = register_et_code_again.getText().toString().trim();
		switch (v.getId()) {
		case R.id.first_back:
			finish();
			break;
		case R.id.get_iv_verify:
			// An empty number is checked before the format check so that each case shows its own
			// toast.
			if(tel.length()<=0){
				Utils.showToast("请输入手机号！", this);
				return;
			}
			if(!Utils.isMobileNO(tel)){
				Utils.showToast("你的手机号码输入有误，请重新输入！", this);
				return;
			}
			postData(mcurrentURL, tel);
			break;
		case R.id.register_iv_next:
			// Registration requires a non-empty code, two non-empty passwords and equal passwords.
			// For example, "abc" and "abd" give the mismatch toast and no request is sent.
			if(code.length()<=0){
				Utils.showToast("请输入短信验证码！", this);
				return;
			}
			if(pass1.length()<=0||pass2.length()<=0){
				Utils.showToast("请填写密码！", this);
				return;
			}
			if(!pass1.equals(pass2)){
				Utils.showToast("密码输入不一致，请确认！", this);
				return;
			}
			// By this point pass1 equals pass2, so sending pass2 sends the confirmed password.
			nextStep(mregoneURL);
			break;

		default:
			break;
		}
	}
	/**
	 * Posts the number as "tel"; the handler runs later, so this method returns before any reply
	 * arrives.
	 */
	public void postData(String path,String tel){
		LogUtil.e(TAG, path+"/tel/"+tel);
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		try {
			HttpUtil.post(path, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Only status 200 is parsed. errno 0 means sent, 1 means bad number, 2 means
					// already registered and 3 means failure; any other value shows nothing. A
					// reply without errno throws inside the try and is only printed.
					if(statusCode == 200){
						try {
							Integer errno = response.getInt("errno");
							switch (errno) {
							case 0:
								Utils.showToast("已发送短信，注意查收！", RegisterFirstActivity.this);
								break;
							case 1:
								Utils.showToast("请输入正确的手机号", RegisterFirstActivity.this);
								break;
							case 2:
								Utils.showToast("该手机号已注册,请使用账号登录", RegisterFirstActivity.this);
								break;
							case 3:
								Utils.showToast("操作未成功,请稍后再试", RegisterFirstActivity.this);
								break;

							default:
								break;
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
	public void nextStep(String path){
		// Sends phone, code and passwd taken from the member fields as they were at the latest
		// click.
		LogUtil.e(TAG, path+"/phone/"+tel+"/code/"+code);
		RequestParams params = new RequestParams();
		params.put("phone", tel);
		params.put("code", code);
		params.put("passwd", pass2);
		try {
			HttpUtil.post(path, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if(statusCode == 200){
						try {
							Integer errno = response.getInt("errno");
							// On errno 0 the user center is started and this activity is not
							// finished here. Codes 1 to 4 each show their own toast, and other
							// codes show nothing.
							switch (errno) {
							case 0:
								Utils.showToast("注册成功！", RegisterFirstActivity.this);
								Intent i = new Intent(RegisterFirstActivity.this,UserCenterActivity.class);
								startActivity(i);
								break;
							case 1:
								Utils.showToast("请返回重试！", RegisterFirstActivity.this);
								break;
							case 2:
								Utils.showToast("请输入验证码", RegisterFirstActivity.this);
								break;
							case 3:
								Utils.showToast("请输入密码", RegisterFirstActivity.this);
								break;
							case 4:
								Utils.showToast("手机号验证失败,请重试", RegisterFirstActivity.this);
								break;

							default:
								break;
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
	  // Pairs with onPause so the analytics library can measure time spent on this screen.
	  MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
	  super.onPause();   
	  MobclickAgent.onPause(this);
	}

}
