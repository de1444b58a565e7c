/*
 * Logs in, opens OrderActivity as the user center's order entry does, and walks the paid-order
 * list: a row's fields, its dial, product and QR code actions, how a reused row view changes for
 * the second row, and the end of paging. The test waits for the list view to exist before looking
 * it up and then waits for its two rows. decode reads the QR bitmap shown on the code screen back
 * to text with the ZXing reader.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.TestEnv.rows;
import static com.dalvinia.travel.view.CashCouponActivityTest.fromUserCenter;
import static com.dalvinia.travel.TestEnv.loadMore;
import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.server.StubServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows of OrderActivity's paid orders: phone, QR code, product, paging. */
@RunWith(RobolectricTestRunner.class)
public class PaidOrderRowsTest {

	/**
	 * Copies the bitmap's ARGB pixels row by row (the stride equals the width) into a luminance
	 * source, binarises it and decodes it as a QR code; the drawable must be a BitmapDrawable or
	 * the cast fails.
	 */
	private static String decode(ImageView image) throws Exception {
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void rowsDialShowTheQrCodeOpenTheProductAndPage() throws Exception {
		TestEnv.start();
		StubServer.reset();
		logIn("tom", "123456", false);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, fromUserCenter(R.id.ly_order)).setup().get();
		// The paid list is polled for before use, and then the count is polled until both rows are
		// there.
		TestEnv.waitFor(() -> a.findViewById(R.id.orderpayed_listview) != null);
		XListView list = a.findViewById(R.id.orderpayed_listview);
		TestEnv.waitFor(() -> rows(list).getCount() == 2);
		View row = rows(list).getView(0, null, list);
		assertEquals("龙门石窟门票", ((TextView) row.findViewById(R.id.order_name)).getText().toString());
		assertEquals("835201", ((TextView) row.findViewById(R.id.order_msgcode)).getText().toString());
		row.findViewById(R.id.order_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0379-65981300", dial.getDataString());
		row.findViewById(R.id.order_image).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchDetaileActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("p1001", detail.getStringExtra("searchid"));
		row.findViewById(R.id.order_code).performClick();
		// The code screen is built from the intent the code tap started, so its name and QR image
		// come from this row.
		CodeResultActivity code = Robolectric.buildActivity(CodeResultActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("龙门石窟门票", ((TextView) code.findViewById(R.id.code_name)).getText().toString());
		// The QR text joins the logged-in uid, 1001 for this account in LoginActivityTest, with
		// the row's message code 835201, separated by "#".
		assertEquals("1001#835201", decode(code.findViewById(R.id.code_cover)));
		// Passing row 0's view as convertView makes the adapter reuse it for row 1, which must
		// hide the phone button, so a reused view does not keep row 0's visibility.
		rows(list).getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.order_phone).getVisibility());
		loadMore(list);
		// One load-more is expected to find no further orders and to show the all-shown toast.
		waitForToast("已显示全部数据~");
		a.findViewById(R.id.order_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
