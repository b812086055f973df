/*
 * Base class for list adapters over a Page, whose items give the count and the rows. Subclasses
 * build the views and attach the shared click and long-click listeners. Those listeners read the
 * row's position and data back from view tags and forward them to the ItemClickListener set
 * through setListener.
 */
package com.galvalix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.galvalix.AppResources;
import com.galvalix.v.page.Page;
import com.tools.util.Values;

/**
 * 数据元适配器
 **/
public abstract class ListItemAdapter<T extends Page<?>> extends BaseAdapter {

	public interface ItemClickListener {

		public void onItemClick(int position, String data);

		public void onItemLongClick(int position);
	}

	protected T data;
	protected Context context;
	protected View.OnClickListener clickListener;
	protected View.OnLongClickListener longClickListener;
	protected ItemClickListener listener;

	public ListItemAdapter(Context context) {
		super();
		this.context = context;
		// Subclasses must tag each clickable view with tagPosition and tagData. A missing position
		// arrives as -1 and missing data as an empty string.
		this.clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(Values.toIntOrDefault(view.getTag(AppResources.StringIds.tagPosition), -1),
							Values.toStringOrEmpty(view.getTag(AppResources.StringIds.tagData)));
				}
			}
		};
		this.longClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				if (listener != null) {
					int position = Values.toIntOrDefault(view.getTag(AppResources.StringIds.tagPosition), -1);
					Values.toStringOrEmpty(view.getTag(AppResources.StringIds.tagData));
					listener.onItemLongClick(position);
				}
				// Returning false leaves the long press unconsumed, so the framework goes on
				// handling it.
				return false;
			}
		};
	}

	public int getCount() {
		return data.getItems().size();
	}

	public Object getItem(int position) {
		return data.getItems().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setData(T value) {
		data = value;
	}

	public final T getData() {
		return data;
	}

	public final void setListener(ItemClickListener value) {
		listener = value;
	}
}
