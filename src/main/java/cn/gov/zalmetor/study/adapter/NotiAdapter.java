/*
 * Renders each link item of a LinkListResponse as a row with its title and publish date. Row views
 * are recycled through a ViewHolder kept on the view tag.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.LinkListResponse;

import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class NotiAdapter extends ListItemAdapter<LinkListResponse> {

    public NotiAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public TextView  title;
        public TextView  date;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its text views looked up only when there is nothing to
        // recycle. Otherwise they are read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.noti_item, parent,false);

            holder.title = (TextView) convertView.findViewById(R.id.noti_item_title);
            holder.date = (TextView) convertView.findViewById(R.id.noti_item_date);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are looked up by list position, which must be below the item count.
        final LinkListResponse.LinkItem item = (LinkListResponse.LinkItem) getData().getItems().get(position);

        holder.title.setText(item.getTitle());
        holder.date.setText(item.getPubDate());

        // The background drawable is applied again on every bind, including recycled rows.
        convertView.setBackgroundResource(R.drawable.list_item_xml);

        return convertView;
    }
}
