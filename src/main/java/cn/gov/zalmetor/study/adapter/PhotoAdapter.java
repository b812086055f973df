/*
 * Binds each SubmitResult item to a single image row, reusing recycled row views through a
 * ViewHolder kept in the view's tag. Every bind resets the image, starts a load only when the item
 * has a value, and tags the image with its position for the shared long-click listener.
 */
package cn.gov.zalmetor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.gov.zalmetor.study.R;
import cn.gov.zalmetor.study.model.SubmitResultList;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.tools.util.Strings;

public final class PhotoAdapter extends com.galvalix.ui.adapter.ListItemAdapter<SubmitResultList> {
  public PhotoAdapter(Context context) {
    super(context);
  }

  public View getView(int i, View view, ViewGroup container) {
    ViewHolder vh = null;

    if (view == null) {
      vh = new ViewHolder();

      view = ActivityHelper.getLayoutInflater(context).inflate(R.layout.teacher_photo_item,
          container, false);

      vh.picView = (ImageView) view.findViewById(R.id.teacher_photo_item_pic);

      view.setTag(vh);
    } else {
      vh = (ViewHolder) view.getTag();
    }

    SubmitResultList.SubmitResult pe = getData().getItems().get(i);

    // Reset first so a recycled row never keeps the previous item's picture, and an item with an
    // empty value shows only the default.
    vh.picView.setImageResource(AppResources.DrawableIds.defaultImage);
    if (!Strings.isEmpty(pe.getValue())) {
      vh.picView.setTag(pe.getValue());
      BitmapUtils.loadImage(context, vh.picView);
    }

    vh.picView.setTag(R.string.tag_first, Integer.valueOf(i));
    vh.picView.setTag(R.string.tag_second, "");
    vh.picView.setOnLongClickListener(longClickListener);

    view.setBackgroundResource(R.drawable.list_item_xml);

    return view;
  }

  public final class ViewHolder {
    public ImageView picView;
  }
}
