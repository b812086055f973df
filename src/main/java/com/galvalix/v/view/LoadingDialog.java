/*
 * Shows a full-screen loading dialog that is built on the first show call and reused until dismiss
 * discards it. show picks one of four theme and layout pairs from the style argument, stretches
 * the window to the screen size and looks up the progress and message views. It then shows the
 * dialog and passes the message to setMessage. After dismiss, the next show builds a new dialog,
 * so a different style can take effect.
 */
package com.galvalix.v.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;

/** 
 * 加载提示对话框
 */
public final class LoadingDialog {
	private TextView messageView;
	private ProgressBar progressBar;
	private int progressSize, textSize;
	private Context context;
	private Dialog dialog;
	private boolean cancelable;
	
	/**
	 * 构造
	 * @param context Context
	 */
	public LoadingDialog(Context context) {
		this(context, false);
	}
	
	/**
	 * @param context Context
	 * @param cancelable true则按返回键时会调用cancel()方法,false则不调用
	 */
	public LoadingDialog(Context context, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
	}
	
	/**
	 * 显示加载提示
	 * @param style 样式, 0到3, 其他值按0处理
	 * @param message 说明
	 */
	public final void show(int style, String message) {
		if (this.context == null) {
			return;
		}
		// The style only matters while the dialog is being built: after show(0, ...), a later
		// showMessage call (style 1) keeps the light layout A until dismiss.
		if (this.dialog == null) {
			// Any value outside 0 to 3 falls back to 0, so show(7, "x") uses the light theme with
			// layout A.
			if (style != 0 && style != 1 && style != 2 && style != 3) {
				style = 0;
			}
			
			if (style == 0) {
				this.dialog = new Dialog(this.context, AppResources.Style.DIALOG_LIGHT);
				this.dialog.setContentView(AppResources.Layout.LOADING_DIALOG_A);
			} else if (style == 1) {
				this.dialog = new Dialog(this.context, AppResources.Style.DIALOG_DARK);
				this.dialog.setContentView(AppResources.Layout.LOADING_DIALOG_B);
			} else if (style == 2) {
				this.dialog = new Dialog(this.context, AppResources.Style.DIALOG_LIGHT);
				this.dialog.setContentView(AppResources.Layout.LOADING_DIALOG_C);
			} else if (style == 3) {
				this.dialog = new Dialog(this.context, AppResources.Style.DIALOG_DARK);
				this.dialog.setContentView(AppResources.Layout.LOADING_DIALOG_D);
			}
			
			// The context must be an Activity, or this cast throws ClassCastException.
			DisplayMetrics metrics = ActivityHelper.getScreenMetrics((Activity)this.context);
			WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
			// Setting the width and height to the screen's pixel size makes the dialog window
			// cover the whole screen.
			lp.width = metrics.widthPixels;
			lp.height = metrics.heightPixels;
			this.dialog.getWindow().setAttributes(lp);
			this.dialog.onWindowAttributesChanged(lp);
			
			this.dialog.setCancelable(this.cancelable);
			this.progressBar = (ProgressBar)this.dialog.findViewById(AppResources.Id.PROGRESS_BAR);
			this.messageView = (TextView)this.dialog.findViewById(AppResources.Id.MESSAGE);
			if (this.progressSize > 0) {
				this.progressBar.getLayoutParams().width = this.progressSize;
				this.progressBar.getLayoutParams().height = this.progressSize;
			}
			if (this.textSize > 0) {
				this.messageView.setTextSize(this.textSize);
			}
		}
		
		// This check lets repeated show calls only update the message instead of showing the
		// dialog again.
		if (this.dialog.isShowing() == false) {
			this.dialog.show();
		}
		
		this.setMessage(message);
	}
	
	/**
	 * 显示提示对话框
	 * @param message 说明
	 */
	public final void showMessage(String message) {
		this.show(1, message);
	}
	
	/**
	 * 设置说明
	 * @param message 说明
	 */
	public final void setMessage(String message) {
		// A null or empty message keeps the previous text and visibility.
		if (this.dialog != null && this.messageView != null && message != null && !"".equals(message)) {
            this.messageView.setText(message);
            this.messageView.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * 隐藏加载提示
	 */
	public final void dismiss() {
		// Calling this before show does nothing, and clearing the dialog reference makes the next
		// show rebuild it.
		if (this.dialog != null) {
			this.dialog.hide();
			this.dialog.cancel();
			this.dialog = null;
			this.messageView = null;
		}
	}
	
}
