/*
 * Hosts a QR-code scan for sign-in on top of the zxing BaseActivity and asks for the camera
 * permission in onCreate when it is not yet granted. The string passed to a(String) goes back to
 * the caller as the "BarcodeContent" extra with RESULT_OK, and the activity then finishes.
 */
package cn.gov.zalmetor.study.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galvalix.app.ActivityHelper;

public class QrcodeSignActivity extends com.google.zxing.client.BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.b("请扫描二维码进行签到");
		e();
		f();
		
	    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
	            != PackageManager.PERMISSION_GRANTED) {
	        // Request the camera permission from the user.
	        ActivityCompat.requestPermissions(this,
	                new String[]{Manifest.permission.CAMERA},
	                1001);
	    }
	}

	@Override
	protected final void a() {}

	@Override
	protected final void a(String barcodeValue) {
		// setResult is called before finishing, so the caller receives the value when this
		// activity closes.
		Intent result = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("BarcodeContent", barcodeValue);
		result.putExtras(bundle);
		this.setResult(Activity.RESULT_OK, result);
		
		ActivityHelper.finishActivity(this);
	}

}
