/*
 * Tests for HomeActivity's ad carousel, hot-recommendation list, tiles, search box and city
 * change, run against the stub server. start stores the city, builds the screen, then sends the
 * sticky connectivity broadcast. The ads and the recommendations come from two separate requests;
 * when these cross, a screen may show cached data. adsPager and the first loop in the cache test
 * therefore restart the screen up to three times. Tests that edit tables or routes restore them in
 * finally blocks with StubServer.reset, or by restarting the server and registering HomeRoutes
 * again.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.StartApp;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.HomeRoutes;
import com.dalvinia.travel.server.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * The Robolectric application, used for preferences and for the sticky broadcast.
	 */
	private Application app;

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * As MainActivity's home tab starts it, in the city chosen before. The device's sticky connectivity broadcast
	 * reaches the screen's receiver after its start, as on a device (Robolectric would call the receiver inside
	 * registerReceiver, before the screen has read its city).
	 */
	private HomeActivity start(String city) {
		// commit stores the city synchronously, before the screen reads it during setup.
		app.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("mycity", city).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return home;
	}


	@Test
	public void adsCarouselOpensTheTappedAdsAddress() {
		HomeActivity home = start("洛阳");
		ViewPager pager = home.findViewById(R.id.home_pager);
		// Waits until the pager has an adapter and at least one page view, so a child can be
		// tapped. Luoyang has three ads, and the first opens its address in an ACTION_VIEW intent.
		TestEnv.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.tour.example/new/mahang/infots.html?id=p1001", open.getDataString());

		// Jumps to the third ad without animation. The pager's last child is taken as that ad's
		// view; the ad has no address, so tapping it starts nothing.
		pager.setCurrentItem(2, false);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertNull("an ad without address opens nothing", shadowOf(home).getNextStartedActivity());
	}

	/** Starts the screen until its pager has the given number of ads (a crossed request replays the cache: see below). */
	private ViewPager adsPager(int count) {
		// The loop has no exit condition. It returns on the first success and rethrows the failure
		// of the third try.
		for (int tries = 1;; tries++) {
			ViewPager pager = start("洛阳").findViewById(R.id.home_pager);
			try {
				// A crossed request leaves cached ads on the screen, so the count does not match
				// and a new screen is started.
				TestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count);
				return pager;
			} catch (AssertionError crossed) {
				if (tries == 3) {
					throw crossed;
				}
			}
		}
	}

	@Test
	public void freshAdsReplyWithFewerAdsThanTheCachedOnesShrinksThePager() throws Exception {
		// The first load of three ads fills the cache that the later replies are compared with.
		adsPager(3);
		try {
			synchronized (StubServer.class) {
				// With "txt" removed from the second ad, the fresh reply gives a single ad, fewer
				// than the three cached.
				StubServer.table("ads").getJSONObject(1).remove("txt");
			}
			ViewPager cut = adsPager(1);
			// ViewPager clamps item 2 to its one remaining page. Child 0 still opens p1001's
			// address.
			cut.setCurrentItem(2, false);
			cut.getChildAt(0).performClick();
			assertEquals("http://www.tour.example/new/mahang/infots.html?id=p1001",
					shadowOf((HomeActivity) cut.getContext()).getNextStartedActivity().getDataString());
			synchronized (StubServer.class) {
				// An empty ads table leaves the pager with no page views at all.
				StubServer.db.put("ads", new JSONArray());
			}
			assertEquals(0, adsPager(0).getChildCount());
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void hotRecommendationsOfTheCityOpenTheirDetail() {
		HomeActivity home = start("洛阳");
		ListView list = home.findViewById(R.id.home_list);
		TestEnv.waitFor(() -> list.getAdapter() != null);
		// Luoyang's two hot recommendations are listed, and the "more" link is shown. Tapping row
		// 1's image opens p1013's detail with its name and service id.
		assertEquals("[白马寺学生票 18 35, 老君山成人票 100 120]", StartApp.rows(list).toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_more).getVisibility());
		list.getAdapter().getView(1, null, list).findViewById(R.id.home_item_img).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchDetaileActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("p1013 老君山成人票 2013", detail.getStringExtra("searchid") + " " + detail.getStringExtra("searchName") + " "
				+ detail.getStringExtra("searchServid"));
	}

	@Test
	public void freshRecommendationsReplyThatCannotBeReadLeavesTheListInStep() throws Exception {
		ListView first = start("洛阳").findViewById(R.id.home_list);
		TestEnv.waitFor(() -> first.getAdapter() != null);
		try {
			synchronized (StubServer.class) {
				// Without "address", p1013 makes the fresh reply unreadable. The screen hides
				// "more", and after a layout at 480 by 800 the list holds only the first row.
				StubServer.where(StubServer.table("products"), "id", "p1013").getJSONObject(0).remove("address");
			}
			HomeActivity home = start("洛阳");
			TestEnv.waitFor(() -> home.findViewById(R.id.home_more).getVisibility() == View.GONE);
			ListView list = home.findViewById(R.id.home_list);
			list.requestLayout();
			list.layout(0, 0, 480, 800);
			assertEquals("[白马寺学生票 18 35]", StartApp.rows(list).toString());
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void cachedAdsAndRecommendationsShowWhenTheServerFails() throws Exception {
		// The screen's two requests share loopj's HttpContext: when they cross, one may fail on the other's released
		// connection ("Connection has been shut down"). Start again until both replies have come and are cached.
		for (int tries = 1;; tries++) {
			HomeActivity first = start("洛阳");
			ListView firstList = first.findViewById(R.id.home_list);
			ViewPager firstPager = first.findViewById(R.id.home_pager);
			try {
				TestEnv.waitFor(() -> firstList.getAdapter() != null && firstPager.getAdapter() != null);
				break;
			} catch (AssertionError crossed) {
				if (tries == 3) {
					throw crossed;
				}
			}
		}
		// Down, then answering an HTML error page.
		for (boolean down : new boolean[] {true, false}) {
			if (down) {
				StubServer.stop();
			} else {
				StubServer.route("/new/micro/getads.html", req -> "<html><body>502 Bad Gateway</body></html>");
				StubServer.route("/new/micro/hotrecomd.html", req -> "<html><body>502 Bad Gateway</body></html>");
			}
			try {
				// Clears earlier toasts, so the toast waited for below comes from this start.
				ShadowToast.reset();
				HomeActivity home = start("洛阳");
				TestEnv.waitFor(() -> "网络不稳定！".equals(ShadowToast.getTextOfLatestToast()));
				// On either failure the screen shows the unstable-network toast and keeps the
				// cached rows and three ads.
				assertEquals("[白马寺学生票 18 35, 老君山成人票 100 120]", StartApp.rows(home.findViewById(R.id.home_list)).toString());
				assertEquals(3, ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter().getCount());
			} finally {
				// Runs after both passes. The server is started again after the stop, and
				// HomeRoutes is registered again to replace the two error routes.
				StubServer.start();
				HomeRoutes.register();
			}
		}
	}

	@Test
	public void searchBoxOpensSearch() {
		HomeActivity home = start("洛阳");
		home.findViewById(R.id.home_et_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tilesOpenTheirListsWithTheirExtras() {
		HomeActivity home = start("洛阳");
		// Nine views are tapped: eight tiles, then "more". tab8 starts CustomerMadeActivity
		// without extras, and "more" starts the same list as tab1.
		int[] tiles = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.tab6, R.id.tab7, R.id.tab8, R.id.home_more };
		List<String> opened = new ArrayList<String>();
		for (int tile : tiles) {
			home.findViewById(tile).performClick();
			Intent i = shadowOf(home).getNextStartedActivity();
			// Strips the "Bundle[{" and "}]" around the extras, leaving only "key=value".
			opened.add(i.getComponent().getShortClassName() + (i.getExtras() == null ? "" : " " + i.getExtras().toString()
					.replaceAll("Bundle\\[\\{|\\}\\]", "")));
		}
		assertEquals("[.view.TouristActivity id=0, .view.FeatureActivity feature=0, .view.FeatureActivity feature=1, "
				+ ".view.FeatureActivity feature=2, .view.TouristActivity id=1, .view.TouristActivity id=2, "
				+ ".view.TouristActivity id=3, .view.CustomerMadeActivity, .view.TouristActivity id=0]", opened.toString());
	}

	@Test
	public void cityChangedThroughTheCityList() {
		HomeActivity home = start("洛阳");
		ListView list = home.findViewById(R.id.home_list);
		TestEnv.waitFor(() -> list.getAdapter() != null);
		home.findViewById(R.id.home_tv_city).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		// Request code 1 identifies the city pick when the result returns.
		assertEquals(1, pick.requestCode);

		ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class, pick.intent).setup().get();
		ListView cities = chooser.findViewById(R.id.list_view);
		TestEnv.waitFor(() -> cities.getAdapter() != null);
		// Position 3 in the chooser's list is 上海. The chooser's result code and intent are handed
		// back to the home screen as its activity result.
		cities.performItemClick(null, 3, 3);
		shadowOf(home).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		assertEquals("上海", ((TextView) home.findViewById(R.id.home_tv_city)).getText().toString());
		// The list reloads for the new city with its one recommendation, and the city is stored in
		// the "city" preferences.
		TestEnv.waitFor(() -> StartApp.rows(list).toString().equals("[东方明珠门票 160 160]"));
		assertEquals("上海", app.getSharedPreferences("city", Context.MODE_PRIVATE).getString("mycity", ""));
	}
}
