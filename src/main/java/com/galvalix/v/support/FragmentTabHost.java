package com.galvalix.v.support;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * TabHost whose tabs show fragments. The fragments go into the FrameLayout named by the host's
 * android:inflatedId in the layout.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//初始化
	public void a(Context context, FragmentManager manager) {
		setup(context, manager);
	}

	//添加一个页签，选中时显示clss的一个实例
	public void a(TabSpec tabSpec, Class<?> clss) {
		addTab(tabSpec, clss, null);
	}
}
