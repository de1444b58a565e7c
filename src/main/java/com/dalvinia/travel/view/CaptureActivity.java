/*
 * Scans QR codes from the camera preview. The camera opens when the surface is created, or again
 * once the camera permission is granted if the surface already exists. It is released when the
 * surface is destroyed. Frames are requested one at a time with a one-shot callback.
 * onPreviewFrame tries to decode each frame. On success it shows the text in a dialog whose OK
 * button asks for the next frame; on failure it asks for another frame at once.
 */
package com.dalvinia.travel.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.util.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：扫一扫。打开相机，用 zxing 从预览帧中识别二维码，识别后提示音并显示内容
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {
	private SurfaceView preview_view;
	private RelativeLayout capture_back;
	private Camera camera;
	private MediaPlayer beep;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
		capture_back = (RelativeLayout) findViewById(R.id.capture_back);
		capture_back.setOnClickListener(this);
		beep = MediaPlayer.create(this, R.raw.beep);
		// Without the permission, surfaceCreated can fail and show its toast;
		// onRequestPermissionsResult then tries again.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If the surface is not valid yet, surfaceCreated will open the camera by itself once the
		// surface exists.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& preview_view.getHolder().getSurface().isValid()) {
			surfaceCreated(preview_view.getHolder());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Utils.showToast("无法打开相机,请检查相机权限", this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Setting camera to null after release stops the dialog's OK button from asking a
			// released camera for frames.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Only the luminance bytes at the front of the preview buffer are read, over the full
		// preview size with no crop.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			if (beep != null) {
				beep.start();
			}
			// No callback is registered while the dialog shows, so scanning pauses until OK is
			// pressed.
			new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(result.getText())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (camera != null) {// 继续扫描
								camera.setOneShotPreviewCallback(CaptureActivity.this);
							}
						}
					}).show();
		} catch (ReaderException e) {
			// No code was found in this frame, so the next frame is requested at once.
			cam.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (beep != null) {
			beep.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
