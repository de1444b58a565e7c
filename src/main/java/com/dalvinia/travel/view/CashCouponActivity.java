/*
 * Coupon screen with two pages in a ViewPager: index 0 for coupons not yet used and index 1 for
 * all coupons. Clicking a tab's text moves the pager to that page through MyOnClickListener. A
 * page change recolours the tabs and builds a sliding animation. currIndex remembers the previous
 * page so the slide direction can be chosen.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.FramentAdatper;
import com.dalvinia.travel.base.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 描述：现金券
 */

public class CashCouponActivity extends BaseFragmentActivity implements
		OnClickListener {

	private Context context;
	private ViewPager viewpager;
	private RelativeLayout cash_back;
	private TextView cash_notuse, cash_all;

	private int position_one;
	private int position_two;
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which is when a window feature must be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cashcoupon);
		context = this;
		findview();
		initView();
	}

	private void findview() {
		cash_back = (RelativeLayout) findViewById(R.id.cash_back);
		viewpager = (ViewPager) findViewById(R.id.view_pager);
		cash_notuse = (TextView) findViewById(R.id.cash_notuse);
		cash_all = (TextView) findViewById(R.id.cash_all);
		cash_notuse.setOnClickListener(new MyOnClickListener(0));
		cash_all.setOnClickListener(new MyOnClickListener(1));
		cash_back.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true uses up the MENU key so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		// The order of adding sets page indexes 0 and 1, matching the tab listeners built in
		// findview.
		ArrayList<Fragment> al = new ArrayList<Fragment>();
		FragmentCashNotused notused = new FragmentCashNotused();
		FragmentCashAll all = new FragmentCashAll();
		al.add(notused);
		al.add(all);
		FramentAdatper mAdapter = new FramentAdatper(
				getSupportFragmentManager(), al);
		viewpager.setAdapter(mAdapter);
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnClickListener implements OnClickListener {
		/**
		 * Page index this tab's text selects in the pager.
		 */
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cash_back:
			finish();
			break;
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			switch (index) {
			case 0:
				// A slide is built only when coming from the other page. For example, going from 1
				// to 0 moves from position_one back to 0 and greys the "all" tab.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					cash_all.setTextColor(context.getResources().getColor(
							R.color.gray));
				}
				cash_notuse.setTextColor(context.getResources().getColor(
						R.color.little_blue));
				break;
			case 1:
				if (currIndex == 0) {
					// Going from page 0 to 1 slides from 0 to position_one along x and greys the
					// not-used tab.
					animation = new TranslateAnimation(0, position_one, 0, 0);
					cash_notuse.setTextColor(context.getResources().getColor(
							R.color.gray));
				}
				cash_all.setTextColor(context.getResources().getColor(
						R.color.little_blue));
				break;

			default:
				break;
			}
			// Stored after the switch so the next selection compares against this page.
			currIndex = index;
			// Keeps the end position after the 300 ms slide.
			animation.setFillAfter(true);
			animation.setDuration(300);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}
}
