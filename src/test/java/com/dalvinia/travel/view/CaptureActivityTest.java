/*
 * Feeds CaptureActivity a built camera frame and checks that the decoded QR text appears in an
 * alert dialog. After camera permission is granted, the test fires the preview surface's callbacks
 * so the activity opens its camera. It then reads that Camera from the private camera field,
 * builds a frame at the preview size and hands it to the preview callback.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void decodesAQrFrameAndShowsItsText() throws Exception {
		TestEnv.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = a.findViewById(R.id.preview_view);
		// Robolectric creates no real surface, so surfaceCreated is called on each registered
		// callback by hand.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		// The Camera is read by reflection to learn its preview size and to deliver the frame to
		// it.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(a);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame: the QR code as the luminance plane, then neutral colour.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Setting every byte to 128 leaves the chroma bytes neutral, and the luminance bytes are
		// overwritten below.
		Arrays.fill(frame, (byte) 128);
		BitMatrix qr = new QRCodeWriter().encode("1001#835201", BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luminance 0 and light ones 255, one byte per pixel in row
				// order.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1001#835201", shadowOf(dialog).getMessage().toString());
	}
}
