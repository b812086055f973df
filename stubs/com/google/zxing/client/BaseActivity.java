// Small working replacement of the scanner screen com.google.zxing.client.BaseActivity (outside code
// that no registry serves), written from its one caller, QrcodeSignActivity, not from the maker's code.
// Short names as the caller uses them: b(String) the prompt under the preview, e() open the camera
// (the preview starts once the surface is there), f() start decoding preview frames, a() called when the
// camera cannot be opened, a(String) handed the first decoded text. Frames come from
// android.hardware.Camera and zxing core decodes them.
package com.google.zxing.client;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

@SuppressWarnings("deprecation")
public abstract class BaseActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceView surfaceView;
	private TextView promptView;
	private Camera camera;
	private int frameWidth;
	private int frameHeight;
	private boolean surfaceReady;
	private boolean cameraWanted;
	private boolean scanning;
	private boolean decoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		promptView = new TextView(this);
		promptView.setTextColor(Color.WHITE);
		promptView.setPadding(0, 0, 0, 48);
		root.addView(promptView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		surfaceView.getHolder().addCallback(this);
	}

	protected void b(String prompt) {
		promptView.setText(prompt);
	}

	protected void e() {
		cameraWanted = true;
		openCamera();
	}

	protected void f() {
		scanning = true;
		requestFrame();
	}

	protected abstract void a();

	protected abstract void a(String text);

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		openCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		closeCamera();
	}

	private void openCamera() {
		if (!cameraWanted || !surfaceReady || camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Size size = camera.getParameters().getPreviewSize();
			frameWidth = size.width;
			frameHeight = size.height;
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();
		} catch (Exception ex) {
			// No camera, no permission yet, or the camera is busy.
			closeCamera();
			a();
			return;
		}
		requestFrame();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestFrame() {
		if (camera != null && scanning && !decoding) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera frameCamera) {
		if (data == null) {
			return;
		}
		decoding = true;
		final int width = frameWidth;
		final int height = frameHeight;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						decoding = false;
						if (text != null && scanning) {
							scanning = false;
							a(text);
						} else {
							requestFrame();
						}
					}
				});
			}
		}).start();
	}

	/** The decoded text of one NV21 preview frame, or null when it shows no code. */
	static String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException ex) {
			return null;
		}
	}
}
