/*
 * Exercises helpers from the util package: ID card validation, time parsing errors, the toast
 * helper and QR code generation. Each test calls a helper directly and checks what it produced,
 * and ZXing's reader decodes the generated QR bitmap back to text.
 */
package com.dalvinia.travel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;

@RunWith(RobolectricTestRunner.class)
public class UtilChecksTest {

	@Test
	public void idCardNumberNeedsEighteenCharactersAndTheRightCheckCode() {
		// The last check character may be an upper- or lower-case X; changing it to 1, or dropping
		// one of the 18 characters, must fail.
		assertTrue(IDCardUtils.IDCardValidate("11010519491231002X"));
		assertTrue(IDCardUtils.IDCardValidate("11010519491231002x"));
		assertFalse(IDCardUtils.IDCardValidate("110105194912310021"));
		assertFalse(IDCardUtils.IDCardValidate("11010519491231002"));
	}

	@Test
	public void malformedTimesFailWithTheirParseError() {
		// Each call gets text in a pattern the helper does not accept, and is expected to throw an
		// IllegalArgumentException that wraps the ParseException instead of returning.
		Runnable[] calls = { () -> Utils.StringTotime("2026/12/01 10:00"), () -> Utils.second_skill_time("10:00"),
				() -> Utils.second_skill("2026-12-01 10:00:00", "soon") };
		for (Runnable call : calls) {
			try {
				call.run();
				// fail throws AssertionError, which the catch below does not take, so a call that
				// returns normally fails the test.
				fail("no error");
			} catch (IllegalArgumentException e) {
				assertTrue(e.getCause() instanceof ParseException);
			}
		}
	}

	@Test
	public void toastIsShownOnTheMainThreadAndLeavesNoThread() {
		// The thread count is compared before and after, so the helper must not leave a thread
		// behind when it shows the toast.
		int threads = Thread.activeCount();
		Utils.showToast("hi", RuntimeEnvironment.getApplication());
		// The toast may be posted to the main looper, so the looper is drained before the latest
		// toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		assertEquals(threads, Thread.activeCount());
	}

	@Test
	public void qrCodeDecodesBackToItsText() throws Exception {
		// A transparent 40x40 bitmap serves as the logo, and the code must still decode with it in
		// place.
		Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Bitmap code = EncodingHandler.createQRCode(logo, "12#ab", 300);
		int w = code.getWidth(), h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		// The ARGB pixels are turned into luminance and binarised so that QRCodeReader can read
		// the text back.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		assertEquals("12#ab", new QRCodeReader().decode(image).getText());
	}
}
