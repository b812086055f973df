/*
 * Binds course comments from a CommentListResult to rows with the commenter's name, the comment
 * text, the add time and the course title in brackets. The course title view carries the row
 * position and the course id in its tags and uses the shared click listener, so a tap on it can
 * identify that comment's course. Padding puts bottom space only on the last row.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.CommentListResult;
import cn.gov.zalmetor.study.model.CommentListResult.CourseComment;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.DensityUtils;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class LessonCommentAdapter extends
		ListItemAdapter<CommentListResult> {

	public final class LessonCommentViewHolder {
		public TextView name;
		public TextView content;
		public TextView date;
		public TextView courseTitle;
	}

	public LessonCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LessonCommentViewHolder holder = null;
		if (convertView == null) {
			holder = new LessonCommentViewHolder();
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.lesson_comment_item, parent, false);
			holder.name = (TextView) convertView
					.findViewById(R.id.lesson_comment_item_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.lesson_comment_item_content);
			holder.date = (TextView) convertView
					.findViewById(R.id.lesson_comment_item_date);
			holder.courseTitle = (TextView) convertView
					.findViewById(R.id.lesson_comment_item_coursetitle);
			convertView.setTag(holder);
		} else {
			holder = (LessonCommentViewHolder) convertView.getTag();
		}

		CourseComment item = ((CommentListResult) getData()).getItems().get(
				position);
		holder.name.setText(item.getName());
		holder.content.setText(item.getComment());
		holder.date.setText(item.getCaddtime());

		// The title is wrapped in 【 】 brackets; for example, "Math" shows as "【Math】".
		holder.courseTitle.setText("【" + item.getCourseTitle()
				+ "】");

		// tag_first gets the position and tag_second the course id. Both are rewritten on each
		// bind, so a recycled row reports its current item.
		holder.courseTitle.setTag(R.string.tag_first, position);
		holder.courseTitle.setTag(R.string.tag_second,
				item.getCourseId());
		holder.courseTitle.setOnClickListener(clickListener);

		// 8, 10 and 12 dp are converted to pixels for top, side and row-top padding.
		int pt = DensityUtils.dpToPx(context, 8);
		int plr = DensityUtils.dpToPx(context, 10);
		int ptb = DensityUtils.dpToPx(context, 12);

		if (position == 0) {
			convertView.setPadding(plr, pt, plr, plr);
		}

		// The last row (index size-1) gets 10 dp of bottom padding and the others none, all with
		// 12 dp on top. For example, with 3 comments only row 2 has bottom padding.
		if (position == ((CommentListResult) getData()).getItems().size() - 1) {
			convertView.setPadding(plr, ptb, plr, plr);
		} else {
			convertView.setPadding(plr, ptb, plr, 0);
		}

		return convertView;
	}
}
