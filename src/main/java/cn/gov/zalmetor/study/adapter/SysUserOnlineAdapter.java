/*
 * Renders each active user of an ActiveUserList as a row with mobile, name and the getLastDt()
 * text. Row views are recycled through a ViewHolder kept on the view tag.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.ActiveUserList;

import com.galvalix.app.ActivityHelper;
import com.galvalix.ui.adapter.ListItemAdapter;

public final class SysUserOnlineAdapter extends ListItemAdapter<ActiveUserList> {

    public SysUserOnlineAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public TextView  mobile;
        public TextView  name;
        public TextView  lastDt;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated and its three text views found only when there is no view to recycle.
        // Otherwise the holder comes from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.sys_user_online_item, parent,false);

            holder.mobile = (TextView) convertView.findViewById(R.id.sys_user_online_item_mobile);
            holder.name = (TextView) convertView.findViewById(R.id.sys_user_online_item_name);
            holder.lastDt = (TextView) convertView.findViewById(R.id.sys_user_online_item_lastdt);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item list is read directly as ActiveUser, with no cast, at a position that must be
        // below the item count.
        final ActiveUserList.ActiveUser item = getData().getItems().get(position);

        holder.mobile.setText(item.getMobile());
        holder.name.setText(item.getName());
        holder.lastDt.setText(item.getLastDt());

        // The background is set on every bind, so recycled and new rows match.
        convertView.setBackgroundResource(R.drawable.list_item_xml);

        return convertView;
    }
}
