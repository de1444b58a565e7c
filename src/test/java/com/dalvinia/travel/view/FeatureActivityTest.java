/*
 * Tests for FeatureActivity, which pages through four lists with a ViewPager: stay, food, play and
 * shopping. The "feature" extra, 0 to 3, picks the first page, and the lists come from the stub
 * server's feature routes. open builds the screen from its extras. rows unwraps each XListView's
 * adapter so that only data rows are counted, and waitForRows polls until a list is visible with a
 * given count. Some tests set FeatureRoutes.dropped, replace a route or edit product rows;
 * tearDown undoes all three so later tests get normal replies.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.server.FeatureRoutes;
import com.dalvinia.travel.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A city's featured places: stay, food, play and shopping pages, paged lists, their states and the city cover. */
@RunWith(RobolectricTestRunner.class)
public class FeatureActivityTest {

	/**
	 * Set by each test through open.
	 */
	private FeatureActivity a;

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@After
	public void tearDown() throws Exception {
		// The flag is cleared first. The feature routes are then registered again, putting back a
		// route a test replaced, such as the HTML error page. Finally StubServer.reset runs for
		// the tables a test edited.
		FeatureRoutes.dropped = false;
		FeatureRoutes.register();
		StubServer.reset();
	}

	/** Opens the screen as the city page does: the page by its "feature" extra, and the city. */
	static FeatureActivity open(String feature, String city) {
		// static and package-visible, so other tests in this package can open the screen the same
		// way.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FeatureActivity.class);
		return Robolectric.buildActivity(FeatureActivity.class, i.putExtra("feature", feature).putExtra("city", city))
				.setup().get();
	}

	private ListAdapter rows(int list) {
		// XListView wraps its data adapter in a HeaderViewListAdapter together with its header and
		// footer views. The wrapped adapter counts data rows only, leaving out the load-more
		// footer.
		return ((HeaderViewListAdapter) ((XListView) a.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	private void waitForRows(int list, int count) {
		// A list must also be visible, not just hold the count, before the wait ends.
		TestEnv.waitFor(() -> a.findViewById(list).getVisibility() == View.VISIBLE && rows(list).getCount() == count);
	}

	private int page() {
		return ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
	}

	private int colour(int tab) {
		return ((TextView) a.findViewById(tab)).getCurrentTextColor();
	}

	@Test
	public void opensOnThePageOfItsExtraAndTitleButtonsSwitchPages() {
		// Extra "1" opens the food page. The title is the city followed by a fixed suffix, the
		// current tab is little_blue and the other tabs are gray.
		a = open("1", "洛阳");
		assertEquals(1, page());
		assertEquals("洛阳特色服务", ((TextView) a.findViewById(R.id.feature_titles)).getText().toString());
		int blue = a.getResources().getColor(R.color.little_blue);
		assertEquals(blue, colour(R.id.feature_food));
		a.findViewById(R.id.feature_play).performClick();
		assertEquals(2, page());
		assertEquals(blue, colour(R.id.feature_play));
		assertEquals(a.getResources().getColor(R.color.gray), colour(R.id.feature_food));
		// Both the play and the stay lists load, with two rows each for this city.
		waitForRows(R.id.feature_paly_listview, 2);
		waitForRows(R.id.feature_stay_listview, 2);
	}

	@Test
	public void shoppingIsTheFourthPage() {
		a = open("3", "洛阳");
		assertEquals(3, page());
		waitForRows(R.id.feature_create_listview, 2);
		assertEquals(a.getResources().getColor(R.color.gray), colour(R.id.feature_stay));
	}

	@Test
	public void listIsPagedWithLoadMoreAndRowsOpenTheirDetail() {
		a = open("1", "洛阳");
		// The first load of the food list gives 4 rows. One footer click loads another page,
		// making 5, and a second click finds nothing more: it shows a toast and leaves 5 rows.
		waitForRows(R.id.feature_food_listview, 4);
		ListAdapter all = ((XListView) a.findViewById(R.id.feature_food_listview)).getAdapter();
		// The footer is the last view of the full wrapped adapter, after all data rows.
		View footer = all.getView(all.getCount() - 1, null, null);
		footer.performClick();
		// Runs main-looper tasks posted with a delay of up to 500 ms before waiting for the reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitForRows(R.id.feature_food_listview, 5);
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestEnv.waitFor(() -> "没有其他内容了~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, rows(R.id.feature_food_listview).getCount());

		View row = rows(R.id.feature_food_listview).getView(0, null, null);
		// Row 0 is product f1003. Its mark and its price, prefixed with ￥, are shown, and its
		// click passes id, name and service id as extras to SearchDetaileActivity.
		assertEquals("餐饮", ((TextView) row.findViewById(R.id.feature_mark)).getText().toString());
		assertEquals("￥88", ((TextView) row.findViewById(R.id.feature_price)).getText().toString());
		row.findViewById(R.id.layout_feature_item).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchDetaileActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("f1003", detail.getStringExtra("searchid"));
		assertEquals("老城水席园", detail.getStringExtra("searchName"));
		assertEquals("3003", detail.getStringExtra("searchServid"));
	}

	@Test
	public void showsTheCityCover() {
		a = open("0", "洛阳");
		// The cover ImageView gets a drawable only once the cover reply has loaded.
		TestEnv.waitFor(() -> ((ImageView) a.findViewById(R.id.feature_areacover)).getDrawable() != null);
	}

	@Test
	public void aCityWithoutPlacesOrCoverShowsNoResult() {
		// This city has no places and no cover, so the stay page shows its no-result layout and
		// the missing cover shows a toast.
		a = open("0", "拉萨");
		TestEnv.waitFor(() -> a.findViewById(R.id.feature_stay_loading_noresult_layout).getVisibility() == View.VISIBLE);
		TestEnv.waitFor(() -> "暂无该城市的封面".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aBrokenReplyOffersRetryWhichLoadsTheList() {
		// While dropped is true the feature route gives a broken reply, and the stay page shows
		// its retry layout. The flag is cleared before the click so the retry succeeds; the retry
		// layout then hides and the list fills.
		FeatureRoutes.dropped = true;
		a = open("0", "洛阳");
		View again = a.findViewById(R.id.feature_stay_loading_again_layout);
		TestEnv.waitFor(() -> again.getVisibility() == View.VISIBLE);
		FeatureRoutes.dropped = false;
		again.findViewById(R.id.tourist_select_loading_text).performClick();
		waitForRows(R.id.feature_stay_listview, 2);
		assertEquals(View.GONE, again.getVisibility());
	}

	@Test
	public void anHtmlErrorPageOffersRetryOnEveryPage() {
		// Every list request gets an HTML page instead of JSON. The pager is also moved to the
		// fourth page, so the loop can check the retry layout on each of the four pages.
		StubServer.route("/new/mahang/featureslist.html", req -> "<html><body>502 Bad Gateway</body></html>");
		a = open("1", "洛阳");
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
		for (int id : new int[] {R.id.feature_stay_loading_again_layout, R.id.feature_food_loading_again_layout,
				R.id.feature_paly_loading_again_layout, R.id.feature_create_loading_again_layout}) {
			TestEnv.waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void aPlaceLackingAFieldOffersRetryWhichLoadsThePageOnce() throws Exception {
		// Removes "address" from the second food product and the second play product, so those two
		// pages fail to read their replies and offer a retry. After the field is put back, each
		// retry gives the full first page: 4 food rows and 2 play rows.
		JSONObject food = StubServer.where(StubServer.table("products"), "type", "tscy").getJSONObject(1);
		JSONObject play = StubServer.where(StubServer.table("products"), "type", "tsyl").getJSONObject(1);
		Object address = food.remove("address");
		play.remove("address");
		a = open("1", "洛阳");
		View foodAgain = a.findViewById(R.id.feature_food_loading_again_layout);
		View playAgain = a.findViewById(R.id.feature_paly_loading_again_layout);
		TestEnv.waitFor(() -> foodAgain.getVisibility() == View.VISIBLE && playAgain.getVisibility() == View.VISIBLE);
		food.put("address", address);
		play.put("address", address);
		foodAgain.findViewById(R.id.tourist_select_loading_text).performClick();
		playAgain.findViewById(R.id.tourist_select_loading_text).performClick();
		waitForRows(R.id.feature_food_listview, 4);
		waitForRows(R.id.feature_paly_listview, 2);
	}

	@Test
	public void theTitleChoosesAnotherCityAndReloadsThePages() {
		a = open("2", "洛阳");
		// The location title starts ChooseCityActivity. A result with code 101 and "cityname" set
		// to 上海 renames the title and stores the city as "mycity" in the "city" preferences. It
		// also returns to page 0 and reloads, which gives the one Shanghai stay row.
		a.findViewById(R.id.feature_location).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseCityActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(a).receiveResult(choose, 101, new Intent().putExtra("cityname", "上海"));
		assertEquals("上海特色服务", ((TextView) a.findViewById(R.id.feature_titles)).getText().toString());
		assertEquals("上海", a.getSharedPreferences("city", Context.MODE_PRIVATE).getString("mycity", ""));
		assertEquals(0, page());
		waitForRows(R.id.feature_stay_listview, 1);
		assertEquals("外滩茂悦酒店", ((TextView) rows(R.id.feature_stay_listview).getView(0, null, null)
				.findViewById(R.id.feature_name)).getText().toString());
	}
}
