/*
 * Opens MyBoundsActivity after a login and checks the coupon list it fills from the stub server:
 * paging with load-more and refresh, redeeming a typed code, recovering from an HTML error page
 * and handing a picked coupon back. rows gives the list's data adapter, while list.getCount also
 * counts the XListView's header and footer. Each test starts from the default stub routes, and
 * tearDown calls PayRoutes.register so that routes a test replaces do not reach the next one.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.type;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.server.PayRoutes;
import com.dalvinia.travel.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MyBoundsActivityTest {

	/**
	 * Set by open, so every test calls open before using it or list.
	 */
	private MyBoundsActivity a;
	private XListView list;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
	}

	@After
	public void tearDown() {
		PayRoutes.register();
	}

	/** Logs in, then opens the coupons as ShoppingCartActivity does (for a result, no extras). */
	private void open(String uname, String passwd) {
		logIn(uname, passwd, false);
		a = Robolectric.buildActivity(MyBoundsActivity.class).setup().get();
		list = a.findViewById(R.id.mybounds_listview);
	}

	private ListAdapter rows() {
		// TestEnv.rows gives the data adapter without header and footer, so position 0 here is the
		// first coupon.
		return TestEnv.rows(list);
	}

	private String text(int position, int id) {
		// Builds a new row view for the position on each call, so the text comes from the
		// adapter's data and not from a view on screen.
		return ((TextView) rows().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private void loadMore() {
		TestEnv.loadMore(list);
		// Each page load shows a dialog, and it being hidden marks the page as loaded.
		TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listsTheUnusedCouponsPagedWithLoadMoreAndRefresh() {
		open("tom", "123456");
		// The first page holds four rows; the list itself counts six, which is four plus header
		// and footer.
		TestEnv.waitFor(() -> rows().getCount() == 4);
		// The list view itself is told of the rows (with its header and footer).
		assertEquals(6, list.getCount());
		assertEquals("LY20A1", text(0, R.id.bound_password));
		assertEquals("2027-06-30", text(0, R.id.bounds_endtime));
		assertEquals("20", text(0, R.id.cash_num));
		loadMore();
		assertEquals(5, rows().getCount());
		assertEquals(7, list.getCount());
		loadMore();
		// The further load-mores are expected to find nothing new and to end with the all-shown
		// toast instead of adding rows.
		loadMore();
		waitForToast("已显示全部！");
		TestEnv.pull(a::onRefresh);
		// A refresh drops the extra rows and reloads only the first page of four.
		TestEnv.waitFor(() -> rows().getCount() == 4);
	}

	@Test
	public void redeemsATypedCodeThenShowsItAfterARefresh() {
		open("lily", "abc123");
		// The second account has no coupons, so the empty-data toast comes first.
		waitForToast("暂无相关数据！");
		type(a, R.id.mybounds_et_code, "NEWYEAR3");
		a.findViewById(R.id.mybounds_iv_use).performClick();
		waitForToast("优惠代码不存在");
		// The shorter code before this was refused as unknown; this one carries a trailing space,
		// yet the row later shows the code without it.
		type(a, R.id.mybounds_et_code, "NEWYEAR30 ");
		a.findViewById(R.id.mybounds_iv_use).performClick();
		waitForToast("添加成功！");
		TestEnv.pull(a::onRefresh);
		TestEnv.waitFor(() -> rows().getCount() == 1);
		assertEquals("NEWYEAR30", text(0, R.id.bound_password));
		assertEquals("30", text(0, R.id.cash_num));
	}

	@Test
	public void anHtmlErrorPageEndsTheSpinnerWithAMessage() {
		open("tom", "123456");
		TestEnv.waitFor(() -> rows().getCount() == 4);
		StubServer.route("/inter/lsly/mycoupon", req -> "<html><body>502 Bad Gateway</body></html>");
		StubServer.route("/inter/lsly/addcoupon", req -> "<html><body>502 Bad Gateway</body></html>");
		TestEnv.pull(a::onRefresh);
		waitForToast("由于网络问题，请稍后再试^0^");
		TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Both failures show the same toast text, so the old toast is cleared first, or the second
		// waitForToast would pass at once.
		ShadowToast.reset();
		type(a, R.id.mybounds_et_code, "NEWYEAR30");
		a.findViewById(R.id.mybounds_iv_use).performClick();
		waitForToast("由于网络问题，请稍后再试^0^");
		TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPickedCouponHandsBackItsIdAndValue() {
		open("tom", "123456");
		TestEnv.waitFor(() -> rows().getCount() == 4);
		View row = rows().getView(2, null, list);
		// Row view 2 is clicked at list position 3, one higher because position 0 is the header.
		list.performItemClick(row, 3, 0);
		// Picking a coupon must return result code 1 with the coupon's id and cash value and close
		// the screen.
		assertEquals(1, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(3, result.getIntExtra("id", 0));
		assertEquals(50, result.getIntExtra("cash_num", 0));
		assertTrue(a.isFinishing());
	}
}
