/*
 * Binds training course records from a TrainingListResult to list rows, reusing each row's views
 * through a holder kept in the row's tag. getView takes the item at the row's position from the
 * adapter data. It writes the date range, name, class type with day count, sponsor, assisting unit
 * and address. It then sets padding so that only the first row has space on top.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.TrainingListResult;
import cn.gov.zalmetor.study.model.TrainingListResult.TrainingItem;

import com.galvalix.app.ActivityHelper;
import com.galvalix.app.DensityUtils;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class CourseAdapter extends ListItemAdapter<TrainingListResult> {

	/**
	 * Caches the six text views of one inflated course row, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class CourseViewHolder {
		public TextView name;
		public TextView date;
		public TextView trainType;
		public TextView sponsor;
		public TextView assistUnit;
		public TextView trainAddress;
	}

	public CourseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseViewHolder holder = null;
		if (convertView == null) {
			holder = new CourseViewHolder();
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.course_item, parent, false);
			holder.date = (TextView) convertView
					.findViewById(R.id.course_item_date);
			holder.name = (TextView) convertView
					.findViewById(R.id.course_item_name);

			holder.trainType = (TextView) convertView
					.findViewById(R.id.course_item_traintype);

			holder.sponsor = (TextView) convertView
					.findViewById(R.id.course_item_sponsor);

			holder.assistUnit = (TextView) convertView
					.findViewById(R.id.course_item_assistunit);

			holder.trainAddress = (TextView) convertView
					.findViewById(R.id.course_item_trainaddress);
			// The holder is stored in the row's tag and read back by the else branch, so any
			// convertView passed in must have been made by this method.
			convertView.setTag(holder);
		} else {
			holder = (CourseViewHolder) convertView.getTag();
		}

		TrainingItem item = ((TrainingListResult) getData()).getItems().get(
				position);

		// The period is the start and end joined by a tilde; for example, start "0301" and end
		// "0305" show "0301~0305".
		holder.date.setText(item.getStartDate() + "~" + item.getEndDate());
		holder.name.setText(item.getName());

		// Train types 1 and 2 choose between the two class labels, each followed by two spaces,
		// the day count and the day unit; for example, type 1 with 5 days ends in "  5天".
		if (item.getTrainType() == 1)
			holder.trainType.setText("主体班" + "  " + item.getTrainDays() + "天");
		if (item.getTrainType() == 2)
			holder.trainType.setText("非主体班" + "  " + item.getTrainDays() + "天");

		holder.sponsor.setText("主办:" + item.getSponsor());
		holder.assistUnit.setText("承办:" + item.getAssistUnit());

		holder.trainAddress.setText(item.getTrainAddress());

		// 10 dp is converted to pixels. The first row gets it on all four sides and later rows
		// drop the top, so neighbouring rows are separated by one 10 dp bottom gap.
		int p = DensityUtils.dpToPx(context, 10);
		if (position == 0) {
			convertView.setPadding(p, p, p, p);
		} else {
			convertView.setPadding(p, 0, p, p);
		}

		return convertView;
	}

}
