/*
 * Tests for the combo screen, always opened from the first hotel combo through
 * TouristActivityTest's helpers, so its extras are those a real tap passes. pick() opens the
 * detail list a more button starts with request code 20, taps a row and feeds that screen's result
 * back, which updates the combo's item and total. With the session cleared, buy starts login
 * first. After a login result it adds both picked products to user 1001's cart and opens the cart.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A combo: its ticket and room picked on the detail list, then put in the cart (after logging in). */
@RunWith(RobolectricTestRunner.class)
public class TouristRecomandActivityTest {

	private TouristRecomandActivity r;

	@Before
	public void setUp() {
		TestEnv.start();
		// A null session makes the first buy tap start login.
		Utils.SESSION = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("mycity", "洛阳").commit();
		// Builds the spots screen on page 1 and taps hotel combo row 0, then opens the combo with
		// the intent that tap started.
		Intent combo = TouristActivityTest.tapCombo(TouristActivityTest.open(1), R.id.fragment_water_listview, 2, 0);
		r = Robolectric.buildActivity(TouristRecomandActivity.class, combo).setup().get();
	}

	private String text(int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	/** Opens the detail list the button starts, picks a row there and hands the pick back. */
	private void pick(int button, String rowName, int row) {
		r.findViewById(button).performClick();
		IntentForResult started = shadowOf(r).getNextStartedActivityForResult();
		// Both more buttons use request code 20; the same intent is passed back with the result
		// below.
		assertEquals(20, started.requestCode);
		TouristRecomandDetailActivity d = Robolectric.buildActivity(TouristRecomandDetailActivity.class, started.intent).setup().get();
		ListView rows = d.getListView();
		// The list fills after the screen opens, so the wait is for an adapter holding more than
		// row items.
		TestEnv.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > row);
		assertEquals(View.GONE, d.findViewById(R.id.progress).getVisibility());
		View v = rows.getAdapter().getView(row, null, rows);
		assertEquals(rowName, ((TextView) v.findViewById(R.id.pctlist_item_name)).getText().toString());
		// performItemClick calls the list's item listener with this view and position; the detail
		// screen must then finish with its result set.
		rows.performItemClick(v, row, row);
		assertTrue(d.isFinishing());
		shadowOf(r).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	@Test
	public void showsTheComboWithItsTicketAndRoom() {
		assertEquals("洛阳旅游特色套餐推荐", text(R.id.tourist_name));
		assertEquals("白马寺", text(R.id.ticket_name));
		assertEquals("白马寺门票", text(R.id.ticket_info_name));
		assertEquals("牡丹大酒店", text(R.id.tourist_show_name));
		assertEquals("￥215.0元", text(R.id.price));
		assertEquals(View.VISIBLE, r.findViewById(R.id.ticket_info_more).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.tourist_show_more).getVisibility());
	}

	@Test
	public void pickedTicketAndRoomGoToTheCartAfterLoggingIn() throws Exception {
		// The student ticket at 18 takes the total from 215.0 to 198.0, a drop of 17; the room
		// picked next raises it by 140, to 338.0.
		pick(R.id.ticket_info_more, "白马寺学生票", 1);
		assertEquals("￥18", text(R.id.ticket_info_price));
		assertEquals("￥198.0元", text(R.id.price));
		pick(R.id.tourist_show_more, "豪华间", 1);
		assertEquals("市场价￥420", text(R.id.tourist_show_market_price));
		assertEquals("￥338.0元", text(R.id.price));

		r.findViewById(R.id.tourist_buy).performClick();
		IntentForResult login = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Feeds back a login result: code 2014 with uid 1001.
		shadowOf(r).receiveResult(login.intent, 2014, new Intent().putExtra("uid", "1001"));
		// Clears earlier starts, so the wait below sees only what the second buy tap starts.
		shadowOf(r).clearNextStartedActivities();
		r.findViewById(R.id.tourist_buy).performClick();
		TestEnv.waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		synchronized (StubServer.class) {
			// User 1001's cart must hold exactly one line for each pick, ticket p1012 and room
			// p1023.
			JSONArray mine = StubServer.where(StubServer.table("cart"), "uid", "1001");
			assertEquals(1, StubServer.where(mine, "pid", "p1012").length());
			assertEquals(1, StubServer.where(mine, "pid", "p1023").length());
		}
	}

	@Test
	public void aSpotWithoutTicketsShowsAnEmptyListNotTheSpinner() {
		// A detail intent for a spot with no tickets, tag 1; the spinner must hide and the list
		// must stay empty.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), TouristRecomandDetailActivity.class)
				.putExtra("cover", "http://www.tourguide.example/img/none.jpg").putExtra("name", "无票景点")
				.putExtra("id", "none").putExtra("tag", 1);
		TouristRecomandDetailActivity d = Robolectric.buildActivity(TouristRecomandDetailActivity.class, none).setup().get();
		TestEnv.waitFor(() -> d.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(0, d.getListView().getAdapter().getCount());
	}

	@Test
	public void ticketAndProductBlocksOpenTheirPages() {
		// The ticket block opens the spot's line info marked as a combo with iscombo "1"; the
		// product block opens the search detail for product p1021.
		r.findViewById(R.id.tourist_ticket).performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(LineInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("s2", i.getStringExtra("scenicId"));
		assertEquals("1002", i.getStringExtra("tag_id"));
		assertEquals("1", i.getStringExtra("iscombo"));
		r.findViewById(R.id.tourist_info).performClick();
		i = shadowOf(r).getNextStartedActivity();
		assertEquals(SearchDetaileActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("p1021", i.getStringExtra("searchid"));
	}
}
