/*
 * Renders each attendance record of an AttendanceList as a one-date row and marks one row as
 * selected by its background. Row views are recycled through a ViewHolder kept on the view tag.
 * The selected index lives in selectedPosition. A change made through setSelectedPosition shows
 * only when rows are next drawn through getView.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.AttendanceList;

import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class CourseNoteScheduleAdapter extends ListItemAdapter<AttendanceList> {

    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition=0;

    public CourseNoteScheduleAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public TextView  date;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.course_noteschedule_item, parent,false);

            holder.date = (TextView) convertView.findViewById(R.id.course_noteschedule_item_date);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AttendanceList.AttendanceRecord item = (AttendanceList.AttendanceRecord) getData().getItems().get(position);

        holder.date.setText(item.getDate());

        // Both branches set a background, so a recycled view that was highlighted before is reset
        // when it shows a different row.
        if(position==selectedPosition){
            convertView.setBackgroundResource(R.drawable.course_noteschedule_left);
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.mydefault_bg));
        }

        return convertView;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

}
