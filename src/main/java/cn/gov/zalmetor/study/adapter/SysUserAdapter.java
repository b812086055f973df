/*
 * Renders each student item of a StudentList as a row with mobile, name, work positions, prefixed
 * area, prefixed affiliation and, when present, credit hours. Row views are recycled through a
 * ViewHolder kept on the view tag. For that reason every field is set on each bind, including
 * clearing the credit field when there is nothing to show.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.StudentList;

import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class SysUserAdapter extends ListItemAdapter<StudentList> {

    public SysUserAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public TextView  mobile;
        public TextView  name;
        public TextView  workPositions;
        public TextView  area;
        public TextView administer;
        public TextView studyHour;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a brand-new row is inflated and has its six text views looked up. A recycled row's
        // holder is read from its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.sys_user_item, parent,false);

            holder.mobile = (TextView) convertView.findViewById(R.id.sys_user_item_mobile);
            holder.name = (TextView) convertView.findViewById(R.id.sys_user_item_name);
            holder.workPositions = (TextView) convertView.findViewById(R.id.sys_user_item_workpositions);
            holder.area = (TextView) convertView.findViewById(R.id.sys_user_item_area);
            holder.administer = (TextView) convertView.findViewById(R.id.sys_user_item_administer);
            holder.studyHour = (TextView) convertView.findViewById(R.id.sys_user_item_studyhour);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is read by list position, which must be below the item count.
        final StudentList.StudentItem item = (StudentList.StudentItem) getData().getItems().get(position);

        holder.mobile.setText(item.getMobile());
        holder.name.setText(item.getName());
        holder.workPositions.setText(item.getWorkPositions());
        // Prefixes are joined with plain concatenation, so a missing value shows as the text null.
        holder.area.setText("区域:"+ item.getArea());
        holder.administer.setText("归属:"+ item.getAdminister());
        //有学分显示学分
        if(item.getStudyHour().length()>0){
            holder.studyHour.setText("学分:"+ item.getStudyHour());
        }else {
            // Clearing is needed because a recycled row may still show the previous student's
            // credits.
            holder.studyHour.setText("");
        }

        convertView.setBackgroundResource(R.drawable.list_item_xml);

        return convertView;
    }
}
