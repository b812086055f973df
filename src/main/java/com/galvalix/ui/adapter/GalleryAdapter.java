/*
 * Feeds a Gallery with one ImageView per shortcut from the assigned Shortcuts source. Every
 * adapter position is folded back onto the list by modulo, so a count of Integer.MAX_VALUE lets
 * the strip wrap around. getView reuses rows through a ViewHolder stored in the view's tag, passes
 * each image's URL to BitmapUtils for loading and sizes the view by imageMode. setSource must be
 * called before the Gallery asks for counts or views.
 */
package com.galvalix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.page.Shortcuts;
import com.tools.util.Strings;

/**
 * 图片 Gallery 适配器
 **/
public final class GalleryAdapter extends BaseAdapter {

	private Shortcuts source;
	private Context context;
	private int loopMode;
	private int imageMode;

	public GalleryAdapter(Context context) {
		super();
		this.context = context;
	}

	public final int getCount() {
		// When loopMode is 0 the count is effectively unbounded, so positions larger than the list
		// arrive here and the modulo in the other methods maps them back.
		return loopMode == 0 ? Integer.MAX_VALUE : source.getShortcuts().size();
	}

	public final Object getItem(int position) {
		return source.getShortcuts().get(position % source.getShortcuts().size());
	}

	public final long getItemId(int position) {
		return position % source.getShortcuts().size();
	}

	public final View getView(int position, View view, ViewGroup parent) {

		// Example: with 3 shortcuts, position 7 gives index 1.
		final int index = position % source.getShortcuts().size();

		ViewHolder holder = null;

		if (view == null) {

			holder = new ViewHolder();

			View row = ActivityHelper.getLayoutInflater(context).inflate(AppResources.Layout.galleryItem,
					null);

			// The inflated layout's root is itself the ImageView, so it is cast directly rather
			// than looked up.
			holder.image = (ImageView) row;

			row.setTag(holder);

			view = row;
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Shortcuts.Shortcut space = source.getShortcuts().get(index);

		if (!Strings.isEmpty(space.getUrl())) {
			holder.image.setTag(space.getUrl());
			BitmapUtils.loadImage(context, holder.image);
		}

		// imageMode 0 stretches the picture to fill the cell both ways; any other value fills the
		// width, wraps the height and centres the image unscaled.
		if (imageMode == 0) {
			holder.image.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			holder.image.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.WRAP_CONTENT));
			holder.image.setScaleType(ImageView.ScaleType.CENTER);
		}

		return view;
	}

	public final Shortcuts getSource() {
		return source;
	}

	public final void setSource(Shortcuts value) {
		source = value;
	}

	public final class ViewHolder {

		public ImageView image;
	}
}
