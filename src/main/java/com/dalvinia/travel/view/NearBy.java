/*
 * Nearby screen with a back control and an entry to the custom-trip screen. onClick finishes on
 * back and starts CustomerMadeActivity when the "dingzhi" text is tapped, and the lifecycle
 * methods report sessions to MobclickAgent.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：附近页面（地图为占位视图）
 */
public class NearBy extends BaseActivity implements View.OnClickListener {
	private RelativeLayout near_back;
	private TextView activity_near_dingzhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_near);
		near_back = (RelativeLayout) findViewById(R.id.near_back);
		near_back.setOnClickListener(this);
		activity_near_dingzhi = (TextView) findViewById(R.id.activity_near_dingzhi);
		activity_near_dingzhi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two registered views reach this switch; any other id would fall through and do
		// nothing.
		switch (v.getId()) {
		case R.id.near_back:
			finish();
			break;
		case R.id.activity_near_dingzhi:// 定制
			startActivity(new Intent(this, CustomerMadeActivity.class));
			break;
		}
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
