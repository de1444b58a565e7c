/*
 * Hosts a two-page swipe view: page 0 is the all-city fragment and page 1 is the recommendation
 * fragment. The user switches pages by swiping or by tapping the two header labels. findview binds
 * the views and click listeners first, then initView attaches the adapter and the page-change
 * listener to the pager it found, so that call order matters. Each page selection turns the
 * selected label blue and the other gray, and the back area closes the screen.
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

public class RecommendActivity extends BaseFragmentActivity implements OnClickListener{
	private RelativeLayout recomment_back;
	private TextView allcity,recommendation;
	private ViewPager viewpager;
	
	/**
	 * Last selected page index, so onPageSelected can tell which page it is leaving; it starts at
	 * 0 to match the initial page.
	 */
	private int currIndex = 0;
	private int bottomLineWidth;
	private int offset = 0;
	private int position_one;
	private int position_two;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend);
		// Kept so the inner listeners can look up color resources.
		context = this;
		findview();
		initView();
	}
	private void findview() {
		recomment_back = (RelativeLayout) findViewById(R.id.recomment_back);
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		allcity = (TextView) findViewById(R.id.allcity);
		recommendation =(TextView) findViewById(R.id.recommendation);
		// Each label's listener carries a fixed index that must match the page order built in
		// initView.
		allcity.setOnClickListener(new MyOnClickListener(0));
		recommendation.setOnClickListener(new MyOnClickListener(1));
		recomment_back.setOnClickListener(this);
	} 
	private void initView() {
		// The order of adds sets the page indexes (all-city is 0, recommendation is 1); the label
		// listeners and the switch in onPageSelected depend on it.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		FragmentRecommendAllcity fragment1 = new FragmentRecommendAllcity();
		FragmentRecommend fragment2 = new FragmentRecommend();
		list.add(fragment1);
		list.add(fragment2);
		FramentAdatper adapter = new FramentAdatper(getSupportFragmentManager(), list);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//防止虚拟按键无法屏蔽
				if(keyCode == KeyEvent.KEYCODE_MENU){
					// Returning true consumes the menu key so no default handling runs; every
					// other key goes to the superclass.
					return true;
				}else{
					return super.onKeyDown(keyCode, event);
				}
	}
	/**
	 * Stores its target page at construction; a click moves the pager there, and ViewPager then
	 * reports the page change to onPageSelected, which recolors the labels.
	 */
	public class MyOnClickListener implements OnClickListener{
		private int index = 0;
		public MyOnClickListener(int position) {
			index = position;
		}
		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}
	public class MyOnPageChangeListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		
			Animation animation = null;
			switch (position) {
			case 0:
				// The other label is grayed only when arriving from the other page. For example,
				// moving from 1 to 0 turns recommendation gray and allcity blue.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					recommendation.setTextColor(context.getResources().getColor(R.color.gray));
				}
				allcity.setTextColor(context.getResources().getColor(R.color.little_blue));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					allcity.setTextColor(context.getResources().getColor(R.color.gray));
				}
				recommendation.setTextColor(context.getResources().getColor(R.color.little_blue));
				break;
			default:
				break;
			}
			// Recorded after the switch so that the next selection compares against the page just
			// left.
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back area uses this listener; the two header labels have their own
		// MyOnClickListener instances.
		switch (v.getId()) {
		case R.id.recomment_back:
			finish();
			break;

		default:
			break;
		}
	}
}
