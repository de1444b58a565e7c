/*
 * Lets the user enter a phone number at login. It checks the number only on the device, with no
 * server call; if the check passes it returns the number under result code 2014 and closes.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：登录绑定手机页面
 */
public class BindTelActivity extends BaseActivity implements OnClickListener{
	
	private static final String TAG="BindTelActivity";
	private EditText bind_et_phone;
	private RelativeLayout bind_tel_back;
	private ImageView bind_iv_send;
	private String phone="",uid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_tel);
		findViewById();
	}

	protected void findViewById() {
		bind_iv_send=(ImageView)findViewById(R.id.bind_iv_send);
		bind_iv_send.setOnClickListener(this);
		bind_et_phone = (EditText) findViewById(R.id.bind_et_phone);
		bind_tel_back=(RelativeLayout)findViewById(R.id.bind_tel_back);
		bind_tel_back.setOnClickListener(this);
		if (Utils.SESSION != null) {
			uid = Utils.SESSION.getUid();
		}
	}

	@Override
	public void onClick(View v) {
		// Read on each click; the null test after equals can never be the one that decides.
		phone=bind_et_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.bind_tel_back:
			finish();
			break;
		case R.id.bind_iv_send:
			if(!phone.equals("")&&phone!=null){
				// Utils.isMobileNO removes spaces and +86 before matching, so "+86 138 0013 8000"
				// passes.
				if(Utils.isMobileNO(phone)){
					Utils.showToast("操作成功!", BindTelActivity.this);
					Intent intent=new Intent();
					intent.putExtra("phone", phone);
					// The same code 2014 with a "phone" extra as the SMS-verified binding screen,
					// so callers can handle both results alike.
					setResult(2014, intent);
					finish();
				}else{
					Utils.showToast("手机号码输入不正确,请重新输入！", BindTelActivity.this);
				}
			}else{
				Utils.showToast("手机号码不能为空！", BindTelActivity.this);	
			}
			break;
		default:
			break;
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
}
