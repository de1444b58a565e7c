/*
 * Tests the flash-sale list SecondBuyActivity against the stub server, whose reply SecondRoutes
 * can break (dropped) or turn into a refusal message (refusal). The activity is held in an
 * ActivityController so a test can drive it through pause and resume. open() builds the activity
 * and sets the list field, and shown() looks up the loading, no-result and retry layouts by id.
 * setUp resets the stub data. tearDown clears both switches and registers the routes again, so a
 * rerouted seckill page does not reach the next test.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.server.SecondRoutes;
import com.dalvinia.travel.server.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SecondBuyActivityTest {

	private ActivityController<SecondBuyActivity> c;
	private XListView list;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
	}

	@After
	public void tearDown() {
		SecondRoutes.dropped = false;
		SecondRoutes.refusal = null;
		SecondRoutes.register();
	}

	/** Opens the flash sales (no class starts them; no extras). */
	private SecondBuyActivity open() {
		// Each call replaces c and list, so after a second open() the helpers read the newest
		// activity.
		c = Robolectric.buildActivity(SecondBuyActivity.class).setup();
		list = c.get().findViewById(R.id.second_buy_xlist);
		return c.get();
	}

	private ListAdapter rows() {
		return TestEnv.rows(list);
	}

	private View shown(int id) {
		return c.get().findViewById(id);
	}

	private void loadMore() {
		TestEnv.loadMore(list);
		// The wait ends once the list is visible.
		TestEnv.waitFor(() -> list.getVisibility() == View.VISIBLE);
	}

	@Test
	public void listsTheSalesPagedWithLoadMoreAndRefresh() {
		SecondBuyActivity a = open();
		// The first batch holds 4 sales; one load-more brings 6, a second keeps 6, and a third
		// must toast that all data is shown.
		TestEnv.waitFor(() -> rows().getCount() == 4);
		View first = rows().getView(0, null, list);
		assertEquals("龙门石窟门票", ((TextView) first.findViewById(R.id.tourist_select_list_name)).getText().toString());
		assertEquals("￥45", ((TextView) first.findViewById(R.id.tourist_select_list_price)).getText().toString());
		loadMore();
		assertEquals(6, rows().getCount());
		loadMore();
		assertEquals(6, rows().getCount());
		TestEnv.loadMore(list);
		waitForToast("已显示全部数据");
		TestEnv.pull(a::onRefresh);
		TestEnv.waitFor(() -> rows().getCount() == 4);
	}

	@Test
	public void comingBackDoesNotFetchAgain() {
		open();
		TestEnv.waitFor(() -> rows().getCount() == 4);
		// After the full pause-to-resume cycle, a second of looper time with the count still at 4
		// shows that coming back neither refetched nor cleared the list.
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, rows().getCount());
	}

	@Test
	public void noSalesShowNoResultAndABrokenReplyOffersRetry() throws Exception {
		// An empty seckill array must bring up the no-result layout.
		StubServer.db.put("seckill", new JSONArray());
		open();
		TestEnv.waitFor(() -> shown(R.id.second_buy_loading_noresult_layout).getVisibility() == View.VISIBLE);
		StubServer.reset();
		// With dropped set, the fetch must fail into the retry layout. Clearing it before tapping
		// retry lets that retry load the 4 rows and hide the layout.
		SecondRoutes.dropped = true;
		open();
		View again = shown(R.id.second_buy_loading_again_layout);
		TestEnv.waitFor(() -> again.getVisibility() == View.VISIBLE);
		SecondRoutes.dropped = false;
		again.findViewById(R.id.tourist_select_loading_text).performClick();
		TestEnv.waitFor(() -> rows().getCount() == 4);
		assertEquals(View.GONE, again.getVisibility());
	}

	@Test
	public void aRefusedListOffersRetry() {
		SecondRoutes.refusal = "服务器繁忙";
		open();
		View again = shown(R.id.second_buy_loading_again_layout);
		TestEnv.waitFor(() -> again.getVisibility() == View.VISIBLE);
		// A refusal hides the loading layout and shows retry.
		assertEquals(View.GONE, shown(R.id.second_buy_loading_layout).getVisibility());
		SecondRoutes.refusal = null;
		// A retry against a gateway error page must again leave retry showing and loading hidden.
		// Only after the route is registered again does retry fill the list.
		StubServer.route("/new/seckill.html", req -> "<html><body>502 Bad Gateway</body></html>");
		again.findViewById(R.id.tourist_select_loading_text).performClick();
		TestEnv.waitFor(() -> again.getVisibility() == View.VISIBLE && shown(R.id.second_buy_loading_layout).getVisibility() == View.GONE);
		SecondRoutes.register();
		again.findViewById(R.id.tourist_select_loading_text).performClick();
		TestEnv.waitFor(() -> rows().getCount() == 4);
	}

	@Test
	public void aRowOpensItsSale() {
		SecondBuyActivity a = open();
		TestEnv.waitFor(() -> rows().getCount() == 4);
		// Row 2 is the third sale. Its intent must carry the id, name, price, begin time and end
		// time as separate extras, and the precautions as HTML.
		rows().getView(2, null, list).findViewById(R.id.tourist_select_list).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("p1003 东方明珠门票 80 2030-01-01 10:00:00 2030-01-01 12:00:00", detail.getStringExtra("second_id") + " "
				+ detail.getStringExtra("second_name") + " " + detail.getStringExtra("second_price") + " "
				+ detail.getStringExtra("second_begin") + " " + detail.getStringExtra("second_end"));
		assertEquals("<p>秒杀商品不退不换。</p>", detail.getStringExtra("second_precautions"));
	}
}
