/*
 * Tests for swipe-to-delete on InSuranceInfoActivity's list, run with tom logged in: a swipe
 * reveals the delete button of a single person, and two quick deletes in a row remove both people.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.CashCouponActivityTest.fromUserCenter;
import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** InSuranceInfoActivity's list: a swipe on a row shows its delete button, which deletes the person. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceDeleteTest {

	@Test
	public void swipeShowsDeleteWhichRemovesThePerson() throws Exception {
		TestEnv.start();
		StubServer.reset();
		logIn("tom", "123456", false);
		// Builds the screen from the intent that fromUserCenter returns for the ly_insurance
		// entry.
		InSuranceInfoActivity a = Robolectric.buildActivity(InSuranceInfoActivity.class, fromUserCenter(R.id.ly_insurance)).setup().get();
		ListView list = a.findViewById(R.id.insuranceinfo_list);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		View del = row.findViewById(R.id.del);
		assertEquals(View.GONE, del.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A leftward swipe at y 10: down at x 200, move to 120, up at 40, over 100 ms. Before it
		// the delete button is hidden; after it the button shows.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 10, 0));
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 0);
		// The person is gone from both the list and the server's "insured" table.
		assertEquals(0, StubServer.table("insured").length());
	}

	@Test
	public void twoQuickDeletesRemoveBothPersons() throws Exception {
		TestEnv.start();
		StubServer.reset();
		synchronized (StubServer.class) {
			// Adds a second person for uid 1001, with safetyid 2, so the list starts with two
			// rows.
			StubServer.table("insured").put(new JSONObject().put("safetyid", 2).put("uid", 1001).put("name", "李四").put("sex", 0)
					.put("code", "110105194912310021").put("tel", "13900139000"));
		}
		logIn("tom", "123456", false);
		InSuranceInfoActivity a = Robolectric.buildActivity(InSuranceInfoActivity.class, fromUserCenter(R.id.ly_insurance)).setup().get();
		ListView list = a.findViewById(R.id.insuranceinfo_list);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
		// The second row's view is taken before the first delete, as the user would tap it on the
		// screen still showing both.
		View second = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.del).performClick();
		// Polls until the server has removed the first person, so the second tap lands while the
		// first reply is being handled.
		while (StubServer.table("insured").length() == 2) {
			Thread.sleep(20);
		}
		Thread.sleep(300); // the first reply waits on the main thread as the second delete is tapped
		second.findViewById(R.id.del).performClick();
		// Both deletes must go through, leaving an empty list.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 0);
	}
}
