/*
 * Pull-to-refresh wrapper around a ViewPager: a() builds the pager, q() reports a horizontal
 * orientation, and d() and e() test whether the pager shows its first or its last page.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.gov.zalmetor.study.R;

public class PullToRefreshViewPager extends PullToRefreshBase {

	@Override
	protected final View a(Context context, AttributeSet attrs) {
		// The pager keeps the layout attributes passed in and takes its id from R.
		ViewPager vp = new ViewPager(context, attrs);
		vp.setId(R.id.viewpager);
		return vp;
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation q() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected final boolean d() {
		ViewPager mViewPager = (ViewPager) getRefreshableView();
		PagerAdapter adapter = mViewPager.getAdapter();
		// Without an adapter there are no pages, so both checks answer false.
		if (adapter == null) {
			return false;
		}
		return mViewPager.getCurrentItem() == 0;
	}

	@Override
	protected final boolean e() {
		ViewPager mViewPager = (ViewPager) getRefreshableView();
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return false;
		}
		// With 5 pages this is true only on item 4; with 0 pages it compares against -1 and is
		// never true.
		return mViewPager.getCurrentItem() == adapter.getCount() - 1;
	}
}
