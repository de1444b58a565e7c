/*
 * Shows the paid orders in a ViewPager that holds a single FragmentHaspay page, supplied through
 * FramentAdatper. The only click listener is on the back bar, which closes the screen.
 */
package com.dalvinia.travel.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.FramentAdatper;
import com.dalvinia.travel.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 描述：我的订单（已支付）
 */
public class OrderActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RelativeLayout order_back;
	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		order_back = (RelativeLayout) findViewById(R.id.order_back);
		order_back.setOnClickListener(this);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// The page list sets the pager's content; adding a fragment here adds a swipeable page.
		ArrayList<Fragment> al = new ArrayList<Fragment>();
		al.add(new FragmentHaspay());
		// The support fragment manager is needed because the pages are support-library fragments,
		// which is why this extends BaseFragmentActivity.
		viewpager.setAdapter(new FramentAdatper(getSupportFragmentManager(), al));
	}

	@Override
	public void onClick(View v) {
		// Only order_back is registered, so every click here is the back action.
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
