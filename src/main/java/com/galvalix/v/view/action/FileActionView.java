/*
 * Holds listener interfaces for button-like views. The private constructor stops the holder from
 * being instantiated, and only CheckedChangeListener declares a method.
 */
package com.galvalix.v.view.action;

import android.view.View;

/**
 * 按钮类组件的回调接口
 */
public final class FileActionView {

	private FileActionView() {
	}

	//点击后的选中状态（传入点击后应有的状态）
	public interface CheckedChangeListener {
		void onCheckedChanged(View v, boolean checked);
	}

	//倒计时监听
	public interface CountdownListener {
	}

	//触摸回调
	public interface TouchCallback {
	}
}
