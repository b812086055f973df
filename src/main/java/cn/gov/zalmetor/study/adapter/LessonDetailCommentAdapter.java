/*
 * Binds feedback entries from a FeedbackListResult to rows of comment text, name and add time. The
 * comment text view carries its position under tag_first and gets the shared long-click listener,
 * so a long press can be matched to its entry. Rows have 8 dp top and 10 dp side padding, with 10
 * dp of bottom padding only on the last row.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.FeedbackListResult;
import cn.gov.zalmetor.study.model.FeedbackListResult.FeedbackItem;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.DensityUtils;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class LessonDetailCommentAdapter extends
		ListItemAdapter<FeedbackListResult> {

	public final class LessonDetailCommentViewHolder {
		public TextView content;
		public TextView name;
		public TextView date;
	}

	public LessonDetailCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LessonDetailCommentViewHolder holder = null;
		if (convertView == null) {
			holder = new LessonDetailCommentViewHolder();
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.lesson_detail_comment_item, parent, false);
			holder.content = (TextView) convertView
					.findViewById(R.id.lesson_detail_comment_item_content);
			holder.name = (TextView) convertView
					.findViewById(R.id.lesson_detail_comment_item_name);
			holder.date = (TextView) convertView
					.findViewById(R.id.lesson_detail_comment_item_date);
			convertView.setTag(holder);
		} else {
			holder = (LessonDetailCommentViewHolder) convertView.getTag();
		}

		FeedbackItem item = ((FeedbackListResult) getData()).getItems().get(
				position);
		holder.content.setText(item.getComment());
		holder.name.setText(item.getName());
		holder.date.setText(item.getCaddtime());

		// The position tag is rewritten on each bind, because a recycled view may have shown
		// another entry.
		holder.content.setTag(R.string.tag_first, position);
		holder.content.setOnLongClickListener(longClickListener);

		int pt = DensityUtils.dpToPx(context, 8);
		int plr = DensityUtils.dpToPx(context, 10);

		// For example, with 4 entries row 3 gets bottom padding and rows 0 to 2 get none. The 8 dp
		// top padding alone spaces the rows apart, and the list ends with 10 dp.
		if (position == ((FeedbackListResult) getData()).getItems().size() - 1) {
			convertView.setPadding(plr, pt, plr, plr);
		} else {
			convertView.setPadding(plr, pt, plr, 0);
		}

		return convertView;
	}
}
