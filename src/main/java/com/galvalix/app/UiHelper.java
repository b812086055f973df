/*
 * Builds the app's standard dialogs and toasts. The confirm dialogs cannot be dismissed by back or
 * outside taps, so a button is the only way out. The info and photo dialogs share one custom-view
 * builder that sets width, title and a close control.
 */
package com.galvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.zalmetor.study.R;
import com.tools.util.Strings;

/**
 * 界面助手类
 */
public final class UiHelper {
	static public Dialog createConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the only exit is the OK button; its listener may be null to just
		// dismiss.
		builder.setCancelable(false);
		// An empty title or message is left off the dialog rather than shown blank.
		if (!Strings.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (!Strings.isEmpty(message)) {
			builder.setMessage(message);
		}
		builder.setPositiveButton("确定", listener);
		return builder.create();
	}

	static public Dialog createConfirmCancelDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		if (!Strings.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (!Strings.isEmpty(message)) {
			builder.setMessage(message);
		}
		builder.setPositiveButton("确定", listener);
		// A null listener means Cancel only dismisses the dialog.
		builder.setNegativeButton("取消", null);
		return builder.create();
	}

	static public Dialog createExitDialog(final Context context, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Strings.isEmpty(message) ? "您确认要退出吗?" : message);
		// Without a listener, the OK button finishes the context as an Activity, so callers must
		// then pass an Activity. This dialog stays cancelable.
		builder.setPositiveButton("确定", listener != null ? listener : new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
			}
		});
		builder.setNegativeButton("取消", null);
		return builder.create();
	}

	public static void showShortToast(Context context, CharSequence message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// Sits at the bottom, lifted by 50 dp converted to pixels for the device.
		toast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dpToPx(context, 50f));
		toast.show();
	}

	public static void showLongToast(Context context, CharSequence message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dpToPx(context, 50f));
		toast.show();
	}

	/**
	 * A text dialog widthPx wide; the close text dismisses it.
	 */
	public static void showInfoDialog(Context context, String title, String text, int widthPx) {
		Dialog dialog = createViewDialog(context, R.layout.mydialog_info_dialog, title, widthPx);
		((TextView) dialog.findViewById(R.id.mydialog_message)).setText(text);
		dialog.show();
	}

	/**
	 * A photo dialog; the image at url loads into a widthPx x heightPx view.
	 */
	public static void showPhotoDialog(Context context, String title, String url, int widthPx, int heightPx) {
		Dialog dialog = createViewDialog(context, R.layout.mydialog_pic_dialog, title, widthPx);
		ImageView image = (ImageView) dialog.findViewById(R.id.mydialog_pic);
		image.getLayoutParams().height = heightPx;
		// The url goes into the view's tag before BitmapUtils.loadImageSized receives the view.
		// The height comes from heightPx, the width from the dialog.
		image.setTag(url);
		BitmapUtils.loadImageSized(context, image, widthPx, heightPx);
		dialog.show();
	}

	private static Dialog createViewDialog(Context context, int layout, String title, int widthPx) {
		final Dialog dialog = new Dialog(context, R.style.myprogress_dialog);
		dialog.setContentView(layout);
		// Width is fixed to widthPx, and height wraps the content.
		dialog.getWindow().setLayout(widthPx, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) dialog.findViewById(R.id.mydialog_title)).setText(title);
		// The layout must contain the mydialog_title and mydialog_close views; the close control
		// dismisses the dialog captured as final.
		dialog.findViewById(R.id.mydialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
