/*
 * Shows teacher file records from a TeacherFileListResult either as file rows or as pictures,
 * depending on the mode field set by setMode. In mode 1 a row shows an icon chosen from the file
 * URL's lower-case extension, the title and the added date, and the picture is hidden. In mode 2
 * the text container is hidden and the file URL is loaded as an image sized to the screen's
 * shorter side. The picture is then wired to the shared click and long-click listeners with its
 * position tag. getView reads mode on each bind, so a change applies to rows bound afterwards.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.TeacherFileListResult;
import cn.gov.zalmetor.study.model.TeacherFileListResult.TeacherFileItem;

import com.galvalix.AppResources;
import com.galvalix.app.AppConfig;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.app.ResourceUtils;
import com.galvalix.net.FileUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.tools.util.Strings;

public final class CourseFileAdapter extends
		ListItemAdapter<TeacherFileListResult> {

	public final class CourseFileViewHolder {
		public LinearLayout container;
		public ImageView icon;
		public TextView title;
		public TextView date;
		public ImageView pic;
	}

	// 1 shows the file row, 2 shows only the picture
	int mode = 1;

	public CourseFileAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseFileViewHolder holder = null;
		if (convertView == null) {
			holder = new CourseFileViewHolder();
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.course_file_item, parent, false);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.course_file_item_container);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.course_file_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.course_file_item_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.course_file_item_date);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.course_file_item_pic);

			convertView.setTag(holder);
		} else {
			holder = (CourseFileViewHolder) convertView.getTag();
		}

		TeacherFileItem item = ((TeacherFileListResult) getData()).getItems()
				.get(position);

		if (mode == 1) {
			// The icon resource is looked up from the extension of the file URL, so files with the
			// same extension share one icon.
			holder.icon.setImageResource(ResourceUtils.getFileIcon(FileUtils
					.getLowerCaseExtension(item.getFileUrl())));
			holder.title.setText(item.getTitle());
			holder.date.setText(item.getAddDate());
			holder.pic.setVisibility(View.GONE);
		}

		if (mode == 2) {
			holder.container.setVisibility(View.GONE);

			// The default image is set first, so a recycled picture view does not keep the
			// previous row's image, and it stays shown when the URL is empty.
			holder.pic.setImageResource(AppResources.DrawableIds.defaultImage);

			if (!Strings.isEmpty(item.getFileUrl())) {
				// loadImageSized receives only the view, not the URL, and the URL is placed in the
				// view's tag just before the call. The width passed is the screen's shorter side
				// and the height is 0.
				holder.pic.setTag(item.getFileUrl());
				BitmapUtils.loadImageSized(context, holder.pic,
						AppConfig.getMinScreenSide(), 0);
			}

			// tag_first holds the position and tag_second an empty string; the inherited click and
			// long-click listeners receive both with the view.
			holder.pic.setTag(R.string.tag_first, position);
			holder.pic.setTag(R.string.tag_second, "");
			holder.pic.setOnClickListener(clickListener);
			holder.pic.setOnLongClickListener(longClickListener);
		}
		convertView.setBackgroundResource(R.drawable.list_item_xml);
		return convertView;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
