/*
 * Lists each shortcut of the assigned Shortcuts as a zoomable image row, one row per shortcut with
 * no wrap-around. getView inflates the zoomImageItem layout once per recycled view and keeps its
 * MyZoomImageView in a ViewHolder tag. It then shows the default drawable and asks BitmapUtils to
 * load the shortcut's URL. setSource must be called before the list queries the adapter.
 */
package com.galvalix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.page.Shortcuts;
import com.galvalix.v.view.MyZoomImageView;

public final class ZoomImageAdapter extends BaseAdapter {

    private Shortcuts source;
    private Context context;

    public ZoomImageAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final int getCount() {
        return source.getShortcuts().size();
    }

    @Override
    public final Object getItem(int position) {
        return source.getShortcuts().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;

        if (view == null) {

            holder = new ViewHolder();

            view = ActivityHelper.getLayoutInflater(context).inflate(AppResources.Layout.zoomImageItem, null);
            holder.image = (MyZoomImageView) view.findViewById(AppResources.Id.zoomImage);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        final Shortcuts.Shortcut space = source.getShortcuts().get(position);
        // The placeholder is set first so a recycled row does not keep showing the previous
        // shortcut's picture while the new one loads. When the URL is null, the placeholder stays.
        holder.image.setImageResource(AppResources.DrawableIds.defaultImage);
        if (space.getUrl() != null) {
            holder.image.setTag(space.getUrl());
            BitmapUtils.loadImage(context, holder.image);
        }

        return view;
    }

    public final void setSource(Shortcuts value) {
        source = value;
    }

    public final class ViewHolder {

        public MyZoomImageView image;

    }
}
