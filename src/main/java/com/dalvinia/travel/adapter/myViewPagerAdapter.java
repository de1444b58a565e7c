/*
 * Pages a fixed list of ready-made views. Each page object is the view itself, so isViewFromObject
 * is an identity check, and pages are added to and removed from the container by position. A view
 * must have no other parent when its page is instantiated, or addView throws.
 */
package com.dalvinia.travel.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages the given views in list order.
 */
public class myViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> list;

	public myViewPagerAdapter(ArrayList<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position));
	}
}
