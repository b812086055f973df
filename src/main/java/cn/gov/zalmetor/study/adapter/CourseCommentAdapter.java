/*
 * Binds Notices entries to comment rows: the notice's title goes to the content view, its content
 * to the name view and its time to the date view. Each content view carries its row position in a
 * tag and gets the adapter's shared long-click listener, so a long press can be traced back to its
 * notice. Padding leaves bottom space only on the last row.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.Notices;
import cn.gov.zalmetor.study.model.Notices.Notice;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.DensityUtils;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class CourseCommentAdapter extends ListItemAdapter<Notices> {

	public CourseCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseCommentViewHolder holder = null;
		if (convertView == null) {
			holder = new CourseCommentViewHolder();
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.course_comment_item, parent, false);
			holder.content = (TextView) convertView
					.findViewById(R.id.course_comment_item_content);
			holder.name = (TextView) convertView
					.findViewById(R.id.course_comment_item_name);
			holder.date = (TextView) convertView
					.findViewById(R.id.course_comment_item_date);
			convertView.setTag(holder);
		} else {
			holder = (CourseCommentViewHolder) convertView.getTag();
		}

		Notice item = ((Notices) getData()).getItems().get(position);
		holder.content.setText(item.getTitle());
		holder.name.setText(item.getContent());
		holder.date.setText(item.getTime());

		// The position under tag_first lets the inherited long-click listener find the pressed
		// notice. It is rewritten on every bind because a recycled row moves to a new position.
		holder.content.setTag(R.string.tag_first, position);
		holder.content.setOnLongClickListener(longClickListener);

		int ptb = DensityUtils.dpToPx(context, 8);
		int plr = DensityUtils.dpToPx(context, 10);

		// Only the last row (index size-1) keeps 10 dp of bottom padding. Every row has 8 dp on
		// top, so rows are spaced by that top padding alone.
		if (position == ((Notices) getData()).getItems().size() - 1) {
			convertView.setPadding(plr, ptb, plr, plr);
		} else {
			convertView.setPadding(plr, ptb, plr, 0);
		}

		return convertView;
	}

	public final class CourseCommentViewHolder {
		public TextView content;
		public TextView name;
		public TextView date;
	}
}
