/*
 * A frame that holds one full-size ImageView. setData stores the shortcut and calls refresh, which
 * tags the image with the url and passes it to BitmapUtils.loadImage. After release, refresh must
 * run again to show the picture.
 */
package com.galvalix.v.view.item;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvalix.AppResources;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.page.Shortcuts;

/**
 * One page of the picture carousel: the shortcut's url is the picture, loaded into a full-size
 * image. Display mode 0 stretches the picture over the page; any other mode fills the page and
 * crops what overflows.
 */
public class MyImagePagerItem extends FrameLayout {
	private ImageView image;
	private Shortcuts.Shortcut data;

	public MyImagePagerItem(Context context) {
		super(context);
		image = new ImageView(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final void setDisplayMode(int mode) {
		image.setScaleType(mode == 0 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
	}

	public final void setData(Shortcuts.Shortcut value) {
		data = value;
		refresh();
	}

	//重新加载图片
	public final void refresh() {
		// Without data or a url, the image keeps whatever it showed before.
		if (data == null || data.getUrl() == null) {
			return;
		}
		// The placeholder is set only while nothing is shown, so reloading a picture that is
		// already shown does not fall back to the placeholder first.
		if (image.getDrawable() == null) {
			image.setImageResource(AppResources.DrawableIds.defaultImage);
		}
		// The url goes into the view's tag because loadImage receives only the context and the
		// view.
		image.setTag(data.getUrl());
		BitmapUtils.loadImage(getContext(), image);
	}

	//释放图片，refresh时再加载
	public final void release() {
		image.setImageDrawable(null);
	}
}
