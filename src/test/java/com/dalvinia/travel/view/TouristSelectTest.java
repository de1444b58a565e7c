/*
 * Opens TouristActivity and tests the TouristSelect fragment on its first pager page against the
 * stub server. The tests cover paging to the end, refresh, theme filter and sort reloads, retry
 * after failures, the icon bar during drags, and the intent a row starts. The static helpers
 * names, popup and sortByPriceWhileTheServerIsDown are shared with TouristSelectActivityTest,
 * which holds the same views.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.adapter.FramentAdatper;
import com.dalvinia.travel.bean.TouristEntity;
import com.dalvinia.travel.fragment.TouristSelect;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.server.TouristRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The ticket page of the spots screen: the city's spots, paged, filtered by theme and sorted. */
@RunWith(RobolectricTestRunner.class)
public class TouristSelectTest {

	private TouristActivity a;
	private ListView list;

	@Before
	public void setUp() {
		TestEnv.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("mycity", "洛阳").commit();
		a = TouristActivityTest.open(0);
		list = a.findViewById(R.id.tourist_select_xlist);
	}

	/** The names shown once the list has the given number of rows. */
	static String names(ListView list, int count) {
		// The adapter holds two rows beyond the spots, and the spots start at position 1. So
		// names(list, 3) waits for five rows and joins positions 1 to 3 with no trailing comma:
		// "龙门石窟,白马寺,老君山". Because the count must match exactly, a page added twice never satisfies
		// the wait.
		TestEnv.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == count + 2);
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			s.append(((TouristEntity) list.getAdapter().getItem(i)).getName()).append(i < count ? "," : "");
		}
		return s.toString();
	}

	/** Taps a view of the popup last shown. */
	static View popup(int id) {
		// Finds the view in the application's latest popup window and returns it without clicking.
		// It must follow the tap that opened that popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Sorts by price while the server is down, until the retry text shows; then brings the server back. */
	static void sortByPriceWhileTheServerIsDown(Activity a) {
		// The sort popup opens while the server still runs, so only the price choice, made after
		// stop(), meets the stopped server.
		a.findViewById(R.id.tourist_select_update).performClick();
		StubServer.stop();
		try {
			popup(R.id.sort_price).performClick();
			TestEnv.waitFor(() -> a.findViewById(R.id.tourist_select_loading_again_layout).isShown());
		} finally {
			// This sits in finally so the server restarts even when waitFor throws, and later
			// steps still get replies.
			StubServer.start();
		}
	}

	private TouristSelect page() {
		ViewPager pager = a.findViewById(R.id.tourist_pager);
		// Item 0 of the pager adapter is the TouristSelect fragment these tests drive.
		return (TouristSelect) ((FramentAdatper) pager.getAdapter()).getItem(0);
	}

	@Test
	public void loadsMorePagesUntilTheEndAndRefreshes() {
		assertEquals("龙门石窟,白马寺,老君山", names(list, 3));
		TestEnv.loadMore(list);
		assertEquals("龙门石窟,白马寺,老君山,洛阳博物馆", names(list, 4));
		TestEnv.loadMore(list);
		// Waits until the list is shown again before the next load more.
		TestEnv.waitFor(() -> list.getVisibility() == View.VISIBLE);
		TestEnv.loadMore(list);
		// After the fourth spot, a further load more shows the "已显示全部数据" (all data shown) toast
		// instead of rows.
		TestEnv.waitFor(() -> "已显示全部数据".equals(ShadowToast.getTextOfLatestToast()));
		// A pull refresh then starts again from the first page of three.
		TestEnv.pull(page()::onRefresh);
		assertEquals("龙门石窟,白马寺,老君山", names(list, 3));
	}

	@Test
	public void themeFilterAndSortReloadTheList() {
		names(list, 3);
		a.findViewById(R.id.tourist_select_choose).performClick();
		((CheckBox) popup(R.id.feature_sort_jiating)).setChecked(true);
		popup(R.id.sort_finish1).performClick();
		assertEquals("白马寺,洛阳博物馆", names(list, 2));
		a.findViewById(R.id.tourist_select_update).performClick();
		popup(R.id.sort_price).performClick();
		// The price sort gives three rows, including 龙门石窟, which the family filter had left out,
		// so this reload is not limited to that theme.
		assertEquals("白马寺,洛阳博物馆,龙门石窟", names(list, 3));
		a.findViewById(R.id.tourist_select_update).performClick();
		popup(R.id.sort_renqi).performClick();
		assertEquals("龙门石窟,老君山,白马寺", names(list, 3));
	}

	@Test
	public void closingTheSortUnchosenKeepsRefreshOnTheList() {
		names(list, 3);
		a.findViewById(R.id.tourist_select_update).performClick();
		popup(R.id.sort_finish2).performClick();
		// After the sort popup closes with nothing chosen, a pull refresh still loads the default
		// first page.
		TestEnv.pull(page()::onRefresh);
		assertEquals("龙门石窟,白马寺,老君山", names(list, 3));
	}

	@Test
	public void retryAfterAFailedSortKeepsTheSort() {
		names(list, 3);
		sortByPriceWhileTheServerIsDown(a);
		page().getView().findViewById(R.id.tourist_select_loading_text).performClick();
		assertEquals("白马寺,洛阳博物馆,龙门石窟", names(list, 3));
	}

	@Test
	public void aRefusalShowsTheRetry() {
		names(list, 3);
		try {
			// The fragment's list is fetched from this path, so a refusal here makes the refresh
			// fail. register() in finally restores the normal route before the retry.
			StubServer.route("/new/mahang/featurejq.html", req -> StubServer.fail("服务器繁忙"));
			TestEnv.pull(page()::onRefresh);
			TestEnv.waitFor(() -> a.findViewById(R.id.tourist_select_loading_again_layout).isShown());
		} finally {
			TouristRoutes.register();
		}
		page().getView().findViewById(R.id.tourist_select_loading_text).performClick();
		assertEquals("龙门石窟,白马寺,老君山", names(list, 3));
	}

	@Test
	public void theIconBarHidesWhileDraggingAndComesBackWhenThePagerTakesTheSwipe() {
		View bar = a.findViewById(R.id.tourist_select_isshow);
		// A move on the list hides the icon bar. A cancel, which the list receives when the pager
		// takes over the swipe, shows it again.
		page().onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		page().onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void aRowOpensTheSpotPage() {
		names(list, 3);
		list.getAdapter().getView(1, null, list).findViewById(R.id.tourist_select_list).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(LineInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("龙门石窟", i.getStringExtra("scenicName"));
		// The extras carry the first spot's fields as the stub server holds them, and the city is
		// the saved 洛阳.
		assertEquals("s1", i.getStringExtra("scenicId"));
		assertEquals("1001", i.getStringExtra("tag_id"));
		assertEquals("5", i.getStringExtra("cid"));
		assertEquals("0", i.getStringExtra("iscombo"));
		assertEquals("洛阳", i.getStringExtra("city"));
	}
}
