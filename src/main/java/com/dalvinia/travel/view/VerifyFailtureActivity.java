/*
 * Payment-failure screen that shows the text of the "error" extra. The back bar and both buttons
 * just close the screen.
 */
package com.dalvinia.travel.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：支付失败，显示 extra "error"
 */
public class VerifyFailtureActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout failture_back;
	private TextView tv_failture;
	private Button failtrue_btn_next, failtrue_btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verify_failture);
		failture_back = (RelativeLayout) findViewById(R.id.failture_back);
		failture_back.setOnClickListener(this);
		tv_failture = (TextView) findViewById(R.id.tv_failture);
		// A missing extra sets null, which a TextView shows as empty text.
		tv_failture.setText(getIntent().getStringExtra("error"));
		failtrue_btn_next = (Button) findViewById(R.id.failtrue_btn_next);
		failtrue_btn_next.setOnClickListener(this);
		failtrue_btn_cancel = (Button) findViewById(R.id.failtrue_btn_cancel);
		failtrue_btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three registered views close the screen the same way; next and cancel are not told
		// apart.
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
