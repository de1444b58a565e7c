/*
 * Tests for the ticket booking screen, built straight from an intent carrying a caller's extras:
 * spot id, policy id and name, and the price 90 as a string. The plus and minus buttons change the
 * quantity and the shown total. The book button checks the name and the phone, then sends an order
 * that lands in the stub server's orders table and finishes the screen.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Booking tickets: quantity and total, the visitor, the order. (The visit date: widget.time.TicketDateTest.) */
@RunWith(RobolectricTestRunner.class)
public class TicketBookTest {

	private TicketBook b;

	@Before
	public void setUp() {
		TestEnv.start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TicketBook.class).putExtra("sid", "s1")
				.putExtra("policyId", "p1001").putExtra("policyName", "龙门石窟门票").putExtra("tcPrice", "90");
		b = Robolectric.buildActivity(TicketBook.class, i).setup().get();
	}

	private String text(int id) {
		return ((TextView) b.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the visitor fields and taps book; the field with the password id holds the phone
	 * number.
	 */
	private void visitor(String name, String phone) {
		((EditText) b.findViewById(R.id.ticket_book_username)).setText(name);
		((EditText) b.findViewById(R.id.ticket_book_password)).setText(phone);
		b.findViewById(R.id.ticket_btn_book).performClick();
	}

	@Test
	public void totalFollowsTheQuantityAndTheOrderIsKept() throws Exception {
		assertEquals("龙门石窟门票", text(R.id.ticket_book_name));
		assertEquals("￥90.0", text(R.id.ticket_book_price));
		// Two taps on plus take the quantity from 1 to 3, so the total is 3 × 90 = 270.0; one
		// minus brings it to 2 and 180.0.
		b.findViewById(R.id.ticket_book_plus).performClick();
		b.findViewById(R.id.ticket_book_plus).performClick();
		assertEquals("3", text(R.id.ticket_book_et_num));
		assertEquals("￥270.0", text(R.id.ticket_book_price));
		b.findViewById(R.id.ticket_book_minus).performClick();
		assertEquals("￥180.0", text(R.id.ticket_book_price));
		// The shown date is read before booking so the order's stime can be compared with it.
		String date = text(R.id.ticket_book_tv_selecttime);
		visitor("张三", "13800138000");
		// The screen finishes once the order has been placed.
		TestEnv.waitFor(b::isFinishing);
		// The table is read while holding the StubServer class lock, so the read cannot interleave
		// with other code holding that lock.
		synchronized (StubServer.class) {
			JSONArray orders = StubServer.table("orders");
			// The newest order is the last one in the table.
			JSONObject o = orders.getJSONObject(orders.length() - 1);
			assertEquals("p1001", o.getString("mongoid"));
			assertEquals("1001", o.getString("uid"));
			assertEquals("2", o.getString("nums"));
			assertEquals("180.0", o.getString("money"));
			assertEquals(date, o.getString("stime"));
		}
	}

	@Test
	public void aSecondTapWhileBookingPlacesNoSecondOrder() throws Exception {
		// Counting the existing orders first makes the final check independent of the seed data.
		int before = StubServer.table("orders").length();
		visitor("张三", "13800138000");
		View book = b.findViewById(R.id.ticket_btn_book);
		if (book.isEnabled()) { // a tap: a disabled button takes none
			book.performClick();
		}
		TestEnv.waitFor(b::isFinishing);
		// Waits another half second so a second request, if one went out, has time to land before
		// the orders are counted.
		Thread.sleep(500);
		assertEquals(before + 1, StubServer.table("orders").length());
	}

	@Test
	public void aMissingNameOrAWrongPhoneIsRefusedHere() {
		// An empty name is refused first and a seven-digit phone next; neither refusal finishes
		// the screen.
		visitor("", "13800138000");
		TestEnv.waitFor(() -> "名字不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		visitor("张三", "1380013");
		TestEnv.waitFor(() -> "电话号码输入有误,请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.isFinishing());
	}
}
