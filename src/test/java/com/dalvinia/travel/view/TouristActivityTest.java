/*
 * Tests for a city's spots screen, whose pager shows the ticket, water, food and play pages at
 * indexes 0 to 3. setUp stores the chosen city in the "city" preferences, which the screen uses
 * for its title and data. The static helpers are shared with TouristRecomandActivityTest. open
 * builds the screen on a page, rows waits until a list's wrapped adapter holds an exact count, and
 * tapCombo clicks a row and returns the combo intent it started. Tests that swap stub routes
 * restore them in finally through TouristRoutes.register or StubServer.reset, so later tests see
 * the normal data.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.adapter.FramentAdatper;
import com.dalvinia.travel.fragment.TouristFood;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.server.TouristRoutes;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The city's spots screen: its four pages, the combo rows and the city change. */
@RunWith(RobolectricTestRunner.class)
public class TouristActivityTest {

	private TouristActivity a;

	@Before
	public void setUp() {
		TestEnv.start();
		// commit writes synchronously, so the city is stored before any screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("mycity", "洛阳").commit();
	}

	/** Opens the screen as HomeActivity does, on the page of the given id. */
	static TouristActivity open(int id) {
		// The id extra is the pager index shown first.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TouristActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(TouristActivity.class, i).setup().get();
	}

	/** The rows of a page's list, once it shows the given number of them. */
	static ListAdapter rows(TouristActivity a, int listId, int count) {
		ListView list = a.findViewById(listId);
		// The lists carry header or footer views, so only the wrapped adapter's count is compared,
		// which counts the data rows alone.
		TestEnv.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps a combo row and returns the screen it starts. */
	static Intent tapCombo(TouristActivity a, int listId, int count, int row) {
		ListView list = a.findViewById(listId);
		// The click goes to the row's item layout, so that layout's own listener starts the combo
		// screen.
		rows(a, listId, count).getView(row, null, list).findViewById(R.id.layout_tourist_item).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TouristRecomandActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private int color(int tab) {
		return ((TextView) a.findViewById(tab)).getCurrentTextColor();
	}

	@Test
	public void idExtraTitleButtonsAndSwipeChooseThePage() {
		// Page 2 is the food page, so the food tab is the blue one on opening.
		a = open(2);
		ViewPager pager = a.findViewById(R.id.tourist_pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("洛阳景点", ((TextView) a.findViewById(R.id.select_title)).getText().toString());
		TestEnv.waitFor(() -> ((ImageView) a.findViewById(R.id.tourist_cover)).getDrawable() != null);
		int blue = a.getResources().getColor(R.color.little_blue);
		assertEquals(blue, color(R.id.tourist_food));
		// Each tab moves the pager to its page (ticket 0, water 1, food 2, play 3), turns itself
		// little_blue and turns the tab it leaves gray.
		a.findViewById(R.id.tourist_play).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(blue, color(R.id.tourist_play));
		assertEquals(a.getResources().getColor(R.color.gray), color(R.id.tourist_food));
		// Changing the page directly recolours the tabs too, as a swipe would.
		pager.setCurrentItem(1);
		assertEquals(blue, color(R.id.tourist_water));
		a.findViewById(R.id.tourist_ticket).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void hotelComboRowOpensTheComboWithItsRoom() {
		a = open(1);
		// Row 0 of the two hotel combos carries its spot, room and counts; the combo price 215.0
		// is 35 more than the room's 180.
		Intent i = tapCombo(a, R.id.fragment_water_listview, 2, 0);
		assertEquals("s2", i.getStringExtra("searchid"));
		assertEquals("白马寺", i.getStringExtra("scenery_name"));
		assertEquals("牡丹大酒店", i.getStringExtra("room_hotel_name"));
		assertEquals("180", i.getStringExtra("room_price"));
		assertEquals("2", i.getStringExtra("room_num"));
		assertEquals("2", i.getStringExtra("ticket_num"));
		assertEquals("215.0", i.getStringExtra("price"));
	}

	@Test
	public void foodAndPlayComboRowsOpenTheComboWithItsProduct() {
		a = open(2);
		// The food combo's price 258.0 is 90 more than the meal's 168.
		Intent food = tapCombo(a, R.id.fragment_food_listview, 1, 0);
		assertEquals("真不同水席双人餐", food.getStringExtra("info_name"));
		assertEquals("168", food.getStringExtra("info_price"));
		assertEquals("龙门石窟门票", food.getStringExtra("ticket_name"));
		assertEquals("258.0", food.getStringExtra("price"));
		Intent play = tapCombo(a, R.id.fragment_play_listview, 1, 0);
		assertEquals("洛邑古城夜游", play.getStringExtra("info_name"));
		assertEquals("95.0", play.getStringExtra("price"));
	}

	@Test
	public void aRefusalOrAnHtmlPageShowsTheRetryOnTheComboPages() {
		try {
			// Both combo routes refuse, so the water, food and play pages each end on their retry
			// layout.
			StubServer.route("/new/combo/getcombo.html", req -> StubServer.fail("服务器繁忙"));
			StubServer.route("/new/mahang/getcombo.html", req -> StubServer.fail("服务器繁忙"));
			a = open(2);
			for (int id : new int[] {R.id.fragment_water_loading_again_layout, R.id.fragment_food_loading_again_layout, R.id.fragment_play_loading_again_layout}) {
				TestEnv.waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
			}
			// The retry on the food page now gets an HTML page instead of JSON and must show the
			// retry layout again.
			StubServer.route("/new/combo/getcombo.html", req -> "<html><body>502 Bad Gateway</body></html>");
			View food = a.findViewById(R.id.fragment_food_loading_again_layout);
			food.findViewById(R.id.tourist_select_loading_text).performClick();
			TestEnv.waitFor(() -> food.getVisibility() == View.VISIBLE);
		} finally {
			// Restores the normal routes even when an assertion fails.
			TouristRoutes.register();
		}
	}

	@Test
	public void aHotelComboWithoutItsProductShowsTheRetryAndTheRetryAddsNoRowTwice() {
		try {
			// Wraps the normal combo reply but empties the product list of combo 1, which sends
			// the hotel page to its retry layout.
			StubServer.route("/new/mahang/getcombo.html", req -> {
				JSONObject r = (JSONObject) TouristRoutes.combos(req);
				r.getJSONObject("data").getJSONArray("combolist").getJSONObject(1).put("product", new JSONArray());
				return r;
			});
			a = open(1);
			View again = a.findViewById(R.id.fragment_water_loading_again_layout);
			TestEnv.waitFor(() -> again.getVisibility() == View.VISIBLE);
			// With the normal routes back, the retry must reach exactly the two rows.
			TouristRoutes.register();
			again.findViewById(R.id.tourist_select_loading_text).performClick();
			rows(a, R.id.fragment_water_listview, 2);
		} finally {
			TouristRoutes.register();
		}
	}

	@Test
	public void aSecondLoadMoreBeforeTheReplyAddsNoRowTwice() throws Exception {
		// Three copies of combo 2 give the food page four rows in all: three on the first load and
		// one more on load more. The table is changed under the class lock.
		synchronized (StubServer.class) {
			JSONArray combos = StubServer.table("combos");
			for (int i = 0; i < 3; i++) {
				combos.put(new JSONObject(combos.getJSONObject(2).toString()));
			}
		}
		try {
			a = open(2);
			rows(a, R.id.fragment_food_listview, 3);
			TouristFood food = (TouristFood) ((FramentAdatper) ((ViewPager) a.findViewById(R.id.tourist_pager)).getAdapter()).getItem(2);
			// Two load-more calls are made back to back, before any reply arrives.
			TestEnv.pull(() -> {
				food.onLoadMore();
				food.onLoadMore();
			});
			// After the fourth row appears, a third load more finds nothing and toasts. The count
			// must still be four, so the doubled request added no row twice.
			TestEnv.waitFor(() -> TestEnv.rows(a.findViewById(R.id.fragment_food_listview)).getCount() >= 4);
			TestEnv.pull(food::onLoadMore);
			TestEnv.waitFor(() -> "没有其他内容了~".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(4, TestEnv.rows(a.findViewById(R.id.fragment_food_listview)).getCount());
		} finally {
			// reset puts the combos table back to its seed.
			StubServer.reset();
		}
	}

	@Test
	public void aChosenCityReloadsThePagesAndIsKept() {
		a = open(0);
		rows(a, R.id.tourist_select_xlist, 3);
		// The title opens city choice; its result, code 101 with cityname, is fed back below.
		a.findViewById(R.id.tourist_select_title).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseCityActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(a).receiveResult(choose, 101, new Intent().putExtra("cityname", "上海"));
		assertEquals("上海景点", ((TextView) a.findViewById(R.id.select_title)).getText().toString());
		// The ticket page reloads for the new city and shows its single spot.
		assertEquals("东方明珠", ((com.dalvinia.travel.bean.TouristEntity) rows(a, R.id.tourist_select_xlist, 1).getItem(0)).getName());
		// The chosen city is written back to the preferences.
		assertEquals("上海", a.getSharedPreferences("city", Context.MODE_PRIVATE).getString("mycity", ""));
	}

	@Test
	public void shareOffersTheTextAndBackFinishes() {
		a = open(0);
		a.findViewById(R.id.tourist_share).performClick();
		// Share starts a chooser whose wrapped intent carries the doshare text.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.doshare), send.getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.tourist_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
