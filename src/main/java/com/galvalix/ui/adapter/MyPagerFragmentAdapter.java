/*
 * Pages a ViewPager through fragments held in a SparseArray keyed by index. The page count is the
 * number of stored fragments, and getItem wraps the index by modulo before the lookup.
 */
package com.galvalix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

/**
 * Fragment Viewpager 适配器
 **/
public class MyPagerFragmentAdapter extends FragmentPagerAdapter {

	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	protected MyPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
        return fragments.size();
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index % fragments.size());
	}
}
