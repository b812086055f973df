/*
 * Serves ViewPager pages built from Shortcuts and reports taps with the shortcut's index through
 * OnPageClickListener. Each cache slot holds one MyImagePagerItem, kept in itemViews and reused by
 * later positions that map to the same slot. destroyItem only releases a page, leaving it in the
 * container and the cache so it can be refreshed on next use. setSource must be called before the
 * pager queries the adapter.
 */
package com.galvalix.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.galvalix.v.page.Shortcuts;
import com.galvalix.v.view.item.MyImagePagerItem;

public class MyPagerImageViewAdapter extends PagerAdapter {

	public interface OnPageClickListener {

		void onPageClick(int position);
	}

	private Context context;
	private Shortcuts source;
	private int loopMode;//0是无限循环，1是有限
	private int displayMode;
	private OnPageClickListener listener;

	private SparseArray<MyImagePagerItem> itemViews;

	public MyPagerImageViewAdapter(Context context) {
		super();
		this.context = context;
		loopMode = 0;
		displayMode = 1;
		itemViews = new SparseArray<MyImagePagerItem>();
	}

	@Override
	public int getCount() {
		return loopMode == 0 ? Integer.MAX_VALUE : source.getShortcuts().size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are returned as their own views, so the key object and the view are the same
		// instance.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final int dataIndex = position % source.getShortcuts().size();

		int index = dataIndex;

		// few items: keep several views per item so neighbouring pages don't share one
		if (source.getShortcuts().size() <= 1) {
			// Example: with one shortcut, positions 8 to 11 get slots 0 to 3. With 2 shortcuts,
			// position 7 maps to slot 3 but to data index 1.
			index = position % (source.getShortcuts().size() * 4);
		} else if (source.getShortcuts().size() <= 3) {
			index = position % (source.getShortcuts().size() * 2);
		}

		MyImagePagerItem item = null;

		if (itemViews.get(index) != null) {
			item = itemViews.get(index);
			item.refresh();
		} else {
			item = new MyImagePagerItem(context);
			item.setDisplayMode(displayMode);
			item.setData(source.getShortcuts().get(dataIndex));
			itemViews.put(index, item);
			container.addView(item);
		}

		if (listener != null) {
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// dataIndex is captured here, so the callback receives the shortcut's index,
					// not the pager position.
					listener.onPageClick(dataIndex);
				}
			});
		}

		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		MyImagePagerItem item = (MyImagePagerItem) object;
		item.release();
	}

	public final void setSource(Shortcuts value) {
		source = value;
	}

	public final void setOnPageClickListener(OnPageClickListener value) {
		listener = value;
	}
}
