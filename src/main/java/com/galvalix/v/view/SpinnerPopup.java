/*
 * Shows a list of spinner items in a popup and reports the tapped row's position to an
 * OnSelectListener. The constructor inflates the popup layout and creates one shared click
 * listener. setItems stores the list, then gives the ListView a new ItemAdapter and that click
 * listener, so rows appear only after setItems. The adapter reads the outer items field directly
 * and reuses row views through a ViewHolder stored as the view's tag.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;

import java.util.List;

/**
 * 下拉菜单弹出窗口.
 */
public final class SpinnerPopup extends PopupWindow {
	private ListView listView;
	private Context context;
	private AdapterView.OnItemClickListener itemClickListener;
	protected OnSelectListener listener;
	private List<MySpinerView.SpinerItem> items;
	
	/** 选择项 监听器 */
	public interface OnSelectListener {
		/** 选择了index对应的项 */
		public void onSelect(int index);
	}
	
	/**
	 * 构造.
	 * @param context Context
	 */
	public SpinnerPopup(Context context) {
		super(context);
		this.context = context;
		// The listener field is read at click time, so setOnSelectListener may come before or
		// after setItems, and clicks are ignored while it is null.
		this.itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onSelect(position);
				}
			}
		};
		View view = ActivityHelper.getLayoutInflater(context).inflate(AppResources.Layout.SPINNER_POPUP, null);
		this.setContentView(view);
		// The ARGB value 0x00000000 is fully transparent, so only the inflated layout is visible.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.listView = (ListView)view.findViewById(AppResources.Id.LIST);
	}
	
	public final List<MySpinerView.SpinerItem> getItems() {
		return this.items;
	}
	
	public final void setItems(List<MySpinerView.SpinerItem> value) {
		this.items = value;
		// A new adapter is attached on each call, so the list shows the newly passed items; the
		// list must not be null, because getCount calls size on it.
		this.listView.setAdapter(new ItemAdapter());
		this.listView.setOnItemClickListener(this.itemClickListener);
	}
	
	public final void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}
	
	/** 选择项适配器 */
	private final class ItemAdapter extends BaseAdapter {
		private final class ViewHolder {
			private TextView textView;
		}
		
		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public final long getItemId(int arg0) {
			// The row id is simply the position.
			return arg0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder avoids another findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ActivityHelper.getLayoutInflater(context).inflate(AppResources.Layout.SPINNER_ITEM, null);
				holder.textView = (TextView)convertView.findViewById(AppResources.Id.ITEM_TEXT);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The row shows the label of the item at the same index in items.
			holder.textView.setText(((MySpinerView.SpinerItem)getItem(position)).getLabel());
			return convertView;
		}
	}
	
}
