package com.dalvinia.travel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages the given fragments in list order. State-based, so a new adapter with new fragments on
 * the same ViewPager shows the new ones.
 */
public class FramentAdatper extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> list;

	public FramentAdatper(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
