/*
 * Renders each training item of a TrainingList as a row with name, prefixed organiser, prefixed
 * teacher, a start~finish time range and a picture. Row views are recycled through a ViewHolder
 * kept on the view tag. The picture starts as the default drawable. When the item names a picture
 * file, that path is put on the image view tag and BitmapUtils.loadImage is called.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.TrainingList;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.tools.util.Strings;

public final class SubjectAdapter extends ListItemAdapter<TrainingList> {

    public SubjectAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public ImageView logo;
        public TextView  title;
        public TextView  sponsor;
        public TextView  teacher;
        public TextView  date;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a new row is inflated and has its views looked up. A recycled row brings its holder
        // on the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.subject_item, parent,false);

            holder.logo = (ImageView) convertView.findViewById(R.id.subject_item_logo);
            holder.title = (TextView) convertView.findViewById(R.id.subject_item_title);
            holder.sponsor = (TextView) convertView.findViewById(R.id.subject_item_sponsor);
            holder.teacher = (TextView) convertView.findViewById(R.id.subject_item_teacher);
            holder.date = (TextView) convertView.findViewById(R.id.subject_item_date);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TrainingList.TrainingItem item = (TrainingList.TrainingItem) getData().getItems().get(position);

        holder.title.setText(item.getName());
        holder.sponsor.setText("主办单位:"+ item.getSponsor());
        holder.teacher.setText("讲师:"+ item.getTeacher());
        // The start and finish dates are joined by a tilde; for example, S and F show as 时间:S~F.
        holder.date.setText("时间:"+ item.getStartDate()+"~"+item.getFinishDate());

        // Resetting to the default image keeps a recycled row from showing the previous item's
        // picture.
        holder.logo.setImageResource(AppResources.DrawableIds.defaultImage);

        if (!Strings.isEmpty(item.getPicFile())) {
            // The path is stored on the view tag just before loading; loadImage is passed only the
            // context and the view.
            holder.logo.setTag(item.getPicFile());
            BitmapUtils.loadImage(context, holder.logo);
        }

        // The background is reapplied on every bind, so recycled rows look the same as new ones.
        convertView.setBackgroundResource(R.drawable.list_item_xml);

        return convertView;
    }
}
