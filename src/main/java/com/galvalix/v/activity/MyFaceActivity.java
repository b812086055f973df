/*
 * Lets the user replace an avatar, either by picking a gallery image or by taking a photo. The
 * image is cropped to a 160 by 160 square, previewed, and handed back to the caller. Button taps
 * start one of three activities for result: 1001 for pick, 1002 for camera, 1003 for crop. Picked
 * and captured images both pass through cropImage, and only the crop result updates avatarView.
 * Confirm turns the preview into a bitmap, returns it under the "data" extra and finishes the
 * activity.
 */
package com.galvalix.v.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.galvalix.AppResources;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.TimeUtils;

import java.io.File;

/**
 * 编辑头像的界面实现
 */
public class MyFaceActivity extends BaseActivity {

	//临时文件
	private File tempFile;

	//选择头像
	private MyButtonTextView pickButton;
	//拍摄头像
	private MyButtonTextView captureButton;

	//确定和取消
	private MyButtonTextView confirmButton;
	private MyButtonTextView cancelButton;

	//头像显示视图
	private ImageView avatarView;

	//按钮监听
	private FileActionView.CheckedChangeListener clickListener = new FileActionView.CheckedChangeListener() {
		@Override
		public void onCheckedChanged(View button, boolean checked) {
			// Only a change to the checked state acts; a tap that leaves the button unchecked does
			// nothing.
			if (checked) {
				//从相册选择并裁剪
				if (button == pickButton) {
					// The picker is asked to crop 1:1 to 160 px and return the bitmap inline. Its
					// result still goes through cropImage, which uses the returned Uri.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 160);
					intent.putExtra("outputY", 160);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 1001);
				}

				//拍照
				if (button == captureButton) {
					//新建文件
					tempFile = new File(ActivityHelper.getPhotoDir("temp") + "/IMG_" + TimeUtils.fileTimeStamp() + ".jpg");
					// The temp path is fixed before the camera starts and passed as EXTRA_OUTPUT;
					// the 1002 result handler reopens this same field.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, 1002);
				}

				//确定
				if (button == confirmButton) {
					Intent checkInIntent = new Intent();
					checkInIntent.putExtra("data", BitmapUtils.toBitmap(avatarView.getDrawable()));
					// -1 is the value of RESULT_OK.
					setResult(-1, checkInIntent);
					finish();
				}

				//取消
				if (button == cancelButton) {
					onBackPressed();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//重建后恢复拍照的临时文件
		if (savedInstanceState != null) {
			// Restores the capture path if the activity was recreated while the camera was open.
			// Without it, the 1002 result would have no file to crop.
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		}
		setContentView(AppResources.Layout.faceLayout);

		avatarView = (ImageView) findViewById(AppResources.Id.avatarView);

		pickButton = (MyButtonTextView) findViewById(AppResources.Id.pickButton);
		pickButton.setCheckedListener(clickListener);

		captureButton = (MyButtonTextView) findViewById(AppResources.Id.captureButton);
		captureButton.setCheckedListener(clickListener);

		confirmButton = (MyButtonTextView) findViewById(AppResources.Id.confirmButton);
		confirmButton.setActive(true);
		confirmButton.setCheckedListener(clickListener);

		cancelButton = (MyButtonTextView) findViewById(AppResources.Id.cancelButton);
		cancelButton.setCheckedListener(clickListener);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// File is Serializable, so the capture path can be stored in the bundle and survive
		// recreation.
		outState.putSerializable("tempFile", tempFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code, including the
		// fallthrough to super.
		if (resultCode == RESULT_OK) {
			//选择图片
			if (requestCode == 1001) {
				if (data != null) {
					cropImage(data.getData());
				}
			}
			//摄像头
			else if (requestCode == 1002) {
				cropImage(Uri.fromFile(tempFile));
			} else {
				//裁剪
				if (requestCode == 1003) {
					if (data == null) {
						return;
					} else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap bmp = extras.getParcelable("data");
							avatarView.setImageBitmap(bmp);
							confirmButton.setActive(false);
						}
					}
				}

				//其它
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 裁剪图片
	 */
	private void cropImage(Uri uri) {
		// Uses the system crop action with the same 1:1, 160x160, return-data settings as the pick
		// request, and reports under 1003.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1003);
	}
}
