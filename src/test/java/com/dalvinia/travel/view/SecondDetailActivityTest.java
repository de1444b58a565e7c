/*
 * Robolectric tests for the flash-sale detail screen, which is always reached the way a user
 * reaches it. open() sets the stub server's clock, builds the sale list, taps a row and builds
 * SecondDetailActivity from the intent that tap started. The clock value in SecondRoutes decides
 * whether a sale is counting down, running or over. The static session in Utils decides whether
 * buying goes through login first. setUp clears the stub server and the session before each test,
 * and tearDown clears the clock, so no test inherits another's time or login.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.SecondRoutes;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SecondDetailActivityTest {

	/**
	 * The detail screen under test, set by open(); every assertion reads its views.
	 */
	private SecondDetailActivity a;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
		Utils.SESSION = null;
	}

	@After
	public void tearDown() {
		SecondRoutes.clock = null;
	}

	/** Opens the flash sales and taps a row, as a user does, at the server's time given. */
	private void open(int row, String serverTime) {
		// The clock is set before the list is built, so every request made while the list and the
		// detail screen load sees this time.
		SecondRoutes.clock = serverTime;
		SecondBuyActivity sales = Robolectric.buildActivity(SecondBuyActivity.class).setup().get();
		ListView list = sales.findViewById(R.id.second_buy_xlist);
		// Waits until the header-wrapping adapter reports more than two items, because the tests
		// tap rows up to index 2 of the wrapped adapter.
		TestEnv.waitFor(() -> list.getAdapter().getCount() > 2);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list)
				.findViewById(R.id.tourist_select_list).performClick();
		// The detail screen is built from the intent the row's click started, so it receives
		// exactly the extras the list passes.
		a = Robolectric.buildActivity(SecondDetailActivity.class, shadowOf(sales).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads a TextView of the detail screen as a plain string.
	 */
	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSaleAndCountsDownToItsStartFromTheServersTime() {
		// The countdown asserted below, 2 days 1 hour 29 minutes 45 seconds from 08:30:15 on
		// 2029-12-30, puts this sale's start at 10:00:00 on 2030-01-01.
		open(2, "2029-12-30 08:30:15");
		assertEquals("东方明珠门票", text(R.id.second_detail_name));
		assertEquals("80", text(R.id.second_detail_price));
		assertEquals("秒杀商品不退不换。", text(R.id.second_detail_tv2).trim());
		// The message and the last seconds digit fill in after the screen opens, so both are
		// awaited before the digits are read.
		TestEnv.waitFor(() -> text(R.id.second_detail_msg).equals("距离秒杀倒计时:"));
		TestEnv.waitFor(() -> text(R.id.second_detail_second2).length() > 0);
		// The first tick comes a few milliseconds after the start: 45 s or just under.
		String left = text(R.id.second_detail_day1) + text(R.id.second_detail_day2) + " "
				+ text(R.id.second_detail_hour1) + text(R.id.second_detail_hour2) + " " + text(R.id.second_detail_minute1)
				+ text(R.id.second_detail_minute2) + " " + text(R.id.second_detail_second1) + text(R.id.second_detail_second2);
		assertTrue(left, left.matches("02 01 29 4[45]"));
		// Before the start the buy button stays disabled.
		assertFalse(a.findViewById(R.id.second_detail_buy).isEnabled());
	}

	@Test
	public void anEndedSaleOpenedFirstSaysItHasEnded() {
		// These three flags are static, so their values outlive one activity and carry over
		// between tests in the same process. Setting all three to false makes this the first sale
		// the screen opens.
		for (String flag : new String[] { "mNow", "mEnd", "mStart" }) {
			ReflectionHelpers.setStaticField(SecondDetailActivity.class, flag, false);
		}
		// 13:00 on the day this sale starts at 10:00 is already past its end.
		open(2, "2030-01-01 13:00:00");
		TestEnv.waitFor(() -> text(R.id.second_detail_msg).equals("秒杀结束，请关注下一波秒杀!"));
		assertEquals("已结束", text(R.id.second_detail_buy));
		assertFalse(a.findViewById(R.id.second_detail_buy).isEnabled());
	}

	@Test
	public void buyingLoggedOutLogsInFirstThenPutsTheSaleInTheCart() throws Exception {
		// At this early server time the buy button of row 0 becomes enabled, as the wait below
		// requires.
		open(0, "2027-01-01 00:00:00");
		Button buy = a.findViewById(R.id.second_detail_buy);
		TestEnv.waitFor(buy::isEnabled);
		buy.performClick();
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// 2000 is the request code for login. receiveResult below passes back this same intent so
		// the result reaches that request.
		assertEquals(2000, login.requestCode);
		// Clears the login start, so the later peek sees only what the second tap starts.
		shadowOf(a).clearNextStartedActivities();
		// logIn drives a real LoginActivity for user tom; its result code and intent are then
		// handed to the detail screen as Android would deliver them.
		LoginActivity done = logIn("tom", "123456", false);
		shadowOf(a).receiveResult(login.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		buy.performClick();
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Two nested filters pick the cart line of uid 1001, which is tom in the stub data, and
		// product p1001.
		JSONObject line = StubServer.where(StubServer.where(StubServer.table("cart"), "uid", "1001"), "pid", "p1001").getJSONObject(0);
		// Name, price 45 and quantity 1, joined with spaces.
		assertEquals("龙门石窟门票 45 1", line.getString("name") + " " + line.getString("price") + " " + line.getInt("num"));
	}

	@Test
	public void aSoldOutSaleSaysSo() {
		// Logging in first makes the buy tap check stock instead of starting login.
		logIn("tom", "123456", false);
		open(1, "2027-01-01 00:00:00");
		Button buy = a.findViewById(R.id.second_detail_buy);
		TestEnv.waitFor(buy::isEnabled);
		buy.performClick();
		waitForToast("已被抢完，请关注下一波秒杀!");
		// A sold-out sale starts no screen at all.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
