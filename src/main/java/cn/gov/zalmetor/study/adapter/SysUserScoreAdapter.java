/*
 * Renders each credit-year entry of a CreditYearList as a row with year and credit hours. Only the
 * first row also shows a title, taken from the list data's tag. Views are recycled through a
 * ViewHolder on the view tag, so title visibility is set on every bind. No background is set here,
 * so rows keep whatever the layout declares.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.CreditYearList;

import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class SysUserScoreAdapter extends ListItemAdapter<CreditYearList> {

    public SysUserScoreAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public TextView  title;
        public TextView  year;
        public TextView  creditHour;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its views looked up only when there is nothing to recycle;
        // otherwise the holder is read from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.sys_user_score_item, parent,false);

            holder.title = (TextView) convertView.findViewById(R.id.sys_user_score_item_title);
            holder.year = (TextView) convertView.findViewById(R.id.sys_user_score_item_year);
            holder.creditHour = (TextView) convertView.findViewById(R.id.sys_user_score_item_credithour);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CreditYearList.CreditYear item = (CreditYearList.CreditYear) getData().getItems().get(position);

        // 标题只在第一行显示
        if(position == 0){
            holder.title.setVisibility(ViewGroup.VISIBLE);
            // The title text is the data's tag value, not a field of the row's item.
            holder.title.setText(getData().getTag());
        }else{
            // Hiding the title on other rows also resets a recycled view that showed it at
            // position 0.
            holder.title.setVisibility(ViewGroup.GONE);
        }

        // Year and credit hours are shown as the strings the item returns.
        holder.year.setText(item.getYear());
        holder.creditHour.setText(item.getCreditHour());

        return convertView;
    }
}
