/*
 * Tests RecommendActivity's two ViewPager pages against the stub server's recommend table, and the
 * download bridge of ProductRecommend's web page. The list tests store 成都 as "mycity" before
 * building the activity, which they open with CashCouponActivityTest.fromUserCenter. page()
 * reaches each page's ListView, TestEnv.rows reads its rows, loadMore asks for the next batch, and
 * swipe moves the pager. The stub server is reset after each test, since one test adds a record to
 * its recommend table.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.CashCouponActivityTest.fromUserCenter;
import static com.dalvinia.travel.TestEnv.loadMore;
import static com.dalvinia.travel.view.CashCouponActivityTest.page;
import static com.dalvinia.travel.TestEnv.rows;
import static com.dalvinia.travel.view.CashCouponActivityTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.service.MyDownLoadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RecommendActivity's two pages of recommendations, and the recommended-apps page ProductRecommend. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@After
	public void tearDown() throws Exception {
		StubServer.reset();
	}

	/**
	 * Builds a fresh view for the given position and reads its name field.
	 */
	private static String name(ListView list, int row) {
		return ((TextView) rows(list).getView(row, null, list).findViewById(R.id.recommend_name)).getText().toString();
	}

	@Test
	public void listsEveryCitysThenThisCitysRecommendationsPaged() {
		// commit() writes synchronously, so the city is stored before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("mycity", "成都").commit();
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class, fromUserCenter(R.id.layout_recommend)).setup().get();
		ViewPager pager = a.findViewById(R.id.viewpager);
		ListView all = page(pager, 0, R.id.recommend_listview);
		// The all-cities page first shows 3 rows, then a fourth after one load-more.
		TestEnv.waitFor(() -> rows(all).getCount() == 3);
		loadMore(all);
		TestEnv.waitFor(() -> rows(all).getCount() == 4);
		// After the swipe the pager must be on page 1, whose list holds only the one Chengdu
		// recommendation.
		swipe(pager, 300, 20);
		assertEquals(1, pager.getCurrentItem());
		ListView city = page(pager, 1, R.id.recommend_listview);
		TestEnv.waitFor(() -> rows(city).getCount() == 1);
		assertEquals("大熊猫繁育研究基地门票", name(city, 0));
		// The allcity control brings the pager back to page 0.
		a.findViewById(R.id.allcity).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void aRecommendationLackingAFieldKeepsNoRowOfItsPage() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("mycity", "成都").commit();
		// A record with only a pid, added to the table before the activity loads; the all-cities
		// page must still show exactly 3 rows.
		JSONObject bad = new JSONObject().put("pid", "p1005");
		StubServer.table("recommend").put(bad);
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class, fromUserCenter(R.id.layout_recommend)).setup().get();
		ViewPager pager = a.findViewById(R.id.viewpager);
		ListView all = page(pager, 0, R.id.recommend_listview);
		TestEnv.waitFor(() -> rows(all).getCount() == 3);
		swipe(pager, 300, 20);
		// intro is put on the same JSONObject that went into the table, after the first page
		// loaded and before the city page's load-more.
		bad.put("intro", "熊猫");
		ListView city = page(pager, 1, R.id.recommend_listview);
		loadMore(city);
		// The wait uses >= 2 so that an extra row still ends the wait and then fails the exact
		// count below.
		TestEnv.waitFor(() -> rows(city).getCount() >= 2);
		assertEquals("大熊猫繁育研究基地门票", name(city, 0));
		assertEquals(2, rows(city).getCount());
	}

	@Test
	public void appsPageDownloadsTheAppItOffers() throws Exception {
		ProductRecommend a = Robolectric.buildActivity(ProductRecommend.class).setup().get();
		WebView web = a.findViewById(R.id.product_recomend_webview);
		assertEquals("https://www.travel-service.example/new/mahang/recomd.html", shadowOf(web).getLastLoadedUrl());
		// The first app's url from the stub table goes straight to the bridge method, which must
		// start MyDownLoadService with it as the name extra.
		String url = StubServer.table("apps").getJSONObject(0).getString("url");
		a.downFunc(url);
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(MyDownLoadService.class.getName(), service.getComponent().getClassName());
		assertEquals(url, service.getStringExtra("name"));
	}
}
