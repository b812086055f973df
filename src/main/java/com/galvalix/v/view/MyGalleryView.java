/*
 * A Gallery that moves exactly one item per fling by sending itself a D-pad key in place of the
 * normal fling momentum. Its click and selection handlers, and its touch handler, act only when
 * the listener field is non-null, and they reach the data through the adapter cast to
 * GalleryAdapter.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.galvalix.ui.adapter.GalleryAdapter;

/**
 * 图片轮播组件
 * 
 */
public class MyGalleryView extends Gallery {
	private GalleryItemListener listener = null;

	public MyGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	public MyGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	private void initListeners() {
		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				if (listener != null) {
					// The call chain reads the shortcut list size from the adapter's source, and
					// the result is not kept.
					getGalleryAdapter().getSource().getShortcuts().size();
				}
			}
		});
		this.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long selectedId) {
				if (listener != null) {
					getGalleryAdapter().getSource().getShortcuts().size();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public interface GalleryItemListener {
	}

	public GalleryAdapter getGalleryAdapter() {
		// Throws ClassCastException if the adapter set on the gallery is not a GalleryAdapter.
		return (GalleryAdapter) super.getAdapter();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		// A finger moving right gives DPAD_LEFT, which steps to the previous item. Moving left
		// gives DPAD_RIGHT, which steps to the next one.
		if (e2.getX() > e1.getX()) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		this.onKeyDown(keyCode, null);
		// Returning true without calling super.onFling skips Gallery's own momentum scroll, so the
		// fling velocity has no effect.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			if (listener != null) {
				// 监听接口没有定义滚动开始的回调
			}
		}
		if (me.getAction() == MotionEvent.ACTION_UP) {
			if (listener != null) {
				// 监听接口没有定义滚动结束的回调
			}
		}
		// Every event reaches Gallery's own handling whatever the listener checks above do.
		return super.onTouchEvent(me);
	}
}
