/*
 * Runs TouristSelectActivity in Robolectric against the stub server, opened with a "city" extra, a
 * "theme" extra or no extra. The tests check which spots are listed and how paging, theme filters,
 * sorts and a chosen city reload the list. They also check that failures offer a retry. setUp
 * saves 洛阳 as the preferred city, so an intent with no extra lists the Luoyang spots. Row and
 * popup reading use the helpers shared with TouristSelectTest.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.TouristSelectTest.names;
import static com.dalvinia.travel.view.TouristSelectTest.popup;
import static com.dalvinia.travel.view.TouristSelectTest.sortByPriceWhileTheServerIsDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.server.TouristRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The spots of a city or a theme, opened from other screens: the city cover heads the list. */
@RunWith(RobolectricTestRunner.class)
public class TouristSelectActivityTest {

	private TouristSelectActivity a;
	private ListView list;

	@Before
	public void setUp() {
		TestEnv.start();
		// commit() writes at once, so the preference is in place before any activity is built; the
		// tests that open with no extra rely on it being 洛阳.
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("mycity", "洛阳").commit();
	}

	@After
	public void tearDown() throws Exception {
		// The refused-reply test sets this flag and swaps the spot route. Resetting both here
		// keeps a failed run from leaving refusals or a 502 page for the next test.
		TouristRoutes.refused = false;
		TouristRoutes.register();
		StubServer.reset();
	}

	private void open(String key, String value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TouristSelectActivity.class);
		// A null key builds the bare intent, so the screen falls back to the saved city. setup()
		// takes the activity through create, start and resume so that its views can be found at
		// once.
		a = Robolectric.buildActivity(TouristSelectActivity.class, key == null ? i : i.putExtra(key, value)).setup().get();
		list = a.findViewById(R.id.tourist_select_xlist);
	}

	private String title() {
		return ((TextView) a.findViewById(R.id.tourist_select_btn_titles)).getText().toString();
	}

	@Test
	public void cityFromTheWebPageListsItsSpotsUnderTheCover() {
		// The name arrives percent-encoded, as a web link passes it. The title assertion shows
		// that the screen decodes it.
		open("city", "%E4%B8%8A%E6%B5%B7");
		assertEquals("东方明珠", names(list, 1));
		assertEquals("上海景区", title());
		ListAdapter rows = list.getAdapter();
		// Position 1 is the first spot, as names reads it, and the cover is expected inside that
		// row's view.
		assertNotNull(rows.getView(1, null, list).findViewById(R.id.tourist_select_cover));
	}

	@Test
	public void themeFromSearchListsTheSpotsOfThatTheme() {
		open("theme", "浪漫");
		assertEquals("老君山", names(list, 1));
		assertEquals("洛阳景区", title());
	}

	@Test
	public void aThemeFilterAfterTheEndPagesAgain() {
		open(null, null);
		// Luoyang pages as three spots, then four, and a third load adds nothing, so the list is
		// at its end before the filter.
		names(list, 3);
		TestEnv.loadMore(list);
		names(list, 4);
		TestEnv.loadMore(list);
		names(list, 4);
		a.findViewById(R.id.tourist_select_choose).performClick();
		((CheckBox) popup(R.id.feature_sort_wenhua)).setChecked(true);
		((CheckBox) popup(R.id.feature_sort_ziran)).setChecked(true);
		popup(R.id.sort_finish1).performClick();
		// The filter reloads from the first page. The load more that follows must add a row again,
		// so the earlier end state is cleared.
		assertEquals("龙门石窟,白马寺,老君山", names(list, 3));
		TestEnv.loadMore(list);
		assertEquals("龙门石窟,白马寺,老君山,洛阳博物馆", names(list, 4));
	}

	@Test
	public void aChosenCityDropsTheSortAndIsKept() {
		open(null, null);
		names(list, 3);
		a.findViewById(R.id.tourist_select_update).performClick();
		popup(R.id.sort_price).performClick();
		assertEquals("白马寺,洛阳博物馆,龙门石窟", names(list, 3));
		a.findViewById(R.id.tourist_select_btn_title).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseCityActivity.class.getName(), choose.getComponent().getClassName());
		// The chosen city comes back as the "cityname" extra of a result with request code 101.
		shadowOf(a).receiveResult(choose, 101, new Intent().putExtra("cityname", "三亚"));
		assertEquals("天涯海角", names(list, 1));
		assertEquals("三亚景区", title());
		assertEquals("三亚", a.getSharedPreferences("city", Context.MODE_PRIVATE).getString("mycity", ""));
		// A pull refresh after the choice must still load 三亚, not the city used before it.
		TestEnv.pull(a::onRefresh);
		assertEquals("天涯海角", names(list, 1));
	}

	@Test
	public void closingTheSortUnchosenKeepsLoadMoreOnTheList() {
		open(null, null);
		names(list, 3);
		a.findViewById(R.id.tourist_select_update).performClick();
		popup(R.id.sort_finish2).performClick();
		TestEnv.loadMore(list);
		assertEquals("龙门石窟,白马寺,老君山,洛阳博物馆", names(list, 4));
	}

	@Test
	public void aCityChosenAfterTheEndPagesAgain() {
		open("city", "上海");
		names(list, 1);
		TestEnv.loadMore(list);
		names(list, 1);
		a.findViewById(R.id.tourist_select_btn_title).performClick();
		// 上海 ended after one page. Choosing 洛阳 restarts paging: three rows, then a fourth on load
		// more.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 101, new Intent().putExtra("cityname", "洛阳"));
		names(list, 3);
		TestEnv.loadMore(list);
		assertEquals("龙门石窟,白马寺,老君山,洛阳博物馆", names(list, 4));
	}

	@Test
	public void aRefusedOrBrokenReplyOffersRetryWhichLoadsThePageOnce() throws Exception {
		TouristRoutes.refused = true;
		open(null, null);
		View again = a.findViewById(R.id.tourist_select_loading_again_layout);
		TestEnv.waitFor(again::isShown);
		TouristRoutes.refused = false;
		JSONObject spot = StubServer.where(StubServer.table("scenery"), "name", "白马寺").getJSONObject(0);
		// The route now answers, but 白马寺 lacks its videourl, so the reply still counts as broken
		// and the retry stays shown.
		Object video = spot.remove("videourl");
		a.findViewById(R.id.tourist_select_loading_text).performClick();
		TestEnv.waitFor(again::isShown);
		spot.put("videourl", video);
		// With the field restored, the path that serves this activity's spots returns an HTML
		// error page instead of JSON, which is a third failing case.
		StubServer.route("/feature/featurejq.html", req -> "<html><body>502 Bad Gateway</body></html>");
		a.findViewById(R.id.tourist_select_loading_text).performClick();
		TestEnv.waitFor(again::isShown);
		TouristRoutes.register();
		// With the routes registered again the retry succeeds. names waits for exactly three
		// spots, so the page must not have been added twice by the earlier retries.
		a.findViewById(R.id.tourist_select_loading_text).performClick();
		assertEquals("龙门石窟,白马寺,老君山", names(list, 3));
	}

	@Test
	public void retryAfterAFailedSortKeepsTheSort() {
		open(null, null);
		names(list, 3);
		sortByPriceWhileTheServerIsDown(a);
		a.findViewById(R.id.tourist_select_loading_text).performClick();
		assertEquals("白马寺,洛阳博物馆,龙门石窟", names(list, 3));
	}

	@Test
	public void aCityWithoutSpotsSaysSoAndCustomTripAndBackWork() {
		open("city", "北京");
		TestEnv.waitFor(() -> a.findViewById(R.id.tourist_select_loading_noresult_layout).isShown());
		a.findViewById(R.id.tourist_select_more).performClick();
		assertEquals(CustomerMadeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tourist_select_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
