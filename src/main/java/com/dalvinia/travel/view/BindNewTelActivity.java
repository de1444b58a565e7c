/*
 * Screen for binding a new phone number to the session user. The user asks for an SMS code, then
 * submits the phone and the code. onClick reads both fields on each click. Requesting a code
 * checks the phone, starts a 60-second TimeCount and posts tel and uid. The flag field, shared
 * with TimeCount, blocks new requests while the countdown runs. Submitting posts uid, phone and
 * code; when errno is 0 it sets result 2014 with the phone and closes the screen.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 描述：绑定手机页面
 */
public class BindNewTelActivity extends BaseActivity implements OnClickListener{
	
	private static final String TAG="ShoppingCartActivity";
	
	private static final String bindtelURL="https://www.travel-site.example/inter/lsly/verftel";//绑定手机URL
	private static final String againcodeURL="https://www.travel-site.example/inter/lsly/getphonecode";//重新发送URL
	private EditText bind_new_et_tel,bind_new_et_code;
	private RelativeLayout bind_new_tel_back;
	private Button count_time;
	private ImageView bind_new_iv_get,bind_new_iv_send;
	private String phone="",code="",uid="";
	/**
	 * True when a code may be requested; TimeCount clears it on each tick and sets it again in
	 * onFinish.
	 */
	private boolean flag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_new_tel);
		findViewById();
	}

	protected void findViewById() {
		// 60000 ms total at 1000 ms steps gives one tick per second; it must exist before onClick
		// or onDestroy use it.
		btnTime=new TimeCount(60000, 1000);
		bind_new_et_tel = (EditText) findViewById(R.id.bind_new_et_tel);
		bind_new_et_code = (EditText) findViewById(R.id.bind_new_et_code);
		bind_new_tel_back=(RelativeLayout)findViewById(R.id.bind_new_tel_back);
		bind_new_tel_back.setOnClickListener(this);
		count_time=(Button)findViewById(R.id.count_time);
		bind_new_iv_get=(ImageView)findViewById(R.id.bind_new_iv_get);
		bind_new_iv_get.setOnClickListener(this);
		bind_new_iv_send=(ImageView)findViewById(R.id.bind_new_iv_send);
		bind_new_iv_send.setOnClickListener(this);
		// Without a session, uid stays "" and is sent as an empty parameter.
		if (Utils.SESSION != null) {
			uid = Utils.SESSION.getUid();
		}
	}

	@Override
	public void onClick(View v) {
		// Read on every click so both the get-code and submit branches see the current text.
		phone=bind_new_et_tel.getText().toString().trim();
		code=bind_new_et_code.getText().toString().trim();
		switch (v.getId()) {
		case R.id.bind_new_tel_back://返回
			finish();
			break;
		case R.id.bind_new_iv_get://点击倒计时开始
			if(flag){
				if(!phone.equals("")&&phone!=null){
					if(Utils.isMobileNO(phone)){
						// The countdown starts before the request, so the button stays locked for
						// 60 s whatever the server answers.
						btnTime.start();
						 
						getCode(againcodeURL, phone, uid);
					}else{
						Utils.showToast("手机号码输入不正确,请重新输入！", BindNewTelActivity.this);
					}
				}else{
					Utils.showToast("手机号码不能为空！", BindNewTelActivity.this);	
				}
			}else{
				Utils.showToast("短信已发送,请耐心等待60秒！", BindNewTelActivity.this);
			}
			
			break;
		case R.id.bind_new_iv_send://提交保存
			if(!code.equals("")&&code!=null){
				postData(bindtelURL,uid,phone,code);
			}else{
				Utils.showToast("验证码不能为空！", BindNewTelActivity.this);	
			}
			
				break;
		default:
			break;
		}
	
	}
	/*** 获取验证码
	 * @param tel 手机号码
	 * @param uid 用户ID**/
	public void getCode(String URL,String tel,String uid){
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("uid", uid);
		// Only a log string; the request itself sends tel and uid as form parameters to URL.
		LogUtil.e("getCode--url=", URL + "/tel" + "/" + tel + "/uid/" + uid);
		try {
			HttpUtil.post(URL, params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Only HTTP 200 is handled. errno 0 means the code was sent; otherwise
							// the server's "error" text is shown.
							if (statusCode == 200) {
								try {
									int errno = response.getInt("errno");
									if (errno == 0) {
										Utils.showToast("已发送短信，等待接收...", BindNewTelActivity.this);
									} else {
										Utils.showToast(response.getString("error"), BindNewTelActivity.this);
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
	/*** 绑定手机号
	 * @param uid 用户ID
	 * @param phone 手机号码
	 * @param code 验证码**/
	public void postData(String URL,String uid,final String phone,String code){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("code", code);
		params.put("phone", phone);
		LogUtil.e("postData--url=", URL + "/phone" + "/" + phone + "/uid/" + uid);
		try {
			HttpUtil.post(URL, params, new JsonHttpResponseHandler() {
				
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							super.onSuccess(statusCode, headers, response);
							LogUtil.e(TAG, response.toString());
							if (statusCode == 200) {
								try {
									int errno = response.getInt("errno");
									if (errno == 0) {
										Utils.showToast("操作成功!", BindNewTelActivity.this);
										Intent intent=new Intent();
										intent.putExtra("phone", phone);
										// Hands the new phone back to the caller under result code
										// 2014.
										setResult(2014, intent);
									} else {
										Utils.showToast(response.getString("error"), BindNewTelActivity.this);
											}
								} catch (Exception e) {
									e.printStackTrace();
								}
								finally{
									// optInt with a default of -1 means a missing errno can't
									// throw here, so the screen closes only on success.
									if (response.optInt("errno", -1) == 0) finish();
								}
							}
							
						
						}
					});
		} catch (Exception e) {
			
		}
	}
	private TimeCount btnTime;
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Resets the label and sets flag so a new code can be requested.
			count_time.setText("60");
			flag=true;
			Utils.showToast("如果未收到短信,可点击重新发送！", BindNewTelActivity.this);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Label shows whole seconds left, so 45300 ms shows "45秒".
			flag=false;
			count_time.setText(millisUntilFinished / 1000+"秒");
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
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching views after the activity is destroyed.
		btnTime.cancel();
	}
}
