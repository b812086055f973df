/*
 * Binds lessons from a LessonListResponse to rows with a logo, title, update date, credit hours
 * and learn status. The status text comes from MainNavConfig.studyStatusHtml, indexed by the
 * lesson's learn status, and is rendered as HTML after a fixed label. The logo starts as the
 * default image and is loaded from the lesson's logo URL when one is given. A tag image over the
 * logo is shown only for learn type 1.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.LessonListResponse;
import cn.gov.zalmetor.study.model.LessonListResponse.Lesson;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.tools.util.Strings;

public final class LessonAdapter extends ListItemAdapter<LessonListResponse> {

	public final class LessonViewHolder {
		public ImageView logo;
		public ImageView logoTag;
		public TextView title;
		public TextView date;
		public TextView creditHour;
		public TextView learnStatus;
	}

	public LessonAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LessonViewHolder holder = null;
		if (convertView == null) {
			holder = new LessonViewHolder();
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.lesson_item, parent, false);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.lesson_item_logo);
			holder.logoTag = (ImageView) convertView
					.findViewById(R.id.lesson_item_logotag);
			holder.title = (TextView) convertView
					.findViewById(R.id.lesson_item_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.lesson_item_date);
			holder.creditHour = (TextView) convertView
					.findViewById(R.id.lesson_item_credithour);
			holder.learnStatus = (TextView) convertView
					.findViewById(R.id.lesson_item_learnstatus);
			convertView.setTag(holder);
		} else {
			holder = (LessonViewHolder) convertView.getTag();
		}

		Lesson item = ((LessonListResponse) getData()).getItems()
				.get(position);
		holder.title.setText(item.getTitle());
		holder.date.setText("更新时间:" + item.getPubDate());
		holder.creditHour.setText("学分:" + String.valueOf(item.getCreditHour()));

		// getLearnStatus is used directly as an array index, so it must lie between 0 and
		// studyStatusHtml.length-1 or an exception is thrown.
		holder.learnStatus.setText(Html
				.fromHtml("学习状态:"
						+ MainNavConfig.studyStatusHtml[item.getLearnStatus()]));

		// Resetting to the default before the load keeps a recycled row from showing the previous
		// lesson's logo. loadImage gets only the view, with the URL placed in its tag.
		holder.logo.setImageResource(AppResources.DrawableIds.defaultImage);
		if (!Strings.isEmpty(item.getLogo())) {
			holder.logo.setTag(item.getLogo());
			BitmapUtils.loadImage(context, holder.logo);
		}
		// Both branches set visibility, so a recycled row does not keep the tag image of a lesson
		// with another learn type.
		if (item.getLearnType() == 1) {
			holder.logoTag.setVisibility(View.VISIBLE);
		} else {
			holder.logoTag.setVisibility(View.GONE);
		}

		convertView.setBackgroundResource(R.drawable.list_item_xml);
		return convertView;
	}
}
