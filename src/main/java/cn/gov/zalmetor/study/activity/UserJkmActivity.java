/*
 * Shows two upload slots, each filled from the "user_jkm" request with an upload time and a
 * server-held image, and lets the user replace either slot's image with a new photo or a gallery
 * pick. Tapping a slot button stores the slot number in uploadType and opens a bottom popup. The
 * capture choice sets imagePath to a new camera file before launching the camera; the pick choice
 * launches the gallery. onActivityResult decodes the returned image, turns camera photos upright,
 * limits the width to 1080 pixels, rewrites the result as upload.jpg and calls upload(). upload()
 * posts that file with the slot number and reloads the record on success. uploadType and imagePath
 * are saved across recreation so a late result still reaches the right slot.
 */
package cn.gov.zalmetor.study.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gov.zalmetor.study.MainNavConfig;
import cn.gov.zalmetor.study.R;

import com.galvalix.AppResources;
import com.galvalix.net.FileUtils;
import com.galvalix.net.JsonUtils;
import com.galvalix.net.NetworkUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.AppConfig;
import com.galvalix.app.BitmapUtils;
import com.galvalix.app.FileUploader;
import com.galvalix.app.PageLauncher;
import com.galvalix.app.UiHelper;
import com.galvalix.v.view.LoadingDialog;
import com.galvalix.v.view.MyButtonTextView;
import com.galvalix.v.view.MyTitleView;
import com.galvalix.v.view.action.FileActionView;
import com.tools.util.Strings;
import com.tools.util.UrlCodec;

public class UserJkmActivity extends BaseActivity {

	private MyTitleView titleView;
	private MyButtonTextView upload1Button,upload2Button;
	/**
	 * Slot chosen by the last tapped upload button, 1 or 2; it becomes part of the upload URL, so
	 * it must be set before the popup is shown.
	 */
	private int uploadType = 1;

	private TextView title1View,title2View;
	private ImageView image1View,image2View;

	private LoadingDialog progressDialog = new LoadingDialog(this);
	/**
	 * Shared by every loadRecord call, including the reload after a successful upload; its URL and
	 * signed parameters are built once in onCreate from the session id of that moment.
	 */
	private AppConfig.DataLoader requestTask;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The slot and the camera's file are kept when the screen is recreated while the camera
		// or picker is in front.
		if (savedInstanceState != null) {
			uploadType = savedInstanceState.getInt("uploadType", 1);
			imagePath = savedInstanceState.getString("imagePath");
		}
		this.setContentView(R.layout.user_jkm_activity);
		//自定义标题监听
		titleView = (MyTitleView) this.findViewById(R.id.user_jkm_mytitle);
		titleView.setTitle("健康申报");
		titleView.setTitleListener(titleListener);
		titleView.setLeftText("返回");
		titleView.setRightButtonsVisible(false);
		//上传按钮
		upload1Button = (MyButtonTextView) this.findViewById(R.id.user_jkm_upload1);
		upload1Button.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml,
				R.drawable.button_rounddp2_aide_press_xml,R.drawable.button_rounddp2_aide_dark_xml);
		upload1Button.setCheckedListener(uploadClickListener);
		//上传按钮
		upload2Button = (MyButtonTextView) this.findViewById(R.id.user_jkm_upload2);
		upload2Button.setBackgroundDrawables(R.drawable.button_rounddp2_aide_xml,
				R.drawable.button_rounddp2_aide_press_xml,R.drawable.button_rounddp2_aide_dark_xml);
		upload2Button.setCheckedListener(uploadClickListener);
		//上传部分
		title1View = (TextView) this.findViewById(R.id.user_jkm_title1);
		title2View = (TextView) this.findViewById(R.id.user_jkm_title2);
		image1View = (ImageView) this.findViewById(R.id.user_jkm_image1);
		image2View = (ImageView) this.findViewById(R.id.user_jkm_image2);
		//云端加载
		requestTask = new AppConfig.DataLoader(this, MainNavConfig.apiConfig.buildUrl("user_jkm", MainNavConfig.session.getSessionId()));
		requestTask.setRemoteDir(MainNavConfig.apiConfig.buildSignedParam("user_jkm", MainNavConfig.session.getSessionId()));
		//加载数据
		this.loadRecord();
		//拍照/选择照片弹窗
		View popupView = (View) ActivityHelper.getLayoutInflater(this.getApplication()).inflate(R.layout.cameras_popup, null) ;
		//拍照
		popupView.findViewById(R.id.cameras_popup_capture).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				cameraPopup.dismiss();
				// The camera is told to write to this timestamped path, and imagePath keeps it so
				// the request-1011 branch of onActivityResult can read the same file back.
				imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/DCIM/Camera/IMG_"+ com.tools.util.TimeUtils.fileTimeStamp() +".jpg";

				ActivityHelper.takePhoto(UserJkmActivity.this, imagePath);		
			}			
		});
		//选择照片
		popupView.findViewById(R.id.cameras_popup_pick).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				cameraPopup.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						"image/*");
				// onActivityResult treats request code 1012 as the gallery result and reads the
				// chosen image's Uri from the returned Intent.
				ActivityHelper.startIntentForResult(UserJkmActivity.this, intent);		
			}			
		});
		//取消
		MyButtonTextView cancelButton = (MyButtonTextView) popupView.findViewById(R.id.cameras_popup_cancel);
		cancelButton.setBackgroundDrawables(R.drawable.button_round_aide_xml, R.drawable.button_round_aide_press_xml,
				R.drawable.button_round_aide_xml);	
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				cameraPopup.dismiss();	
			}			
		});
		//创建POPUP
		cameraPopup = new PopupWindow(popupView,  
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 	
		cameraPopup.setAnimationStyle(R.style.popwin_anim_up_style);;  	    
		cameraPopup.setFocusable(true);  
		cameraPopup.setOutsideTouchable(true);  
		cameraPopup.setBackgroundDrawable(null); 	
	}


	@Override
	public void onResume() {    	
		super.onResume();
	}


	//自定义标题监听
	private MyTitleView.OnTitleButtonListener titleListener = new MyTitleView.OnTitleButtonListener(){
		@Override
		public void onLeftButtonClick() {
			onBackPressed();
		}	
		@Override
		public void onRightButtonClick() {	      						
		}
	};


	//上传点击监听
	private FileActionView.CheckedChangeListener uploadClickListener = new FileActionView.CheckedChangeListener(){
		@Override
		public void onCheckedChanged(View view, boolean checked) {
			// Only the checked transition opens the popup, and the two branches differ only in the
			// slot number they record.
			if(checked){
				if(view == upload1Button){
					uploadType = 1;
					cameraPopup.showAtLocation(titleView, Gravity.BOTTOM, 0, 0);		
				}
				if(view == upload2Button){
					uploadType = 2;
					cameraPopup.showAtLocation(titleView, Gravity.BOTTOM, 0, 0);		
				}
			}
		}
	};



	private void loadRecord(){
		// Without a network nothing is fetched, and the views keep whatever they showed before.
		if (!NetworkUtils.isConnected(this)) {
			MainNavConfig.appHelper.showNoNetwork(this);
			return;
		}
		requestTask.loadAsync(new AppConfig.DataLoader.Callback(){
			@Override
			public void onResult(com.tools.util.Models.Result result) {
				// Checks run in a fixed order: no response, an unreadable reply, then a server
				// refusal shown with its own code and message; only a successful reply reaches the
				// view update.
				if (!result.isSelected()){
					MainNavConfig.appHelper.showRequestError(UserJkmActivity.this);
					return;
				}				
				MainNavConfig.ApiUrlHolder res = new MainNavConfig.ApiUrlHolder(result);
				if (!res.isOk()){
					MainNavConfig.appHelper.showDataError(UserJkmActivity.this);
					return;
				}
				if (!res.isSuccess()) {
					MainNavConfig.appHelper.showServerMessage(UserJkmActivity.this,res.getCode(),res.getMessage());
					return;
				}
				if(res.isSuccess()){
					String data1 = res.getDataString("jkm1");
					String data2 = res.getDataString("jkm2");
					String date1 = JsonUtils.getString3(data1, "date", "");
					String file1 = JsonUtils.getString3(data1, "file", "");
					String date2 = JsonUtils.getString3(data2, "date", "");
					String file2 = JsonUtils.getString3(data2, "file", "");

					// Both slots are cleared first so a slot missing from the reply shows blank
					// rather than the previous date or image.
					title1View.setText("");
					title2View.setText("");
					image1View.setImageBitmap(null);
					image2View.setImageBitmap(null);
					if(!Strings.isEmpty(date1)) title1View.setText("上传时间:"+date1);
					if(!Strings.isEmpty(date2)) title2View.setText("上传时间:"+date2);
					if(!Strings.isEmpty(file1)){
						// The file value travels in the view's tag, since loadImage receives only
						// the activity and the view.
						image1View.setTag(file1);
						BitmapUtils.loadImage(UserJkmActivity.this, image1View);
					}
					if(!Strings.isEmpty(file2)){
						image2View.setTag(file2);
						BitmapUtils.loadImage(UserJkmActivity.this, image2View);
					}
				}		    
			}
		});
	}


	// 上传图片
	private void upload() {  
		// 访问网络 
		if (!NetworkUtils.isConnected(this)) {
			UiHelper.showShortToast(this, PageLauncher.getString2(this, AppResources.StringIds.networkUnavailable));
			return;
		}
		// imagePath stays null until a capture or pick has set it.
		if(imagePath == null){
			UiHelper.showShortToast(this, "请选择图片!");
			return;
		}

		//提交处理
		progressDialog.showMessage("提交中,请稍候...");

		String url = MainNavConfig.apiConfig.buildUrl(
				"user_jkm_upload", MainNavConfig.session.getSessionId(), uploadType);		
		FileUploader f = new FileUploader(url);
		f.setCallback(new FileUploader.UploadCallback() {
			// Belongs to this one upload's callback and throttles the progress text.
			long lastUpdate = 0 ;    		
			@Override
			public void onStart() {
				progressDialog.showMessage("上传中,请稍候...");				
			}
			@Override
			public void onProgress(int total, int count) {
				//每200毫秒最多更新一次
				if(com.tools.util.TimeUtils.currentMillis()>(lastUpdate+200) ){
					lastUpdate = com.tools.util.TimeUtils.currentMillis();
					// Example: count 512 of total 2048 gives 100*512/2048 = 25, shown as "(25%)";
					// the product is taken before the division, so integer division does not drop
					// the result to 0.
					progressDialog.setMessage("上传中,请稍候...("+ (int)(100*count/total)+"%)");
				}
			}
			@Override
			public void onFinish(boolean success, String result) {
				progressDialog.dismiss();
				if (!success){
					MainNavConfig.appHelper.showRequestError(UserJkmActivity.this);
					return;// 服务器无响应
				}
				// The raw reply is converted with the UTF-8 charset before it is parsed.
				String text = UrlCodec.convertCharset(result, "utf-8");  				
				MainNavConfig.ApiUrlHolder res = new MainNavConfig.ApiUrlHolder(text);
				if (!res.isOk()){
					MainNavConfig.appHelper.showDataError(UserJkmActivity.this);
					return;
				}
				if (!res.isSuccess()) {
					MainNavConfig.appHelper.showServerMessage(UserJkmActivity.this,res.getCode(),res.getMessage());
					return;
				}
				if(res.isSuccess()){
					UiHelper.showLongToast(UserJkmActivity.this, res.getMessage());
					// Reloads the record so the slot shows the new upload time and image.
					loadRecord();
				}		    
			}
		});		
		f.upload(imagePath,"upload");
	}


	/**
	 * Last decoded image; each result branch recycles it before decoding a new one so two full
	 * bitmaps are not held at once.
	 */
	private Bitmap bitmap;
	/**
	 * Holds the camera's output path first, then the processed upload.jpg path that upload()
	 * sends.
	 */
	String imagePath;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("uploadType", uploadType);
		outState.putString("imagePath", imagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results do nothing. Any OK result reaches upload() unless a branch returned
		// early on a decode failure or missing data.
		if (resultCode == Activity.RESULT_OK) {
			// camera
			if (requestCode == 1011) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;			
				}
				System.gc();
				//重置
				bitmap = FileUtils.decodeBitmap(this, imagePath);
				if (bitmap == null)
					bitmap = FileUtils.decodeBitmapSampled(this, imagePath, 2);
				System.gc();// 调用系统回收机制
				if (bitmap == null) {
					UiHelper.showShortToast(this, "获取照片错误!");
					return;
				}	        		
				//旋转
				int imageRotate = FileUtils.getExifRotation(imagePath);
				if (imageRotate > 0) {
					Bitmap map = BitmapUtils.rotateBitmap(bitmap, imageRotate);
					if (map != null) {
						bitmap = map;
						FileUtils.saveBitmap(this, bitmap, imagePath);
					}
				}
				System.gc();
				if (bitmap == null) {
					UiHelper.showShortToast(this, "获取照片错误!");
					return;
				}
				//缩小尺寸,最大宽度1080			
				final int maxWidth = (int)1080;
				if(bitmap.getWidth()>maxWidth){
					bitmap = BitmapUtils.scaleBitmap(bitmap, 
							maxWidth, (int)((maxWidth*1.0f/bitmap.getWidth())*bitmap.getHeight()));
				}
				System.gc();
				if (bitmap == null) {
					UiHelper.showShortToast(this, "获取照片错误!");
					return;
				}
				// Both branches write the final image at quality 100 to the same upload.jpg and
				// point imagePath at it, so each new choice overwrites the last file.
				imagePath = ActivityHelper.getPhotoDir("jpg")+"upload.jpg";
				FileUtils.saveBitmapQuality(this, bitmap, imagePath, 100);
				System.gc();
			}

			// gallery
			if (requestCode == 1012) {
				// A missing Intent or Uri returns before upload(), and imagePath keeps its earlier
				// value.
				if (data==null) return;
				Uri uri = data.getData();
				if (uri == null)
					return;
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;			        		
				}
				System.gc();
				//重置
				bitmap = BitmapUtils.decodeSampledUri(this, uri, 1);
				if (bitmap == null)
					bitmap = BitmapUtils.decodeSampledUri(this, uri, 2);
				System.gc();// 调用系统回收机制
				if (bitmap == null) {
					UiHelper.showShortToast(this, "获取照片错误!");
					return;
				}
				//缩小尺寸,最大宽度1080			
				final int maxWidth = (int)1080;
				if(bitmap.getWidth()>maxWidth){
					bitmap = BitmapUtils.scaleBitmap(bitmap, 
							maxWidth, (int)((maxWidth*1.0f/bitmap.getWidth())*bitmap.getHeight()));
				}
				System.gc();
				if (bitmap == null) {
					UiHelper.showShortToast(this, "获取照片错误!");
					return;
				}
				imagePath = ActivityHelper.getPhotoDir("jpg")+"upload.jpg";
				FileUtils.saveBitmapQuality(this, bitmap, imagePath, 100);
				System.gc();
			}
			//上传图片			
			upload();	    	      
		}  	
	}



	/**
	 * Assigned at the end of onCreate; the listeners reach it only after a click, by which time it
	 * exists.
	 */
	PopupWindow cameraPopup;
}
