/*
 * Serves a ViewPager from a fragment list that it holds by reference; getCount and getItem read
 * that list directly, so it must be set through the two-argument constructor or setLists before
 * use. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged drops and
 * rebuilds every page.
 */
package com.rentalin.app.feature;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

// ViewPager的适配器
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> mFragments;

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> datas) {
		super(fm);
		this.mFragments = datas;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	public void setLists(ArrayList<Fragment> datas) {
		this.mFragments = datas;
	}

	/**
	 * Clears and refills the list in place rather than swapping references, so the caller that
	 * first passed in that list sees the new contents too.
	 */
	public void UpdateList(ArrayList<Fragment> datas) {
		mFragments.clear();
		mFragments.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
