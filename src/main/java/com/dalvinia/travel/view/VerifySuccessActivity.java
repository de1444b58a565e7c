/*
 * Payment-success screen that shows the text of the "msg" extra. Both of its buttons just close
 * the screen.
 */
package com.dalvinia.travel.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：支付成功，显示 extra "msg"
 */
public class VerifySuccessActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_success;
	private Button success_btn_next, success_btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verify_success);
		tv_success = (TextView) findViewById(R.id.tv_success);
		// A missing extra sets null, which a TextView shows as empty text.
		tv_success.setText(getIntent().getStringExtra("msg"));
		success_btn_next = (Button) findViewById(R.id.success_btn_next);
		success_btn_next.setOnClickListener(this);
		success_btn_cancel = (Button) findViewById(R.id.success_btn_cancel);
		success_btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Next and cancel both close the screen in the same way.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
