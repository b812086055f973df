/*
 * Shows a ranked list of hot items from a HotListResponse, each row with its rank number, title
 * and hot value. The rank comes from the row position rather than from the item, so it follows the
 * order in which the list is given.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.HotListResponse;
import cn.gov.zalmetor.study.model.HotListResponse.HotItem;

import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class LessonSortAdapter extends ListItemAdapter<HotListResponse> {

	public final class LessonSortViewHolder {
		public TextView tag;
		public TextView title;
		public TextView hot;
	}

	public LessonSortAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LessonSortViewHolder holder = null;
		if (convertView == null) {
			holder = new LessonSortViewHolder();
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.lesson_sort_item, parent, false);
			holder.tag = (TextView) convertView
					.findViewById(R.id.lesson_sort_item_tag);
			holder.title = (TextView) convertView
					.findViewById(R.id.lesson_sort_item_title);
			holder.hot = (TextView) convertView
					.findViewById(R.id.lesson_sort_item_hot);
			convertView.setTag(holder);
		} else {
			holder = (LessonSortViewHolder) convertView.getTag();
		}

		HotItem item = ((HotListResponse) getData()).getItems()
				.get(position);

		// Ranks start at 1: position 0 shows "1" and position 9 shows "10".
		holder.tag.setText(String.valueOf(position + 1));
		holder.title.setText(item.getTitle());
		holder.hot.setText(item.getHot());

		// the first three ranks get the highlighted badge
		if (position < 3) {
			// Both branches set the badge, so a recycled row does not keep the highlight.
			// Positions 0, 1 and 2 are ranks 1 to 3.
			holder.tag.setBackgroundResource(R.drawable.sort_tag_xml);
		} else {
			holder.tag.setBackgroundResource(R.drawable.sort_tag_n_xml);
		}

		// The row's selector background is applied on each bind.
		convertView.setBackgroundResource(R.drawable.list_item_xml);
		return convertView;
	}
}
