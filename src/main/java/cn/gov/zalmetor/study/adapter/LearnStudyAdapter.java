/*
 * Binds yearly credit records from a CreditListResult to rows that show the year and the credit
 * hours, each followed by its unit, reusing views through a holder in the row's tag.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.CreditListResult;
import cn.gov.zalmetor.study.model.CreditListResult.CreditItem;

import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class LearnStudyAdapter extends ListItemAdapter<CreditListResult> {

	public final class LearnStudyViewHolder {
		public TextView year;
		public TextView creditHour;
	}

	public LearnStudyAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LearnStudyViewHolder holder = null;
		if (convertView == null) {
			holder = new LearnStudyViewHolder();
			convertView = ActivityHelper.getLayoutInflater(context).inflate(
					R.layout.learn_study_item, parent, false);
			holder.year = (TextView) convertView
					.findViewById(R.id.learn_study_item_year);
			// Fake bold is set once, when the row is inflated; recycled rows keep it, so it is not
			// repeated on each bind.
			holder.year.getPaint().setFakeBoldText(true);
			holder.creditHour = (TextView) convertView
					.findViewById(R.id.learn_study_item_credithour);
			convertView.setTag(holder);
		} else {
			holder = (LearnStudyViewHolder) convertView.getTag();
		}

		CreditItem item = ((CreditListResult) getData()).getItems()
				.get(position);
		// The year is shown with the year unit appended; for example, 2019 becomes "2019年", and
		// the credit hours get the credit unit the same way.
		holder.year.setText(String.valueOf(item.getYear()) + "年");
		holder.creditHour.setText(String.valueOf(item.getCreditHour()) + "学分");
		// The selector background is applied on every bind, to both new and recycled rows.
		convertView.setBackgroundResource(R.drawable.list_item_xml);
		return convertView;
	}
}
