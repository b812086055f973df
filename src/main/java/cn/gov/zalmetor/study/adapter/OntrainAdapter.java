/*
 * Renders each activity item of an ActivityList as a training row: name, prefixed target group,
 * prefixed organiser, a start~end validity range and a picture. Row views are recycled through a
 * ViewHolder kept on the view tag. Each bind first shows the default image. If the item names a
 * picture file, that path is stored on the image view tag and BitmapUtils.loadImage is called
 * without an explicit size.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.ActivityList;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.tools.util.Strings;

public final class OntrainAdapter extends ListItemAdapter<ActivityList> {

    public OntrainAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public ImageView logo;
        public TextView  title;
        public TextView  object;
        public TextView  sponsor;
        public TextView  date;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflation and view lookup happen only for a new row. A recycled row supplies its holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.ontrain_item, parent,false);

            holder.logo = (ImageView) convertView.findViewById(R.id.ontrain_item_logo);
            holder.title = (TextView) convertView.findViewById(R.id.ontrain_item_title);
            holder.object = (TextView) convertView.findViewById(R.id.ontrain_item_object);
            holder.sponsor = (TextView) convertView.findViewById(R.id.ontrain_item_sponsor);
            holder.date = (TextView) convertView.findViewById(R.id.ontrain_item_date);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ActivityList.ActivityItem item = (ActivityList.ActivityItem) getData().getItems().get(position);

        holder.title.setText(item.getName());
        holder.object.setText("培训对象:"+ item.getObject());
        holder.sponsor.setText("主办单位:"+ item.getSponsor());
        // The two dates are joined with a tilde; for example, start A and end B show as 有效期:A~B.
        // String concatenation prints a missing date as the text null.
        holder.date.setText("有效期:"+ item.getStartDate()+"~"+item.getEndDate());

        // The default image is reset on each bind so a recycled row does not show another item's
        // picture.
        holder.logo.setImageResource(AppResources.DrawableIds.defaultImage);

        if (!Strings.isEmpty(item.getPicFile())) {
            // The picture path is put on the view tag right before the load call, which is given
            // no path of its own.
            holder.logo.setTag(item.getPicFile());
            BitmapUtils.loadImage(context, holder.logo);
        }

        convertView.setBackgroundResource(R.drawable.list_item_xml);

        return convertView;
    }
}
