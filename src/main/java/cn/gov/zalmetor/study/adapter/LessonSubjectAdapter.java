/*
 * Builds list rows for news items, each showing a title, a prefixed publish time, a prefixed
 * summary and a picture. Row views are recycled through a ViewHolder kept on the view tag. The
 * picture starts as the default drawable. When the item names a picture file, that path is put on
 * the image view tag and BitmapUtils.loadImageSized is called with the view's layout size.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.NewsListResponse;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.ui.adapter.ListItemAdapter;
import com.tools.util.Strings;

public final class LessonSubjectAdapter extends ListItemAdapter<NewsListResponse> {

    public LessonSubjectAdapter( Context context){
        super(context);
    }

    public final class ViewHolder {
        public ImageView logo;
        public TextView  title;
        public TextView  date;
        public TextView  caption;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its child views looked up only when there is no view to
        // recycle. Otherwise the tag already holds them.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ActivityHelper.getLayoutInflater(this.context).inflate(R.layout.lesson_subject_item, parent,false);

            holder.logo = (ImageView) convertView.findViewById(R.id.lesson_subject_item_logo);
            holder.title = (TextView) convertView.findViewById(R.id.lesson_subject_item_title);
            holder.date = (TextView) convertView.findViewById(R.id.lesson_subject_item_date);
            holder.caption = (TextView) convertView.findViewById(R.id.lesson_subject_item_caption);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewsListResponse.NewsItem item = (NewsListResponse.NewsItem) getData().getItems().get(position);

        holder.title.setText(item.getTitle());
        holder.date.setText("发布时间:"+ item.getAddTime());
        holder.caption.setText("专题简介:"+ item.getSummary());
        // The default image is set first, so a recycled row never keeps the previous item's
        // picture when this item has none.
        holder.logo.setImageResource(AppResources.DrawableIds.defaultImage);

        if (!Strings.isEmpty(item.getPicFile())) {
            // The picture path is placed on the view tag just before the load call, which is not
            // passed a path of its own.
            holder.logo.setTag(item.getPicFile());
            // The size comes from the layout params, so it is whatever width and height the layout
            // declares. This may be a match or wrap constant rather than a pixel count.
            BitmapUtils.loadImageSized(context, holder.logo,
                    holder.logo.getLayoutParams().width,holder.logo.getLayoutParams().height);
        }

        convertView.setBackgroundResource(R.drawable.list_item_xml);

        return convertView;
    }
}
