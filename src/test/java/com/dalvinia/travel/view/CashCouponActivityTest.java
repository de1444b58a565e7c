/*
 * Walks the cash coupon screen as a logged-in user reaches it from the personal centre. The first
 * page lists unused coupons and the second lists all coupons, each in an XListView paged by its
 * load-more footer. The static helpers are reused by other screen tests: they open a screen from a
 * user centre row, find a pager page's list once its fragment has a view, and swipe a pager. The
 * test checks the page sizes, the end-of-list toast, the tab colours after a tap and after a
 * swipe, and one coupon's text.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.TestEnv.loadMore;
import static com.dalvinia.travel.TestEnv.rows;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.adapter.FramentAdatper;
import com.dalvinia.travel.server.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashCouponActivityTest {

	/** Taps a row of the personal centre and gives the Intent it starts. */
	static Intent fromUserCenter(int row) {
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		uc.findViewById(row).performClick();
		// Returns the Intent the click started, so a caller can see which screen a row opens, for
		// example LoginActivity when nobody is logged in.
		return shadowOf(uc).getNextStartedActivity();
	}

	/** The list of a page of a ViewPager of fragments. */
	static ListView page(ViewPager pager, int index, int listId) {
		// A fragment has a view only after the pager has created its page, so this waits for that
		// view before looking up the list.
		TestEnv.waitFor(() -> ((FramentAdatper) pager.getAdapter()).getItem(index).getView() != null);
		return ((FramentAdatper) pager.getAdapter()).getItem(index).getView().findViewById(listId);
	}

	/** Drags a finger across a pager from one x to another, as a swipe does. */
	static void swipe(ViewPager pager, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The gesture is ten moves 10 ms apart at y 100, ending at 110 ms; going from 20 to 300,
		// each move adds 28 px.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, 100, 0));
		// Lets the pager settle, so getCurrentItem reflects the swipe.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static int colour(CashCouponActivity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void listsUnusedThenAllCouponsPaged() throws Exception {
		TestEnv.start();
		// Reset so that changes from other tests do not alter the coupon counts below.
		StubServer.reset();
		logIn("tom", "123456", false);
		CashCouponActivity a = Robolectric.buildActivity(CashCouponActivity.class, fromUserCenter(R.id.layout_cash)).setup().get();
		ViewPager pager = a.findViewById(R.id.view_pager);
		ListView notused = page(pager, 0, R.id.cash_listview);
		// The first load shows 4 unused coupons, one load more adds 1 to make 5, and the next load
		// more finds nothing and shows the end-of-list toast.
		TestEnv.waitFor(() -> rows(notused).getCount() == 4);
		loadMore(notused);
		TestEnv.waitFor(() -> rows(notused).getCount() == 5);
		loadMore(notused);
		waitForToast("没有其他内容了~");
		a.findViewById(R.id.cash_all).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(a.getResources().getColor(R.color.little_blue), colour(a, R.id.cash_all));
		assertEquals(a.getResources().getColor(R.color.gray), colour(a, R.id.cash_notuse));
		ListView all = page(pager, 1, R.id.cash_listview);
		// The all-coupons list also starts at 4 rows and reaches 6 after one load more; row 5, the
		// last, has its bound_password text checked.
		TestEnv.waitFor(() -> rows(all).getCount() == 4);
		loadMore(all);
		TestEnv.waitFor(() -> rows(all).getCount() == 6);
		TextView secret = rows(all).getView(5, null, all).findViewById(R.id.bound_password);
		assertEquals("LY15E1", secret.getText().toString());
		// Swiping right from x 20 to 300 returns to page 0 and must also move the highlight back
		// to the unused tab.
		swipe(pager, 20, 300);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(a.getResources().getColor(R.color.little_blue), colour(a, R.id.cash_notuse));
	}
}
